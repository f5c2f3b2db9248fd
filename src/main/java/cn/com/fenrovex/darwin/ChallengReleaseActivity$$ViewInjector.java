/*
 * Binds the two views of the challenge release screen. inject finds each view by its id in source
 * and casts it into the target's field, so a view of another type makes the cast throw. reset
 * clears both fields to null.
 */
package cn.com.fenrovex.darwin;

import android.view.View;
import android.widget.FrameLayout;

import butterknife.ButterKnife;

import wendu.webviewjavascriptbridge.WVJBWebView;

public class ChallengReleaseActivity$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final ChallengReleaseActivity target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.login_web_view, "field 'web_view'");
    target.web_view = (WVJBWebView) view;
    view = finder.findRequiredView(source, R.id.main_view, "field 'main_layout'");
    target.main_layout = (FrameLayout) view;
  }

  public static void reset(ChallengReleaseActivity target) {
    target.web_view = null;
    target.main_layout = null;
  }
}
