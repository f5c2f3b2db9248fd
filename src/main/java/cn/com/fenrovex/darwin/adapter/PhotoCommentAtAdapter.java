/*
 * Lists PhotoCommentAtUserBean entries as rows with a nickname and a round avatar. The avatar is
 * loaded through Glide at 40% of the screen width and has a border color taken from stageId. The
 * Context comes from the PhotoCommentContract.View given to the constructor, but row clicks go to
 * a separately set OnItemClick listener that receives the bean. refreshData swaps the list and
 * notifies, appendData only adds, and clear and removeItem notify when they change the list.
 */
package cn.com.fenrovex.darwin.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import cn.com.fenrovex.darwin.R;
import cn.com.fenrovex.darwin.contract.PhotoCommentContract;
import cn.com.fenrovex.darwin.modules.service.api.response.bean.PhotoCommentAtUserBean;
import cn.com.fenrovex.darwin.modules.service.api.response.bean.PhotoCommentBean;
import cn.com.fenrovex.darwin.utils.ColorUtils;
import cn.com.fenrovex.darwin.utils.PhotoUrlFormatUtil;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.BitmapImageViewTarget;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.List;

public class PhotoCommentAtAdapter extends RecyclerView.Adapter<PhotoCommentAtAdapter.ViewHolder> {

    private List<PhotoCommentAtUserBean> data;
    private PhotoCommentContract.View photoCommentView;
    private Context context;
    private int headWidth;

    public PhotoCommentAtAdapter(List<PhotoCommentAtUserBean> data, PhotoCommentContract.View photoCommentView) {
        this.data = data;
        // photoCommentView must not be null: its Context is read at once and is later used for
        // headWidth, inflation and Glide.
        this.context = photoCommentView.getContext();
        if (this.data == null) this.data = new ArrayList<>();
        this.photoCommentView = photoCommentView;
        // A screen 1080 pixels wide gives 432, which is requested as a square avatar.
        this.headWidth = (int) (context.getResources().getDisplayMetrics().widthPixels * 0.40);
    }

    public void refreshData(List<PhotoCommentAtUserBean> data) {
        // Keeps the caller's list itself, so later appends and clears change that list.
        this.data = data;
        notifyDataSetChanged();
    }

    public void appendData(List<PhotoCommentAtUserBean> data) {
        // Adds without notifying, so the new rows appear only after a later notify call.
        this.data.addAll(data);
    }

    @Override
    public PhotoCommentAtAdapter.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View convertView = LayoutInflater.from(context).inflate(R.layout.adapter_photo_comment_at, viewGroup, false);
        return new ViewHolder(convertView);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        final PhotoCommentAtUserBean commentBean = data.get(position);
        holder.usernameView.setText(commentBean.nickName);

        String photoUrl = PhotoUrlFormatUtil.photoUrlFormatWidthHeight(context, commentBean.photoUrl, headWidth, headWidth);
        Glide.with(context).load(photoUrl).asBitmap()
                .placeholder(R.drawable.anonymous).into(new BitmapImageViewTarget(holder.headView) {
            @Override
            public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> animation) {
                holder.headView.setImageBitmap(resource);
            }
        });
        // Only the border color is set for each row; the border width stays whatever the view
        // already has.
        holder.headView.setBorderColor(ColorUtils.getStageColor(commentBean.stageId));

        // The listener is read at bind time, so rows bound before setOnItemClick have no click
        // handler until they are bound again.
        if (onItemClick != null) {
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onItemClick.onItemClick(commentBean);
                }
            });
        }
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemCount() {
        return data.size();
    }

    public void removeItem(PhotoCommentBean photoCommentBean) {
        // Notifies only when an equal element was found and removed.
        if (data.contains(photoCommentBean)) {
            data.remove(photoCommentBean);
            notifyDataSetChanged();
        }
    }

    public void clear() {
        data.clear();
        notifyDataSetChanged();
    }

    class ViewHolder extends RecyclerView.ViewHolder {

        @InjectView(R.id.comment_user_name)
        TextView usernameView;
        @InjectView(R.id.head_img_me)
        CircleImageView headView;

        ViewHolder(View view) {
            super(view);
            ButterKnife.inject(this, view);
        }
    }

    /**
     * Package-private and null until setOnItemClick is called.
     */
    OnItemClick onItemClick;

    public void setOnItemClick(OnItemClick onItemClick) {
        this.onItemClick = onItemClick;
    }

    public interface OnItemClick {
        void onItemClick(PhotoCommentAtUserBean photoCommentAtUserBean);
    }


}
