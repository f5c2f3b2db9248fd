/*
 * Stores the required webview from the layout into MaintanceActivity's field; a missing id fails
 * with the quoted description, and reset sets the field back to null.
 */
package cn.com.fenrovex.darwin.activity;

import android.view.View;

import butterknife.ButterKnife;

import cn.com.fenrovex.darwin.R;

public class MaintanceActivity$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final cn.com.fenrovex.darwin.activity.MaintanceActivity target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.webview, "field 'webview'");
    target.webview = (wendu.webviewjavascriptbridge.WVJBWebView) view;
  }

  public static void reset(cn.com.fenrovex.darwin.activity.MaintanceActivity target) {
    target.webview = null;
  }
}
