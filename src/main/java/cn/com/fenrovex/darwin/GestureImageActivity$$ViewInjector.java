/*
 * Binds the back button, title text, select button, zoomable image and title bar container of
 * GestureImageActivity by id, casting each view. reset sets the same five fields to null.
 */
package cn.com.fenrovex.darwin;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import cn.com.fenrovex.darwin.myimageview.MatrixImageView;

public class GestureImageActivity$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final GestureImageActivity target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.exif_title_bar_button_only, "field 'backButton'");
    target.backButton = (ImageView) view;
    view = finder.findRequiredView(source, R.id.exif_title_bar_text_only, "field 'textView'");
    target.textView = (TextView) view;
    view = finder.findRequiredView(source, R.id.select_btn, "field 'selectBtn'");
    target.selectBtn = (ImageView) view;
    view = finder.findRequiredView(source, R.id.show_page_imageview, "field 'mShowPageImageView'");
    // The layout view with this id must be a MatrixImageView, or the cast throws
    // ClassCastException.
    target.mShowPageImageView = (MatrixImageView) view;
    view = finder.findRequiredView(source, R.id.local_album_title_bar_layout, "field 'titleBar'");
    target.titleBar = (LinearLayout) view;
  }

  /**
   * Clears every reference set by inject, so none of the views stays reachable through the
   * activity.
   */
  public static void reset(GestureImageActivity target) {
    target.backButton = null;
    target.textView = null;
    target.selectBtn = null;
    target.mShowPageImageView = null;
    target.titleBar = null;
  }
}
