/*
 * Connects MainActivity's four view fields to views looked up by id in the given source, and
 * clears them again. inject must run after the layout holding these ids is in place; reset drops
 * all four references.
 */
package cn.com.fenrovex.darwin;

import android.view.View;
import android.view.ViewGroup;

import butterknife.ButterKnife;

import cn.com.fenrovex.darwin.ui.menu.BottomMenu;

import wendu.webviewjavascriptbridge.WVJBWebView;

public class MainActivity$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final MainActivity target, Object source) {
    View view;
    // Each lookup is required, so a missing id fails here with the quoted field description. Each
    // cast assumes the view with that id has the field's type.
    view = finder.findRequiredView(source, R.id.bottom_menu, "field 'bottomMenu'");
    target.bottomMenu = (BottomMenu) view;
    view = finder.findRequiredView(source, R.id.login_web_view, "field 'web_view'");
    target.web_view = (WVJBWebView) view;
    view = finder.findRequiredView(source, R.id.main_view, "field 'main_layout'");
    target.main_layout = (ViewGroup) view;
    view = finder.findRequiredView(source, R.id.container, "field 'containerView'");
    target.containerView = (ViewGroup) view;
  }

  public static void reset(MainActivity target) {
    target.bottomMenu = null;
    target.web_view = null;
    target.main_layout = null;
    target.containerView = null;
  }
}
