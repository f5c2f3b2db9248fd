/*
 * Binds the three child views of an ImagePositionSetView to its fields by resource id, and clears
 * those fields again in reset. inject must run before any code reads img, overlayView or
 * overlayViewContainer.
 */
package cn.com.fenrovex.darwin.widget;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import butterknife.ButterKnife;

import cn.com.fenrovex.darwin.R;

// Generated code from Butter Knife. Do not modify!
public class ImagePositionSetView$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final ImagePositionSetView target, Object source) {
    View view;
    // findRequiredView fails when the id is absent from source, so the inflated layout must
    // contain all three ids.
    view = finder.findRequiredView(source, R.id.img, "field 'img'");
    target.img = (ImageView) view;
    view = finder.findRequiredView(source, R.id.overlay_view, "field 'overlayView'");
    target.overlayView = (ImageView) view;
    view = finder.findRequiredView(source, R.id.overlay_view_container, "field 'overlayViewContainer'");
    target.overlayViewContainer = (ViewGroup) view;
  }

  public static void reset(ImagePositionSetView target) {
    target.img = null;
    target.overlayView = null;
    target.overlayViewContainer = null;
  }
}
