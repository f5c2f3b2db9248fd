/*
 * Binds the views of a TimelineView2 to its fields by resource id and hooks four of those views to
 * its single onClick handler. inject looks each id up in the given source, casts it to the field's
 * type and stores it; reset sets all thirteen stored fields back to null. Two views only get a
 * click listener and no field, so reset never touches them.
 */
package cn.com.fenrovex.darwin.ui.timeline;

import android.view.View;

import butterknife.ButterKnife;

import cn.com.fenrovex.darwin.R;

public class TimelineView2$$ViewInjector {
  /**
   * Each findRequiredView call fails if the id is absent under source, and the quoted text names
   * the field or method for that failure message. Each cast must match the field's declared type,
   * or a ClassCastException is thrown.
   */
  public static void inject(ButterKnife.Finder finder, final cn.com.fenrovex.darwin.ui.timeline.TimelineView2 target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.timeline_bg, "field 'timelineBgView'");
    target.timelineBgView = (android.widget.ImageView) view;
    view = finder.findRequiredView(source, R.id.timeline_no, "field 'timelineNo'");
    target.timelineNo = (android.widget.TextView) view;
    view = finder.findRequiredView(source, R.id.timeline_name, "field 'timelineName'");
    target.timelineName = (android.widget.TextView) view;
    view = finder.findRequiredView(source, R.id.like_animation, "field 'likeAnimaition'");
    target.likeAnimaition = (android.widget.ImageView) view;
    // This view is both stored in a field and given a click listener. All four listeners forward
    // to the same target.onClick, which branches on the clicked view's id.
    view = finder.findRequiredView(source, R.id.timeline_user_photo, "field 'timelineUserPhotoView' and method 'onClick'");
    target.timelineUserPhotoView = (de.hdodenhof.circleimageview.CircleImageView) view;
    view.setOnClickListener(
      new android.view.View.OnClickListener() {
        @Override
        public void onClick(
          android.view.View p0
        ) {
          target.onClick(p0);
        }
      });
    view = finder.findRequiredView(source, R.id.timeline_nickname, "field 'timelineNicknameView'");
    target.timelineNicknameView = (android.widget.TextView) view;
    view = finder.findRequiredView(source, R.id.timeline_favorite, "field 'favoriteView'");
    target.favoriteView = (android.widget.TextView) view;
    view = finder.findRequiredView(source, R.id.timeline_favorite_status, "field 'favoriteStatusView'");
    target.favoriteStatusView = (android.widget.ImageView) view;
    view = finder.findRequiredView(source, R.id.related_group_layout, "field 'related_group_layout'");
    target.related_group_layout = (android.widget.LinearLayout) view;
    view = finder.findRequiredView(source, R.id.timeline_star_view, "field 'starView'");
    target.starView = (cn.com.fenrovex.darwin.ui.widget.StarView) view;
    view = finder.findRequiredView(source, R.id.timeline_star_view_container, "field 'starViewContainer'");
    // starViewContainer is declared as a plain View, so the result is stored without a cast.
    target.starViewContainer = view;
    view = finder.findRequiredView(source, R.id.timeline_start_challenge, "field 'startChallengeView' and method 'onClick'");
    target.startChallengeView = view;
    view.setOnClickListener(
      new android.view.View.OnClickListener() {
        @Override
        public void onClick(
          android.view.View p0
        ) {
          target.onClick(p0);
        }
      });
    view = finder.findRequiredView(source, R.id.timeline_camera_bg, "field 'cameraBgView'");
    target.cameraBgView = (android.widget.ImageView) view;
    // This id is bound only for clicks: no field keeps the view, so reset has nothing to clear for
    // it.
    view = finder.findRequiredView(source, R.id.timeline_favorite_layout, "method 'onClick'");
    view.setOnClickListener(
      new android.view.View.OnClickListener() {
        @Override
        public void onClick(
          android.view.View p0
        ) {
          target.onClick(p0);
        }
      });
    view = finder.findRequiredView(source, R.id.go_to_related_group, "method 'onClick'");
    view.setOnClickListener(
      new android.view.View.OnClickListener() {
        @Override
        public void onClick(
          android.view.View p0
        ) {
          target.onClick(p0);
        }
      });
  }

  /**
   * Nulls exactly the thirteen fields that inject assigns. The click listeners already set on the
   * views are left in place.
   */
  public static void reset(cn.com.fenrovex.darwin.ui.timeline.TimelineView2 target) {
    target.timelineBgView = null;
    target.timelineNo = null;
    target.timelineName = null;
    target.likeAnimaition = null;
    target.timelineUserPhotoView = null;
    target.timelineNicknameView = null;
    target.favoriteView = null;
    target.favoriteStatusView = null;
    target.related_group_layout = null;
    target.starView = null;
    target.starViewContainer = null;
    target.startChallengeView = null;
    target.cameraBgView = null;
  }
}
