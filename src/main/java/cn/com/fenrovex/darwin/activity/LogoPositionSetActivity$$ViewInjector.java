/*
 * Binds LogoPositionSetActivity's views. inject looks up the image_position_set view and stores it
 * in the activity's field. It then attaches click listeners that forward the confirm button to
 * onConfirm and the cancel button to onCancelClicked, passing along the clicked view. Each lookup
 * is required, so a missing id fails with the quoted description, and reset clears only the stored
 * field.
 */
package cn.com.fenrovex.darwin.activity;

import android.view.View;

import butterknife.ButterKnife;

import cn.com.fenrovex.darwin.R;

public class LogoPositionSetActivity$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final cn.com.fenrovex.darwin.activity.LogoPositionSetActivity target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.image_position_set, "field 'imagePositionSetView'");
    target.imagePositionSetView = (cn.com.fenrovex.darwin.widget.ImagePositionSetView) view;
    view = finder.findRequiredView(source, R.id.confirm, "method 'onConfirm'");
    view.setOnClickListener(
      new android.view.View.OnClickListener() {
        @Override public void onClick(
          android.view.View p0
        ) {
          target.onConfirm();
        }
      });
    view = finder.findRequiredView(source, R.id.cancel, "method 'onCancelClicked'");
    view.setOnClickListener(
      new android.view.View.OnClickListener() {
        @Override public void onClick(
          android.view.View p0
        ) {
          target.onCancelClicked(p0);
        }
      });
  }

  public static void reset(cn.com.fenrovex.darwin.activity.LogoPositionSetActivity target) {
    target.imagePositionSetView = null;
  }
}
