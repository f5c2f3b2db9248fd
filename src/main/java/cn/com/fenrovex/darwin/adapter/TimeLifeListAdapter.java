/*
 * Lists timeline entries as a vlayout section, each row a TimelineView2 built in code and filled
 * through wrapData. Every new view is registered on the default EventBus before it is wrapped in a
 * Holder. The constructor keeps the caller's list, and getItemCount reads its size directly, so
 * the list must not be null.
 */
package cn.com.fenrovex.darwin.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import cn.com.fenrovex.darwin.modules.service.api.response.TimelineBean;
import cn.com.fenrovex.darwin.ui.timeline.TimelineView2;

import com.alibaba.android.vlayout.DelegateAdapter;
import com.alibaba.android.vlayout.LayoutHelper;
import com.alibaba.android.vlayout.layout.LinearLayoutHelper;

import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 *  时光记录
 * */
public class TimeLifeListAdapter extends DelegateAdapter.Adapter {
    private Context mContext;
    private LayoutHelper mLayoutHelper;
    private int mCount = 1;
    private List<TimelineBean> mItemBeanList;

    public TimeLifeListAdapter(Context activity, LinearLayoutHelper linearLayoutHelper, List<TimelineBean> timelineData) {
        this.mContext = activity;
        this.mLayoutHelper = linearLayoutHelper;
        this.mItemBeanList = timelineData;
    }

    public LayoutHelper onCreateLayoutHelper() {
        return mLayoutHelper;
    }

    /**
     * Each position is its own view type, so a row's view is only reused for that same position.
     */
    public int getItemViewType(int position) {
        return position;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        TimelineView2 view = new TimelineView2(parent.getContext());
        // The view receives events from the default bus from the moment it is created.
        EventBus.getDefault().register(view);
        return new Holder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        TimelineView2 timelineView = (TimelineView2) holder.itemView;
        // Each bind pushes the entry at that position into the row's view.
        timelineView.wrapData(mItemBeanList.get(position));
    }

    @Override
    public int getItemCount() {
        return mItemBeanList.size();
    }

    public static class Holder extends RecyclerView.ViewHolder {
        public Holder(View itemView) {
            super(itemView);
        }
    }
}
