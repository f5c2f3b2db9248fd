/*
 * Feeds a RecyclerView with group members, one row per GroupMemberPo in the public results list:
 * an avatar with a level-coloured ring, the name, the level name and a remove button. Callers fill
 * results directly and notify the adapter, and clearData empties it. onBindViewHolder reads the
 * item at the position and hands its URL and stageId to setHeadImg. setHeadImg sets the ring
 * colour through setLevel, then starts an asynchronous Universal Image Loader request. Taps on the
 * remove text reach OnItemClick with the bound position, but only if a callback was set before
 * binding.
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
import cn.com.fenrovex.darwin.modules.service.api.response.result.GroupMemberResult;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.List;

public class ManageGroupAdaper extends RecyclerView.Adapter<ManageGroupAdaper.ViewHolder> {
    private LayoutInflater inflater;
    private Context context;
    /**
     * Public and changed in place by callers, who must notify the adapter afterwards. getItemCount
     * still guards against null.
     */
    public List<GroupMemberResult.GroupMemberPo> results = new ArrayList<GroupMemberResult.GroupMemberPo>();
    private OnItemClick onItemClick;

    public ManageGroupAdaper(Context context) {
        this.context = context;
        inflater = LayoutInflater.from(context);
    }

    public void setOnItemClick(OnItemClick onItemClick) {
        this.onItemClick = onItemClick;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the row itself. parent is passed only so
        // the layout params from the row XML apply.
        View view = inflater.inflate(R.layout.adapter_group_manage, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        GroupMemberResult.GroupMemberPo groupMemberPo = results.get(position);
        setHeadImg(groupMemberPo.userUrl, holder.head_img_me, groupMemberPo.stageId);
        holder.tv_nick_name.setText(groupMemberPo.userName);
        holder.tv_user_level.setText(groupMemberPo.userStageName);
        // The first row hides its separator line and every other row shows it. Both branches are
        // needed because holders are recycled between positions.
        if (position == 0) {
            holder.view_bottom_line.setVisibility(View.GONE);
        } else {
            holder.view_bottom_line.setVisibility(View.VISIBLE);
        }
        // The listener captures the position at bind time. setOnItemClick must be called before
        // rows are bound, or this bind attaches no remove listener.
        if (onItemClick != null) {
            holder.tv_out_group.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onItemClick.deleteFromGroup(position);
                }
            });
        }
    }


    @Override
    public int getItemCount() {
        return results == null ? 0 : results.size();
    }


    /**
     * Static nested holder whose fields are package-private, so the injector class in the same
     * package can assign them.
     */
    static class ViewHolder extends RecyclerView.ViewHolder {

        @InjectView(R.id.head_img_me)
        CircleImageView head_img_me;
        @InjectView(R.id.tv_nick_name)
        TextView tv_nick_name;
        @InjectView(R.id.tv_out_group)
        TextView tv_out_group;
        @InjectView(R.id.tv_user_level)
        TextView tv_user_level;
        @InjectView(R.id.view_bottom_line)
        View view_bottom_line;

        public ViewHolder(View itemView) {
            super(itemView);
            ButterKnife.inject(this, itemView);
        }
    }

    /**
     * 头像设置
     */
    private void setHeadImg(final String photoUrl, final CircleImageView imageView, int level) {
        // The ring colour is set synchronously before the image request, so it is already right
        // while the placeholder shows.
        setLevel(imageView, level);
        DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder();
        builder.bitmapConfig(Bitmap.Config.ARGB_8888);
        builder.cacheOnDisk(true);
        builder.cacheInMemory(true);
        builder.considerExifParams(false);
        // The same anonymous drawable covers three states: an empty URI, loading in progress and a
        // failed load.
        builder.showImageForEmptyUri(R.drawable.anonymous);
        builder.showImageOnLoading(R.drawable.anonymous);
        builder.showImageOnFail(R.drawable.anonymous);
        // IN_SAMPLE_INT decodes with an integer subsampling factor, keeping memory near the size
        // of the target view.
        builder.imageScaleType(ImageScaleType.IN_SAMPLE_INT);
        DisplayImageOptions defaultOptions = builder.build();
        // ImageLoader.getInstance() must have been initialised with a configuration before this
        // call, otherwise displayImage throws.
        ImageLoader.getInstance().displayImage(photoUrl, imageView, defaultOptions);
    }

    /**
     * 根据用户等级设置头像边框颜色
     */
    private void setLevel(CircleImageView imageView, int userStage) {
        // Stage -1 gets a fixed colour and stages 1–6 get level1–level6. Any other value, such as
        // 0 or 7, falls back to level1. Example: stageId 4 uses R.color.level4.
        switch (userStage) {
            case -1:
                imageView.setBorderColor(0xFF363636);//黑色
                break;
            case 1:
                imageView.setBorderColor(context.getResources().getColor(R.color.level1));
                break;
            case 2:
                imageView.setBorderColor(context.getResources().getColor(R.color.level2));
                break;
            case 3:
                imageView.setBorderColor(context.getResources().getColor(R.color.level3));
                break;
            case 4:
                imageView.setBorderColor(context.getResources().getColor(R.color.level4));
                break;
            case 5:
                imageView.setBorderColor(context.getResources().getColor(R.color.level5));
                break;
            case 6:
                imageView.setBorderColor(context.getResources().getColor(R.color.level6));
                break;
            default:
                imageView.setBorderColor(context.getResources().getColor(R.color.level1));
                break;
        }
    }

    /**
     * The host implements this to remove a member. The position passed is the adapter position
     * when the row was last bound.
     */
    public interface OnItemClick {
        void deleteFromGroup(int position);
    }

    /**
     * Empties the backing list in place and refreshes every row, so getItemCount then returns 0.
     */
    public void clearData() {
        results.clear();
        notifyDataSetChanged();
    }
}
