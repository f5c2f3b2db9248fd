/*
 * Shows NewsBean messages in a RecyclerView: content text, send time, an icon, and an arrow only
 * for messages that lead somewhere. The icon is either a local drawable chosen by iconId or a
 * remote image loaded through Glide. Remote icons are sized from the screen width captured at
 * construction. Items arrive through appendData and can be read back with getNewList. Row taps go
 * to OnItemClick when it was set before binding.
 */
package cn.com.fenrovex.darwin.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import cn.com.fenrovex.darwin.R;
import cn.com.fenrovex.darwin.modules.service.api.response.bean.NewsBean;
import cn.com.fenrovex.darwin.utils.PhotoUrlFormatUtil;

import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.List;

/**
 * 消息列表adapter
 */
public class NewsListAdapter extends RecyclerView.Adapter<NewsListAdapter.NewsListHolder> {
    /**
     * Grows only through appendData. getNewList exposes this same list instance.
     */
    private List<NewsBean> message = new ArrayList<>();
    private DisplayMetrics displayMetrics;
    private Context context;
    OnItemClick onItemClick;

    public NewsListAdapter(Context context) {
        // Captured once, so each bind can size remote icons from widthPixels.
        displayMetrics = context.getResources().getDisplayMetrics();
        this.context = context;
    }

    @Override
    public NewsListHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(
                R.layout.view_news_list_item, parent, false);
        return new NewsListHolder(view);
    }

    @Override
    public void onBindViewHolder(NewsListHolder holder, final int position) {
        NewsBean news = message.get(position);
        //消息信息
        holder.newsContentView.setText(news.getMessageComment());
        //时间
        holder.newsTimeView.setText(news.getSendDatetime());
        //图标
        if (!TextUtils.isEmpty(news.getIconId())) {
            // Builds a drawable name from iconId and looks it up in this package. For example,
            // iconId "3" resolves the drawable named message_icon3.
            int imgResId = context.getResources().getIdentifier("message_icon".concat(news.getIconId()), "drawable", context.getPackageName());
            // Cancels any Glide request still pending on this recycled view, so a late remote
            // image cannot replace the local drawable.
            Glide.clear(holder.newsIconView);
            holder.newsIconView.setImageResource(imgResId);
        } else {
            // Requests a square of 40% of the screen width. On a 1080 px wide screen that is 432 ×
            // 432, passed with the icon URL to PhotoUrlFormatUtil.
            int photoWidth = (int) (displayMetrics.widthPixels * 0.4);
            String photoUrl = PhotoUrlFormatUtil.photoUrlFormatWidthHeight(context, news.getIconUrl(),
                    photoWidth, photoWidth);
            Glide.with(context).load(photoUrl).into(holder.newsIconView);
        }
        //箭头
        if (!TextUtils.isEmpty(news.getRedirect())
                && (!"news_detail".equals(news.getRedirect()) || !"pageNo=0".equals(news.getRedirectParam()))) {
            // The arrow shows when redirect is set, unless redirect is news_detail with param
            // pageNo=0; for example, news_detail with pageNo=2 shows it. INVISIBLE keeps the
            // arrow's space, so rows stay aligned.
            holder.newsMoreView.setVisibility(View.VISIBLE);
        } else {
            holder.newsMoreView.setVisibility(View.INVISIBLE);
        }

        // The listener captures the position at bind time and is attached only if a callback
        // already exists.
        if(onItemClick!=null){
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onItemClick.onItemClick(position);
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
        return message == null ? 0 : message.size();
    }

    /**
     * Appends without notifying, so callers must call a notify method afterwards for new rows to
     * appear. A null list is ignored.
     */
    public void appendData(List<NewsBean> message) {
        if (message != null) {
            this.message.addAll(message);
        }
    }

    public void setOnItemClick(OnItemClick onItemClick){
        this.onItemClick=onItemClick;
    }
    public interface OnItemClick{
        void onItemClick(int position);
    }
    class NewsListHolder extends RecyclerView.ViewHolder {

        @InjectView(R.id.news_icon)
        ImageView newsIconView;
        @InjectView(R.id.news_more)
        ImageView newsMoreView;
        @InjectView(R.id.news_content)
        TextView newsContentView;
        @InjectView(R.id.news_time)
        TextView newsTimeView;

        public NewsListHolder(View v) {
            super(v);
            ButterKnife.inject(this, v);
        }
    }

    /**
     * Returns the live backing list, so changes made through it change what the adapter shows.
     */
    public List<NewsBean> getNewList(){
        return message;
    }

}
