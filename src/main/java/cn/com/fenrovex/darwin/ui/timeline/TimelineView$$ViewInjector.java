/*
 * Binds a TimelineView's child views and click handlers after its layout is inflated, and later
 * drops the view references. inject finds each view by id in source through ButterKnife's Finder,
 * casts it to the field's declared type and stores it on target. Three views (the user photo, the
 * favorite layout and the related-group button) also get a click listener, and each listener
 * forwards to target.onClick, which tells them apart by view id. reset nulls the stored fields;
 * the listeners set in inject stay on their views.
 */
package cn.com.fenrovex.darwin.ui.timeline;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import cn.com.fenrovex.darwin.R;
import de.hdodenhof.circleimageview.CircleImageView;
import cn.com.fenrovex.darwin.ui.widget.StarView;

public class TimelineView$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final cn.com.fenrovex.darwin.ui.timeline.TimelineView target, Object source) {
    View view;
    // findRequiredView fails when the id is absent from source, and the quoted text names the
    // field or method in that failure message.
    view = finder.findRequiredView(source, R.id.timeline_bg, "field 'timelineBgView'");
    target.timelineBgView = (ImageView) view;
    view = finder.findRequiredView(source, R.id.timeline_no, "field 'timelineNo'");
    target.timelineNo = (TextView) view;
    view = finder.findRequiredView(source, R.id.timeline_name, "field 'timelineName'");
    target.timelineName = (TextView) view;
    view = finder.findRequiredView(source, R.id.like_animation, "field 'likeAnimaition'");
    target.likeAnimaition = (ImageView) view;
    // The only view here that is both kept in a field and given a click listener, so its
    // description names both.
    view = finder.findRequiredView(source, R.id.timeline_user_photo, "field 'timelineUserPhotoView' and method 'onClick'");
    target.timelineUserPhotoView = (CircleImageView) view;
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override
        public void onClick(View p0) {
          target.onClick(p0);
        }
      });
    view = finder.findRequiredView(source, R.id.timeline_nickname, "field 'timelineNicknameView'");
    target.timelineNicknameView = (TextView) view;
    view = finder.findRequiredView(source, R.id.timeline_favorite, "field 'favoriteView'");
    target.favoriteView = (TextView) view;
    view = finder.findRequiredView(source, R.id.timeline_favorite_status, "field 'favoriteStatusView'");
    target.favoriteStatusView = (ImageView) view;
    view = finder.findRequiredView(source, R.id.related_group_layout, "field 'related_group_layout'");
    target.related_group_layout = (LinearLayout) view;
    view = finder.findRequiredView(source, R.id.timeline_star_view, "field 'starView'");
    target.starView = (StarView) view;
    view = finder.findRequiredView(source, R.id.timeline_star_view_container, "field 'starViewContainer'");
    // Stored without a cast because the field is declared as a plain View.
    target.starViewContainer = view;
    // This view and the related-group button are looked up only to attach the listener and are not
    // kept in any field.
    view = finder.findRequiredView(source, R.id.timeline_favorite_layout, "method 'onClick'");
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override
        public void onClick(View p0) {
          target.onClick(p0);
        }
      });
    view = finder.findRequiredView(source, R.id.go_to_related_group, "method 'onClick'");
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override
        public void onClick(View p0) {
          target.onClick(p0);
        }
      });
  }

  /**
   * Clears exactly the fields that inject assigns; the two listener-only views have no field to
   * clear.
   */
  public static void reset(cn.com.fenrovex.darwin.ui.timeline.TimelineView target) {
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
  }
}
