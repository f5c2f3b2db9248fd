/*
 * Connects ImageCropActivity to its layout. inject finds the crop view and stores it in cropImage,
 * then sends clicks on the confirm and cancel views to onConfirmClicked and onCancelClicked. The
 * description strings passed to findRequiredView name the field or method in the error raised when
 * a view is missing.
 */
package cn.com.fenrovex.darwin.activity;

import android.view.View;

import butterknife.ButterKnife;

import cn.com.fenrovex.darwin.R;

import com.theartofdev.edmodo.cropper.CropImageView;

public class ImageCropActivity$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final ImageCropActivity target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.imagecrop_img, "field 'cropImage'");
    target.cropImage = (CropImageView) view;
    view = finder.findRequiredView(source, R.id.imagecrop_confirm, "method 'onConfirmClicked'");
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override public void onClick(
          android.view.View p0
        ) {
          target.onConfirmClicked(p0);
        }
      });
    view = finder.findRequiredView(source, R.id.imagecrop_cancel, "method 'onCancelClicked'");
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override public void onClick(
          android.view.View p0
        ) {
          target.onCancelClicked(p0);
        }
      });
  }

  /**
   * Clears only cropImage; the click listeners stay attached to their views.
   */
  public static void reset(ImageCropActivity target) {
    target.cropImage = null;
  }
}
