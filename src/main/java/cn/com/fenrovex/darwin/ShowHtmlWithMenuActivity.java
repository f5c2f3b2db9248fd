package cn.com.fenrovex.darwin;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.fenrovex.darwin.activity.IWJSActivity;
import cn.com.fenrovex.darwin.database.UserDAO;
import cn.com.fenrovex.darwin.event.MenuChangeEvent;
import cn.com.fenrovex.darwin.helper.ActivityLifecycleHelper;
import cn.com.fenrovex.darwin.helper.BottomMenuVisibilityHelper;
import cn.com.fenrovex.darwin.helper.KeyBackHelper;
import cn.com.fenrovex.darwin.helper.SidebarControllerHelper;
import cn.com.fenrovex.darwin.model.ISidebar;
import cn.com.fenrovex.darwin.model.stack.ListenToBackStack;
import cn.com.fenrovex.darwin.modules.service.api.eventbus.ShowScene;
import cn.com.fenrovex.darwin.scene.IScene;
import cn.com.fenrovex.darwin.scene.SceneManager;
import cn.com.fenrovex.darwin.statistics.H5StatisticsUtil;
import cn.com.fenrovex.darwin.ui.menu.BottomMenu;
import cn.com.fenrovex.darwin.utils.AppUtils;
import cn.com.fenrovex.darwin.wbjs.DefaultHandler;
import cn.com.fenrovex.darwin.widget.CustomWebView;

import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import wendu.webviewjavascriptbridge.WVJBWebView;

/**
 * A web page opened over the current screen, with the side menu and the bottom menu. Extra
 * "messageUrl" is a page path under the stored url_head, "name" the title shown in the toolbar.
 */
public class ShowHtmlWithMenuActivity extends BaseActivity implements IWJSActivity, IScene {

    private BottomMenu bottomMenu;
    private WVJBWebView webview;
    private CustomWebView customWV;
    private RelativeLayout toolbar;

    private DefaultHandler defaultHandler;
    private WVJBWebView.WVJBResponseCallback function;
    private UserDAO dao;
    private BottomMenuVisibilityHelper bottomMenuVisibilityHelper;
    private ISidebar sideBar;
    private SceneManager sceneManager;
    private KeyBackHelper keyBackHelper = new KeyBackHelper();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_showhtml_withmenu);
        bottomMenu = (BottomMenu) findViewById(R.id.bottom_menu);
        webview = (WVJBWebView) findViewById(R.id.withmenu_web_view);
        customWV = (CustomWebView) findViewById(R.id.customWV);
        toolbar = (RelativeLayout) findViewById(R.id.toolbar);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        dao = new UserDAO(this);
        sideBar = new ISidebar(this);
        bottomMenuVisibilityHelper = new BottomMenuVisibilityHelper(this);
        sceneManager = new SceneManager(webview, (ViewGroup) findViewById(R.id.container), this, dao);

        String name = getIntent().getStringExtra("name");
        ((TextView) findViewById(R.id.tv_title)).setText(name);
        toolbar.setVisibility(TextUtils.isEmpty(name) ? View.GONE : View.VISIBLE);
        findViewById(R.id.titlebar_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                webviewFinish();
                finish();
            }
        });

        loadPage(dao.readKey(getString(R.string.url_head)) + getIntent().getStringExtra(KEY_URL));
        EventBus.getDefault().register(this);
    }

    private void loadPage(String url) {
        customWV.setVisibility(View.GONE);
        webview.setVisibility(View.VISIBLE);
        webview.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView webView, String url) {
                super.onPageFinished(webView, url);
                bottomMenuVisibilityHelper.onPageChange(BottomMenuVisibilityHelper.PageChangeFrom.WEB, url);
                H5StatisticsUtil.processStatis(getActivity(), url);
            }

            @Override
            public void onReceivedError(WebView webView, int errorCode, String description, String failingUrl) {
                toolbar.setVisibility(View.VISIBLE);
                String errorPage = dao.readKey(getString(R.string.url_head)) + getString(R.string.error_page_url);
                if (failingUrl != null && failingUrl.startsWith(errorPage)) {
                    return;
                }
                try {
                    webView.loadUrl(errorPage + URLEncoder.encode(failingUrl, "UTF-8"));
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            }
        });
        WebSettings ws = webview.getSettings();
        ws.setDomStorageEnabled(true);
        ws.setAppCacheEnabled(true);
        ws.setAllowFileAccessFromFileURLs(false);
        ws.setAllowFileAccess(true);
        ws.setAllowUniversalAccessFromFileURLs(false);
        ws.setSaveFormData(false);
        ws.setSavePassword(false);
        ws.setDatabaseEnabled(true);
        ws.setJavaScriptEnabled(true);
        ws.setSupportZoom(true);
        ws.setUseWideViewPort(true);
        ws.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        ws.setTextZoom(100);
        ws.setLoadWithOverviewMode(true);
        webview.registerHandler("darwin", new WVJBWebView.WVJBHandler<String, String>() {
            @Override
            public void handler(String data, WVJBWebView.WVJBResponseCallback<String> function) {
                if (defaultHandler == null) {
                    DefaultHandler.initInstance();
                    defaultHandler = DefaultHandler.getInstance();
                }
                ShowHtmlWithMenuActivity.this.function = function;
                defaultHandler.handler(ShowHtmlWithMenuActivity.this, data, function, true);
            }
        });
        AppUtils.adjustUnImmersiveHeight(webview);
        webview.loadUrl(url);
        sceneManager.setWebViewReady(true);
    }

    public void webviewFinish() {
        if (webview != null) {
            webview.removeAllViews();
            webview.destroy();
            webview = null;
        }
    }

    @Override
    protected void onDestroy() {
        // The opener pushed its back-listening state before starting this page.
        dao.saveKey("key_allowBack", ListenToBackStack.getInstance().pop());
        sceneManager.unSubscribe();
        webviewFinish();
        EventBus.getDefault().unregister(this);
        SidebarControllerHelper.getInstance().clearUnReference(this);
        super.onDestroy();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMenuChangeEvent(MenuChangeEvent event) {
        sideBar.onMenuChanged(event);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(ShowScene event) {
        if (ShowScene.FINISH_PAGE.equals(event.getTarget())) {
            webviewFinish();
            finish();
        }
    }

    @Override
    public Activity getActivity() {
        return this;
    }

    @Override
    public WVJBWebView getWebview() {
        return webview;
    }

    @Override
    public void showMenu() {
        sideBar.openMenu();
    }

    @Override
    public void closeMenu() {
        sideBar.closeMenu();
    }

    @Override
    public void onMenuSelected() {
        keyBackHelper.setAllowShowExitDialog(true);
        ActivityLifecycleHelper.getInstace().removeAcitivitys();
    }

    @Override
    public ISidebar getSidebar() {
        return sideBar;
    }

    @Override
    public void exit() {
    }

    @Override
    public void showBottomMenu(boolean isShow) {
        bottomMenu.setVisibility(isShow ? View.VISIBLE : View.GONE);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        return keyBackHelper.dispatchKeyEvent(this, event, webview, function);
    }

    @Override
    public boolean isOnTop(Class<?> clazz) {
        if (webview != null && webview.getVisibility() == View.VISIBLE) {
            return clazz == WVJBWebView.class;
        }
        return getFragmentManager().findFragmentByTag(clazz.getSimpleName()) != null;
    }
}
