package cn.com.fenrovex.darwin.ui.timeline;

import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import cn.com.fenrovex.darwin.R;

import in.srain.cube.views.ptr.PtrFrameLayout;

public class TimelineFragment$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final cn.com.fenrovex.darwin.ui.timeline.TimelineFragment target, Object source) {
    View view;
    // findRequiredView throws when an id is missing from the layout, so each of these views must
    // exist there.
    view = finder.findRequiredView(source, R.id.banner_pager, "field 'bannerPager'");
    target.bannerPager = (ViewPager) view;
    view = finder.findRequiredView(source, R.id.toolbar_nickname, "field 'nicknameView'");
    target.nicknameView = (TextView) view;
    view = finder.findRequiredView(source, R.id.toolbar_next_level, "field 'nextLevelView'");
    target.nextLevelView = (TextView) view;
    view = finder.findRequiredView(source, R.id.timeline_recycler_view, "field 'recyclerView'");
    target.recyclerView = (RecyclerView) view;
    view = finder.findRequiredView(source, R.id.timeline_container, "field 'timelineContainer'");
    target.timelineContainer = (ViewGroup) view;
    view = finder.findRequiredView(source, R.id.ll_poicontainer, "field 'll_poicontainer'");
    target.ll_poicontainer = (LinearLayout) view;
    view = finder.findRequiredView(source, R.id.view_pager_ptr_frame, "field 'ptrFrameLayout'");
    target.ptrFrameLayout = (PtrFrameLayout) view;
    view = finder.findRequiredView(source, R.id.titlebar_bell, "field 'titlebarBellView'");
    target.titlebarBellView = (ImageView) view;
    view = finder.findRequiredView(source, R.id.timeline_bell_layout, "method 'onMessageClicked'");
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override public void onClick(
          View p0
        ) {
          target.onMessageClicked(p0);
        }
      });
  }

  /**
   * Clears the view fields. The click listener set on timeline_bell_layout is left in place.
   */
  public static void reset(cn.com.fenrovex.darwin.ui.timeline.TimelineFragment target) {
    target.bannerPager = null;
    target.nicknameView = null;
    target.nextLevelView = null;
    target.recyclerView = null;
    target.timelineContainer = null;
    target.ll_poicontainer = null;
    target.ptrFrameLayout = null;
    target.titlebarBellView = null;
  }
}
