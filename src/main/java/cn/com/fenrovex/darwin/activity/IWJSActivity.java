/*
 * Declares what a screen hosting a WVJBWebView must expose: exit, side and bottom menu control, a
 * menu-selection hook, and access to its sidebar, web view and Activity.
 */
package cn.com.fenrovex.darwin.activity;

import android.app.Activity;

import cn.com.fenrovex.darwin.model.ISidebar;

import wendu.webviewjavascriptbridge.WVJBWebView;

public interface IWJSActivity {

    String KEY_URL = "messageUrl";

    void exit();
    void showMenu();
    void closeMenu();
    void showBottomMenu(boolean show);
    void onMenuSelected();
    ISidebar getSidebar();
    WVJBWebView getWebview();
    Activity getActivity();
}
