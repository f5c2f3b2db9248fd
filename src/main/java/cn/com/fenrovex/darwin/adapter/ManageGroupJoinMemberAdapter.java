/*
 * Lists requests to join groups, one row per GroupJoinMemberPo: the applicant's avatar with a
 * level ring, the name, the target group, the applicant's message and an agree button.
 * onBindViewHolder turns the stage string into an int for setLevel and fills the message text.
 * After layout it collapses a multi-line message to one line and shows a CheckBox toggle. applyFlg
 * decides both the agree label and whether agreeing is clickable. If an OnItemClick is set before
 * binding, taps on agree, avatar, name and group name go to it. Callers fill the public results
 * list, and clear empties it.
 */
package cn.com.fenrovex.darwin.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import cn.com.fenrovex.darwin.R;
import cn.com.fenrovex.darwin.modules.service.api.response.result.GroupJoinMemberResult;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.List;

public class ManageGroupJoinMemberAdapter extends RecyclerView.Adapter<ManageGroupJoinMemberAdapter.ViewHolder> {
    private LayoutInflater inflater;
    private Context context;
    /**
     * Public so callers can add items directly. The adapter must be notified after each change.
     */
    public List<GroupJoinMemberResult.GroupJoinMemberPo> results = new ArrayList<GroupJoinMemberResult.GroupJoinMemberPo>();
    private OnItemClick onItemClick;
    public ManageGroupJoinMemberAdapter(Context context) {
        this.context = context;
        inflater = LayoutInflater.from(context);
    }
    public void setOnItemClick(OnItemClick onItemClick){
        this.onItemClick=onItemClick;
    }
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = inflater.inflate(R.layout.adapter_join_group_member, parent,false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        final GroupJoinMemberResult.GroupJoinMemberPo groupJoinMemberPo=results.get(position);
        // parseInt throws NumberFormatException if applyUserStatgeId is null or not a decimal
        // integer. For example, "3" becomes 3 and gives the level3 ring, while "-1" picks the
        // fixed colour.
        setHeadImg(groupJoinMemberPo.applyUserPhoto,holder.head_img_me, Integer.parseInt(groupJoinMemberPo.applyUserStatgeId));
        holder.tv_nick_name.setText(groupJoinMemberPo.applyUserName);
        holder.tv_group_name.setText(groupJoinMemberPo.groupName);
        // TextUtils.isEmpty treats null and "" alike, so both show the 留言：无 fallback text.
        if(!TextUtils.isEmpty(groupJoinMemberPo.applyMessage)){
            holder.tv_words.setText("留言："+groupJoinMemberPo.applyMessage);
        }else{
            holder.tv_words.setText("留言：无");
        }
        // getLineCount is only meaningful after the TextView has been laid out, so the check runs
        // through post, after this bind returns. A message of more than one line is clamped to one
        // line's height and the toggle appears; otherwise the toggle is hidden.
        holder.tv_words.post(new Runnable() {
            @Override
            public void run() {
                if(holder.tv_words.getLineCount()>1){
                    holder.tv_words.setHeight(holder.tv_words.getLineHeight());
                    holder.img_up_down.setVisibility(View.VISIBLE);
                }else{
                    holder.img_up_down.setVisibility(View.GONE);
                }
            }
        });
        // String.equals on the literal also handles a null applyFlg. "1" shows the agreed label
        // and any other value shows the agree label.
        if("1".equals(groupJoinMemberPo.applyFlg)){
            holder.tv_agree.setText("已同意");
        }else{
            holder.tv_agree.setText("同意");
        }
        // The first row hides its separator; the else branch restores it on recycled holders.
        if(position==0){
            holder.view_bottom_line.setVisibility(View.GONE);
        }else{
            holder.view_bottom_line.setVisibility(View.VISIBLE);
        }
        // Checked sets tv_words to two lines plus 5 px and unchecked to one line plus 5 px. With
        // lineHeight 40 that is 85 or 45, against the 40 set by the posted collapse.
        holder.img_up_down.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(isChecked){
                    holder.tv_words.setHeight(holder.tv_words.getLineHeight()*2+5);
                }else{
                    holder.tv_words.setHeight(holder.tv_words.getLineHeight()+5);
                }
            }
        });
        // All four listeners below are attached only when a callback was set before this row was
        // bound.
        if(onItemClick!=null){
            // Agree is wired only for applyFlg "0"; other values have the agree listener cleared.
            if("0".equals(groupJoinMemberPo.applyFlg)) {
                holder.tv_agree.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onItemClick.agreeIntoGroup(position);
                    }
                });
            }else{
                holder.tv_agree.setOnClickListener(null);
            }
            // Avatar and nick name both lead to the applicant's page through toUserMain with the
            // bound position.
            holder.head_img_me.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onItemClick.toUserMain(position);
                }
            });
            holder.tv_nick_name.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onItemClick.toUserMain(position);
                }
            });
            // Passes the groupId of the item captured at bind time, not a position.
            holder.tv_group_name.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onItemClick.toChatRoom(groupJoinMemberPo.groupId);
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        // Returns 0 instead of throwing when results is null.
        return results==null?0:results.size();
    }

    /**
     * The host implements this. The int arguments are bind-time adapter positions, and groupId
     * comes straight from the item.
     */
    public interface OnItemClick{
        void agreeIntoGroup(int position);
        void toChatRoom(String groupId);
        void toUserMain(int position);
    }
    /**
     * Empties results in place and redraws, leaving getItemCount at 0.
     */
    public void clear(){
        results.clear();
        notifyDataSetChanged();
    }
    /**
     * Inner, non-static holder. Its package-private fields let the injector class assign them.
     */
    class ViewHolder extends RecyclerView.ViewHolder {
        @InjectView(R.id.head_img_me)
        CircleImageView head_img_me;
        @InjectView(R.id.tv_nick_name)
        TextView tv_nick_name;
        @InjectView(R.id.tv_group_name)
        TextView tv_group_name;
        @InjectView(R.id.tv_agree)
        TextView tv_agree;
        @InjectView(R.id.view_bottom_line)
        View view_bottom_line;
        @InjectView(R.id.tv_words)
        TextView tv_words;
        @InjectView(R.id.img_up_down)
        CheckBox img_up_down;
        public ViewHolder(View itemView) {
            super(itemView);
            ButterKnife.inject(this,itemView);
        }
    }
    /**
     * 头像设置
     */
    private void setHeadImg(final String photoUrl,final CircleImageView imageView,int level) {
        // The ring colour is applied before the asynchronous image request starts.
        setLevel(imageView,level);
        DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder();
        builder.bitmapConfig(Bitmap.Config.ARGB_8888);
        builder.cacheOnDisk(true);
        builder.cacheInMemory(true);
        builder.considerExifParams(false);
        // One anonymous drawable serves an empty URI, the loading state and a failed load.
        builder.showImageForEmptyUri(R.drawable.anonymous);
        builder.showImageOnLoading(R.drawable.anonymous);
        builder.showImageOnFail(R.drawable.anonymous);
        builder.imageScaleType(ImageScaleType.IN_SAMPLE_INT);
        DisplayImageOptions defaultOptions = builder.build();
        ImageLoader.getInstance().displayImage(photoUrl, imageView, defaultOptions);
    }

    /**
     * 根据用户等级设置头像边框颜色
     */
    private void setLevel(CircleImageView imageView,int userStage){
        // -1 gets a fixed colour and 1–6 map to level1–level6. Any other value falls back to
        // level1, for example stage "9" parsed to 9.
        switch (userStage){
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
}
