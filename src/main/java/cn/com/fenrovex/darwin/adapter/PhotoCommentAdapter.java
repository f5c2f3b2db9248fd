/*
 * Binds photo comments to rows that show the comment text, a shortened nickname, a round avatar
 * loaded through Glide, a submit time and a delete control. The Context comes from the
 * PhotoCommentContract.View passed to the constructor. Every click is reported back to that view:
 * onItemClick with a type code for the row, the avatar or the name, and deleteComment for the
 * delete control. refreshData replaces the list, clearData empties it, appendData adds to it and
 * removeItem shrinks it; only the first two notify the RecyclerView.
 */
package cn.com.fenrovex.darwin.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import cn.com.fenrovex.darwin.R;
import cn.com.fenrovex.darwin.contract.PhotoCommentContract;
import cn.com.fenrovex.darwin.modules.service.api.response.bean.PhotoCommentBean;
import cn.com.fenrovex.darwin.utils.ColorUtils;
import cn.com.fenrovex.darwin.utils.PhotoUrlFormatUtil;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.BitmapImageViewTarget;
import com.jakewharton.rxbinding.view.RxView;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import rx.Observer;

public class PhotoCommentAdapter extends RecyclerView.Adapter<PhotoCommentAdapter.ViewHolder> {

    private List<PhotoCommentBean> data;
    private Context context;
    private PhotoCommentContract.View photoCommentView;
    private int headWidth;

    public PhotoCommentAdapter(List<PhotoCommentBean> data, PhotoCommentContract.View photoCommentView) {
        this.data = data;
        // photoCommentView must not be null, because its Context is read at once and is needed to
        // compute headWidth.
        this.context = photoCommentView.getContext();
        if (this.data == null) this.data = new ArrayList<>();
        this.photoCommentView = photoCommentView;
        // Avatar request size is 40% of the screen width: a screen 1080 pixels wide gives 432.
        this.headWidth = (int) (context.getResources().getDisplayMetrics().widthPixels * 0.40);
    }

    public void refreshData(List<PhotoCommentBean> data) {
        // Keeps the caller's list reference itself, so later appendData, clearData and removeItem
        // calls change that list.
        this.data = data;
        notifyDataSetChanged();
    }

    public void clearData() {
        this.data.clear();
        notifyDataSetChanged();
    }

    public void appendData(List<PhotoCommentBean> data) {
        // Adds without notifying, so the new rows appear only after the caller notifies the
        // RecyclerView.
        this.data.addAll(data);
    }

    public List<PhotoCommentBean> getData() {
        return data;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.adapter_photo_comment, viewGroup, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        final PhotoCommentBean commentBean = data.get(position);

        holder.commentView.setText(commentBean.comment);

        if (!TextUtils.isEmpty(commentBean.nickname)) {
            // A name longer than 8 characters is cut to its first 8 followed by "..." with no
            // colon, and a shorter name gets a trailing colon. For example, a 10-character name
            // shows its first 8 characters and "...".
            holder.usernameView.setText(commentBean.nickname.length() > 8 ? commentBean.nickname.substring(0, 8) + "..." : commentBean.nickname + ":");
        } else {
            holder.usernameView.setText("");
        }

        String photoUrl = PhotoUrlFormatUtil.photoUrlFormatWidthHeight(context, commentBean.photoUrl, headWidth, headWidth);
        Glide.with(context).load(photoUrl).asBitmap()
                .placeholder(R.drawable.anonymous)
                .into(new BitmapImageViewTarget(holder.headView) {
                    @Override
                    public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> animation) {
                        holder.headView.setImageBitmap(resource);
                    }
                });
        // When userKbn is 2, the row shows teacherMarkView and the avatar has no border. Any other
        // value hides the mark and draws a border whose color comes from stageId and whose width
        // comes from a dimension resource.
        if(commentBean.userKbn == 2){
            holder.headView.setBorderWidth(0);
            holder.teacherMarkView.setVisibility(View.VISIBLE);
        } else {
            holder.headView.setBorderColor(ColorUtils.getStageColor(commentBean.stageId));
            holder.headView.setBorderWidth((int) (context.getResources().getDimension(R.dimen.comment_header_border_width)));
            holder.teacherMarkView.setVisibility(View.GONE);
        }

        holder.submitTimeView.setText(commentBean.getSubmitDate());
        // The bean's canDelete decides whether the delete control is shown.
        holder.deleteView.setVisibility(commentBean.canDelete() ? View.VISIBLE : View.GONE);

        // click types: 2 = comment, 1 = header, 3 = user name
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                photoCommentView.onItemClick(commentBean, 2);
            }
        });

        holder.headView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                photoCommentView.onItemClick(commentBean, 1);
            }
        });

        holder.usernameView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                photoCommentView.onItemClick(commentBean, 3);
            }
        });

        // throttleFirst drops any further clicks within one second of the first, so a quick double
        // tap calls deleteComment once. The call passes the position captured at bind time.
        RxView.clicks(holder.deleteView)
                .throttleFirst(1, TimeUnit.SECONDS)
                .subscribe(new Observer<Object>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onNext(Object o) {
                        photoCommentView.deleteComment(position, commentBean);
                    }
                });
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemCount() {
        return null == data ? 0 : data.size();
    }

    public void removeItem(PhotoCommentBean photoCommentBean) {
        // Removes the first equal element if there is one, without notifying the RecyclerView.
        if (data.contains(photoCommentBean))
            data.remove(photoCommentBean);
    }

    class ViewHolder extends RecyclerView.ViewHolder {

        @InjectView(R.id.comment)
        TextView commentView;
        @InjectView(R.id.comment_user_name)
        TextView usernameView;
        @InjectView(R.id.comment_submit_time)
        TextView submitTimeView;
        @InjectView(R.id.head_img_me)
        CircleImageView headView;
        @InjectView(R.id.comment_delete)
        View deleteView;
        @InjectView(R.id.head_comment_zan)
        View teacherMarkView;

        ViewHolder(View view) {
            super(view);
            ButterKnife.inject(this, view);
        }
    }


}
