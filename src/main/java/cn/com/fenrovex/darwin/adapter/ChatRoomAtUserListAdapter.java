/*
 * Lists chat-room users from ChatRoomAtUserBean entries, each row showing a round avatar, a name
 * and a stage name. All rows come from one list, which refreshData replaces and appendData
 * extends. onBindViewHolder sets the texts, colors the avatar border by stage id through setLevel,
 * and loads a 40 dp avatar URL with Glide. It also wires the row click to OnItemClick when a
 * listener is set.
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
import cn.com.fenrovex.darwin.application.MyApplication;
import cn.com.fenrovex.darwin.modules.service.api.response.bean.ChatRoomAtUserBean;
import cn.com.fenrovex.darwin.utils.PhotoUrlFormatUtil;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.BitmapImageViewTarget;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.List;

public class ChatRoomAtUserListAdapter extends RecyclerView.Adapter<ChatRoomAtUserListAdapter.ViewHolder>
{
    private List<ChatRoomAtUserBean> data;
    private Context context;

    OnItemClick onItemClick;

    public ChatRoomAtUserListAdapter(List<ChatRoomAtUserBean> data)
    {
        this.data = data;

        if (this.data == null)
        {
            this.data = new ArrayList<>();
        }

        // Takes its context from MyApplication.context, so that field must be set before rows are
        // bound.
        context = MyApplication.context;
    }

    public void appendData(List<ChatRoomAtUserBean> data)
    {
        // Adds rows without notifying the RecyclerView; the caller must signal the change for new
        // rows to appear, and a null list throws.
        this.data.addAll(data);
    }

    public void refreshData(List<ChatRoomAtUserBean> data)
    {
        // Clears and then copies, so the adapter keeps the same list object while its content is
        // replaced and every row is redrawn.
        this.data.clear();
        this.data.addAll(data);
        notifyDataSetChanged();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType)
    {
        final View convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout
                .view_chat_room_at_user_list_item, parent, false);
        return new ViewHolder(convertView);
    }

    @Override
    public void onBindViewHolder(final ViewHolder viewHolder, final int position)
    {
        ChatRoomAtUserBean bean = data.get(position);

        viewHolder.nameView.setText(bean.getUserName());
        viewHolder.stageView.setText(bean.getUserStageName());

        setLevel(viewHolder.headImgView, bean.getUserStageId());

        // 40 dp in pixels, e.g. 120 at density 3, used for both the URL width and the URL height.
        int defaultSize = (int) (40 * context.getResources().getDisplayMetrics().density);

        String url = PhotoUrlFormatUtil.photoUrlFormatWidthHeight(context, bean.getUserPhotoUrl(), defaultSize, defaultSize);

        Glide.with(context).load(url).asBitmap().placeholder(R.drawable.anonymous).into(new BitmapImageViewTarget(viewHolder.headImgView)
        {
            @Override
            public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation)
            {
                // Overrides the default handling to put the loaded bitmap straight into the avatar
                // view.
                view.setImageBitmap(resource);
            }
        });

        // A listener is attached only if one was set before this row was bound, and the click
        // reports the position captured at bind time.
        if (onItemClick != null)
        {
            viewHolder.itemView.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    onItemClick.onItemClick(position);
                }
            });
        }
    }

    @Override
    public long getItemId(int position)
    {
        return position;
    }

    @Override
    public int getItemCount()
    {
        return data == null ? 0 : data.size();
    }

    public void setLevel(CircleImageView mHeader, int singPostUserStageId)
    {

        // Stage ids 1 to 6 map to their level colors, -1 gets a fixed opaque color literal, and
        // any other id falls back to the level-1 color.
        switch (singPostUserStageId)
        {
            case 1:
                mHeader.setBorderColor(context.getResources().getColor(R.color.level1));
                break;
            case 2:
                mHeader.setBorderColor(context.getResources().getColor(R.color.level2));
                break;
            case 3:
                mHeader.setBorderColor(context.getResources().getColor(R.color.level3));
                break;
            case 4:
                mHeader.setBorderColor(context.getResources().getColor(R.color.level4));
                break;
            case 5:
                mHeader.setBorderColor(context.getResources().getColor(R.color.level5));
                break;
            case 6:
                mHeader.setBorderColor(context.getResources().getColor(R.color.level6));
                break;
            case -1:
                mHeader.setBorderColor(0xff363636);
                break;

            default:
                mHeader.setBorderColor(context.getResources().getColor(R.color.level1));
                break;
        }
    }

    public void setOnItemClick(OnItemClick onItemClick)
    {
        this.onItemClick = onItemClick;
    }

    /**
     * Returns the live list, not a copy, so edits through it change the adapter without any
     * notification.
     */
    public List<ChatRoomAtUserBean> getData()
    {
        return data;
    }

    class ViewHolder extends RecyclerView.ViewHolder
    {
        @InjectView(R.id.user_header)
        CircleImageView headImgView;
        @InjectView(R.id.user_name)
        TextView nameView;
        @InjectView(R.id.stage_level)
        TextView stageView;

        public ViewHolder(View view)
        {
            super(view);
            ButterKnife.inject(this, view);
        }
    }

    public interface OnItemClick
    {
        public void onItemClick(int position);
    }

}
