/*
 * Binds ExifActivity's five annotated fields (the back button, the left tap area, the title text,
 * the bridge web view and the title bar frame) to views found by id in the source, and sets them
 * all to null in reset.
 */
package cn.com.fenrovex.darwin;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import wendu.webviewjavascriptbridge.WVJBWebView;

public class ExifActivity$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final cn.com.fenrovex.darwin.ExifActivity target, Object source) {
    View view;
    // findRequiredView's description argument names the field in the error raised when the id is
    // missing; the result is then cast to the field's declared type, so a view of another class
    // fails the cast.
    view = finder.findRequiredView(source, R.id.main_title_bar_button_only, "field 'backButton'");
    target.backButton = (ImageView) view;
    view = finder.findRequiredView(source, R.id.main_button_only_left_support, "field 'leftSupport'");
    target.leftSupport = (FrameLayout) view;
    view = finder.findRequiredView(source, R.id.main_title_bar_text_only, "field 'textView'");
    target.textView = (TextView) view;
    view = finder.findRequiredView(source, R.id.exif_web_view, "field 'webView'");
    target.webView = (WVJBWebView) view;
    view = finder.findRequiredView(source, R.id.title_bar_left_only, "field 'titleBar'");
    target.titleBar = (FrameLayout) view;
  }

  /**
   * Reverses inject; afterwards the fields stay null until inject runs again.
   */
  public static void reset(cn.com.fenrovex.darwin.ExifActivity target) {
    target.backButton = null;
    target.leftSupport = null;
    target.textView = null;
    target.webView = null;
    target.titleBar = null;
  }
}
