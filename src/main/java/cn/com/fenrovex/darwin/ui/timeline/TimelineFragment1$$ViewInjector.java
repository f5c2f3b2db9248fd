/*
 * Binds the timeline fragment's view fields to their layout views by id through ButterKnife's
 * Finder, casting each found view to the field's declared type, and routes clicks on the bell
 * layout to onMessageClicked. inject needs the inflated hierarchy as source, and reset clears the
 * nine view fields but leaves the click listener on the bell layout.
 */
package cn.com.fenrovex.darwin.ui.timeline;

import android.view.View;

import butterknife.ButterKnife;

import cn.com.fenrovex.darwin.R;

/**
 * Static helper pair: inject fills the fragment's view fields, and reset nulls them again.
 */
public class TimelineFragment1$$ViewInjector {

  /**
   * Each lookup passes a description of the field it serves, so a missing id fails with a message
   * that names that field rather than leaving a null to be found later.
   */
  public static void inject(ButterKnife.Finder finder, final cn.com.fenrovex.darwin.ui.timeline.TimelineFragment1 target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.banner_pager, "field 'bannerPager'");
    target.bannerPager = (android.support.v4.view.ViewPager) view;
    view = finder.findRequiredView(source, R.id.toolbar_nickname, "field 'nicknameView'");
    target.nicknameView = (android.widget.TextView) view;
    view = finder.findRequiredView(source, R.id.toolbar_next_level, "field 'nextLevelView'");
    target.nextLevelView = (android.widget.TextView) view;
    view = finder.findRequiredView(source, R.id.timeline_recycler_view, "field 'recyclerView'");
    target.recyclerView = (android.support.v7.widget.RecyclerView) view;
    view = finder.findRequiredView(source, R.id.timeline_container, "field 'timelineContainer'");
    target.timelineContainer = (android.view.ViewGroup) view;
    view = finder.findRequiredView(source, R.id.view_pager_ptr_frame, "field 'ptrFrameLayout'");
    target.ptrFrameLayout = (in.srain.cube.views.ptr.PtrFrameLayout) view;
    view = finder.findRequiredView(source, R.id.banner_points, "field 'banner_points'");
    target.banner_points = (android.widget.LinearLayout) view;
    view = finder.findRequiredView(source, R.id.tf_rl, "field 'tf_rl'");
    target.tf_rl = (android.widget.RelativeLayout) view;
    view = finder.findRequiredView(source, R.id.titlebar_bell, "field 'titlebarBellView'");
    target.titlebarBellView = (android.widget.ImageView) view;
    // The bell layout is looked up only to get a click listener; no field keeps it, so reset has
    // nothing to clear for it.
    view = finder.findRequiredView(source, R.id.timeline_bell_layout, "method 'onMessageClicked'");
    view.setOnClickListener(
      new android.view.View.OnClickListener() {
        @Override
        public void onClick(
          android.view.View p0
        ) {
          target.onMessageClicked(p0);
        }
      });
  }

  /**
   * Sets the nine injected fields back to null so the fragment holds no views once they are
   * released.
   */
  public static void reset(cn.com.fenrovex.darwin.ui.timeline.TimelineFragment1 target) {
    target.bannerPager = null;
    target.nicknameView = null;
    target.nextLevelView = null;
    target.recyclerView = null;
    target.timelineContainer = null;
    target.ptrFrameLayout = null;
    target.banner_points = null;
    target.tf_rl = null;
    target.titlebarBellView = null;
  }
}
