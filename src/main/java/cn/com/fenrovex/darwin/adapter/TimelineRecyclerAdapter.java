/*
 * Feeds a list of TimelineBean items into a RecyclerView, one TimelineView2 per row, and keeps
 * each row view subscribed to the default EventBus while it shows data. A row view is registered
 * when created, registered again on bind if recycling dropped it, and unregistered when recycled,
 * while wrapData hands it the item for its position.
 */
package cn.com.fenrovex.darwin.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import cn.com.fenrovex.darwin.modules.service.api.response.TimelineBean;
import cn.com.fenrovex.darwin.ui.timeline.TimelineView2;

import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class TimelineRecyclerAdapter extends RecyclerView.Adapter<TimelineRecyclerAdapter.Holder> {

    /**
     * Held by reference and not copied here; getItemCount and onBindViewHolder read it on every
     * call.
     */
    private List<TimelineBean> timelineData;

    public TimelineRecyclerAdapter(List<TimelineBean> timelineData) {
        this.timelineData = timelineData;
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        TimelineView2 timelineView = new TimelineView2(parent.getContext());
        // Each row view subscribes to the default EventBus when it is created, and onViewRecycled
        // is where it unsubscribes; the screen recycles the rows left on it when it goes.
        EventBus.getDefault().register(timelineView);
        return new TimelineRecyclerAdapter.Holder(timelineView);
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        TimelineView2 timelineView = ((TimelineView2) holder.itemView);
        // A recycled holder comes back unregistered from onViewRecycled, so it is registered again
        // here; the check avoids registering a view twice, which EventBus rejects with an
        // exception.
        if (!EventBus.getDefault().isRegistered(timelineView)) {
            EventBus.getDefault().register(timelineView);
        }
        timelineView.wrapData(this.timelineData.get(position));
    }

    @Override
    public void onViewRecycled(Holder holder) {
        super.onViewRecycled(holder);
        EventBus.getDefault().unregister(holder.itemView);

    }

    @Override
    public int getItemCount() {
        return timelineData.size();
    }

    public static class Holder extends RecyclerView.ViewHolder {
        public Holder(View itemView) {
            super(itemView);
        }
    }

}
