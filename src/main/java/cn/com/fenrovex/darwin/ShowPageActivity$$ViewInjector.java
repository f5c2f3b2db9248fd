/*
 * Binds the eight views that ShowPageActivity declares with @InjectView to its fields, and clears
 * them again. inject looks up each view by resource id through the ButterKnife finder and casts it
 * to the field's declared type. reset nulls the same eight fields.
 */
package cn.com.fenrovex.darwin;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import cn.com.fenrovex.darwin.myimageview.MatrixImageView;

import wendu.webviewjavascriptbridge.WVJBWebView;

public class ShowPageActivity$$ViewInjector {
  /**
   * Each lookup is required, so source must already hold the inflated layout. The description
   * string is what the finder reports for an id it cannot find. A view whose type differs from the
   * field fails at the cast.
   */
  public static void inject(ButterKnife.Finder finder, final cn.com.fenrovex.darwin.ShowPageActivity target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.show_page_imageview, "field 'mShowPageImageView'");
    target.mShowPageImageView = (MatrixImageView) view;
    view = finder.findRequiredView(source, R.id.exif_title_bar_button_only, "field 'backButton'");
    target.backButton = (ImageView) view;
    view = finder.findRequiredView(source, R.id.exif_title_bar_text_only, "field 'textView'");
    target.textView = (TextView) view;
    view = finder.findRequiredView(source, R.id.exif_button_only, "field 'exifBtn'");
    target.exifBtn = (ImageView) view;
    view = finder.findRequiredView(source, R.id.show_page_web_view, "field 'webView'");
    target.webView = (WVJBWebView) view;
    view = finder.findRequiredView(source, R.id.exif_button_only_left_support, "field 'leftSupport'");
    target.leftSupport = (FrameLayout) view;
    view = finder.findRequiredView(source, R.id.title_bar_exif, "field 'titleBar'");
    target.titleBar = (FrameLayout) view;
    view = finder.findRequiredView(source, R.id.mFrameLayout, "field 'mFrameLayout'");
    target.mFrameLayout = (FrameLayout) view;
  }

  /**
   * Clears exactly the fields inject sets, dropping the activity's references to its views.
   */
  public static void reset(cn.com.fenrovex.darwin.ShowPageActivity target) {
    target.mShowPageImageView = null;
    target.backButton = null;
    target.textView = null;
    target.exifBtn = null;
    target.webView = null;
    target.leftSupport = null;
    target.titleBar = null;
    target.mFrameLayout = null;
  }
}
