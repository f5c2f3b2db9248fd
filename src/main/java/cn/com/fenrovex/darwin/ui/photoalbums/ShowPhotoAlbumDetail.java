/*
 * Shows a photo-album detail page in a bridged web view and seeds that page's localStorage with
 * data passed in by the caller. onCreate reads the URL and two payloads from intent extras, then
 * loadPage sets up the web view and loads the URL. When the first page starts loading, the cache
 * string is stored and the request object is appended to a stored JSON array. When a page
 * finishes, the bottom menu is shown or hidden and statistics are recorded; on reaching the group
 * timeline, a broadcast is sent, the activity closes and a ShowScene event is posted. EventBus
 * subscriptions stay active from the end of onCreate until onDestroy.
 */
package cn.com.fenrovex.darwin.ui.photoalbums;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import cn.com.fenrovex.darwin.BaseActivity;
import cn.com.fenrovex.darwin.R;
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
import cn.com.fenrovex.darwin.statistics.H5StatisticsUtil;
import cn.com.fenrovex.darwin.ui.menu.BottomMenu;
import cn.com.fenrovex.darwin.utils.AppUtils;
import cn.com.fenrovex.darwin.wbjs.DefaultHandler;
import cn.com.fenrovex.darwin.widget.CustomWebView;

import com.tencent.smtt.export.external.interfaces.JsResult;
import com.tencent.smtt.sdk.ValueCallback;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.regex.Pattern;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import wendu.webviewjavascriptbridge.WVJBWebView;

public class ShowPhotoAlbumDetail extends BaseActivity implements IWJSActivity, IScene {

    @InjectView(R.id.bottom_menu)
    BottomMenu bottomMenu;
    @InjectView(R.id.withmenu_web_view)
    WVJBWebView webview;
    @InjectView(R.id.customWV)
    CustomWebView customWV;
    @InjectView(R.id.container)
    ViewGroup containerView;
    @InjectView(R.id.toolbar)
    RelativeLayout toolbar;//标题
    @InjectView(R.id.titlebar_back)
    ImageView titlebar_back;
    @InjectView(R.id.tv_title)
    TextView tv_title;
    private String url;
    private String photoStr;
    /**
     * Stays null when the request extra fails to parse; loadPage later appends it to the stored
     * array in either case.
     */
    private JSONObject jsonObject;
    private DefaultHandler defaultHandler;
    /**
     * The most recent response callback from the "darwin" bridge handler, passed to keyBackHelper
     * when the back key is handled.
     */
    private WVJBWebView.WVJBResponseCallback function;
    private UserDAO dao;

    private BottomMenuVisibilityHelper bottomMenuVisibilityHelper;
    private ISidebar sideBar;
    private String messageUrl = null;
    /**
     * Makes sure the localStorage seeding in onPageStarted runs once per activity, even though
     * later navigations start new pages.
     */
    private boolean isFirst = true;
    /**
     * Set after the first timeline redirect, so a second finished timeline load does not
     * broadcast, finish or post again.
     */
    private boolean isHasChange = false;

    private KeyBackHelper keyBackHelper = new KeyBackHelper();
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_showhtml_withmenu);
        ButterKnife.inject(this);
        // Keeps the soft keyboard hidden when the activity opens.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        dao = new UserDAO(this);
        sideBar = new ISidebar(this);
        bottomMenuVisibilityHelper = new BottomMenuVisibilityHelper(this);

        url = getIntent().getStringExtra("photoDetailUrl");
        photoStr = getIntent().getStringExtra("photoDetailCache");
        try {
            // Extra names must match exactly what the caller puts in the intent, including the
            // spelling "requset".
            jsonObject = new JSONObject(getIntent().getStringExtra("requsetPhotoDetail"));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        titlebar_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishPage();
            }
        });

        // Loading starts before the EventBus registration, so events posted before this call has
        // returned are not delivered here.
        loadPage();

        EventBus.getDefault().register(this);
    }

    /**
     * Destroys the web view before finish so that page scripts stop before the activity goes away.
     */
    private void finishPage(){
        webviewFinish();
        finish();
    }

    @Override
    protected void onDestroy() {
        // Pops one entry from the shared back stack each time this activity is destroyed and
        // stores it under "key_allowBack".
        dao.saveKey("key_allowBack", ListenToBackStack.getInstance().pop());
        if (webview != null) {
            webview.removeAllViews();
            webview.destroy();
            webview = null;
        }
        EventBus.getDefault().unregister(this);
        SidebarControllerHelper.getInstance().clearUnReference(this);
        super.onDestroy();
    }

    /**
     * Safe to call more than once, because the field is set to null after the first destroy; later
     * calls do nothing.
     */
    public void webviewFinish() {
        if (webview != null) {
            webview.removeAllViews();
            webview.destroy();
            webview = null;
        }
    }

    private void loadPage(){
        // This screen only uses the bridged web view, so the custom one is hidden.
        customWV.setVisibility(View.GONE);
        webview.setVisibility(View.VISIBLE);
        WebViewClient webViewClient = new WebViewClient(){

            @Override
            public void onPageFinished(WebView webView, String url) {
                super.onPageFinished(webView, url);
                // The menu opens only when the URL holds both markers; any other URL closes it.
                if(url.contains("index_mypage.html#main") && url.contains("gallery?groupDetail")) {
                    bottomMenuVisibilityHelper.openMenu();
                }else {
                    bottomMenuVisibilityHelper.offMenu();
                }

                H5StatisticsUtil.processStatis(getActivity(), url);
                // Runs only once. It tells the search fragment to run operation type 1, closes
                // this page, and asks for the timeline scene, built as the stored URL head plus
                // "index_group.html#timeline".
                if (url.contains("index_group.html#timeline") && !isHasChange) {
                    Intent intent = new Intent(PhotoAlbumSearchFragment.ACTION_PHOTOSEARCH_OPERATION);
                    intent.putExtra(PhotoAlbumSearchFragment.EXTRA_OPERATION_TYPE, 1);
                    sendBroadcast(intent);
                    finishPage();
                    EventBus.getDefault().post(new ShowScene(dao.readKey(getString(R.string.url_head)) + "index_group.html#timeline"));
                    isHasChange = true;
                }
            }

            @Override
            public void onPageStarted(WebView webView, String url, Bitmap bitmap) {
                super.onPageStarted(webView, url, bitmap);
                    // onPageStarted fires for every navigation, but the data is seeded only on the
                    // first one.
                    if(isFirst) {
                        isFirst = false;
                        // values are passed as quoted JS string literals
                        String set = "localStorage.setItem('photoDetailCache'," + JSONObject.quote(photoStr) + ")";
                        // evaluateJavascript exists from KitKat on; older versions run the same
                        // statement as a javascript: URL.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                            webview.evaluateJavascript(set, null);
                        } else {
                            webview.loadUrl("javascript:" + set);
                        }
                        String get = "localStorage.getItem('requsetPhotoDetail')";
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                            webview.evaluateJavascript(get, new ValueCallback<String>() {
                                @Override
                                public void onReceiveValue(String value) {
                                    JSONArray array = new JSONArray();
                                    // A missing key comes back as the string "null"; in that case
                                    // a new empty array is used.
                                    if(value == null || TextUtils.isEmpty(value) || "null".equals(value)){
                                        array = new JSONArray();
                                    }else {
                                        array = null;
                                        try {
                                            // strip the escaping and surrounding quotes of the returned JS string
                                            value = value.replaceAll("\\\\", "");
                                            value = value.substring(0, value.length() - 1);
                                            value = value.substring(1);
                                            array = new JSONArray(value);
                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                        }
                                    }
                                    // Appends this screen's request object to the existing
                                    // entries, then writes the whole array back as a quoted
                                    // string.
                                    array.put(jsonObject);
                                    String set = "localStorage.setItem('requsetPhotoDetail'," + JSONObject.quote(array.toString()) + ")";
                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                                        webview.evaluateJavascript(set, null);
                                    } else {
                                        webview.loadUrl(set);
                                    }
                                }
                            });
                        } else {
                            // Does the same read, append and write inside the page for older
                            // versions, because there is no callback there to return the stored
                            // value.
                            webview.loadUrl("javascript:(function(){var a;try{a=JSON.parse(localStorage.getItem('requsetPhotoDetail'));}catch(e){}if(!(a instanceof Array)){a=[];}a.push(" + jsonObject + ");localStorage.setItem('requsetPhotoDetail',JSON.stringify(a));})()");
                        }
                    }
            }

            @Override
            public void onReceivedError(WebView webView, int errorCode, String description, String failingUrl) {
                // Shows the native toolbar so the user can still go back when the page fails.
                toolbar.setVisibility(View.VISIBLE);
                String errorPage = dao.readKey(getString(R.string.url_head)) + getString(R.string.error_page_url);
                // Failures on the error page itself are ignored, so the error page cannot keep
                // reloading itself.
                if (failingUrl != null && failingUrl.startsWith(errorPage)) {
                    return;
                }
                try {
                    // The failing URL is URL-encoded and appended to the error page address, so
                    // the error page receives it as part of its URL.
                    webView.loadUrl(errorPage + URLEncoder.encode(failingUrl, "UTF-8"));
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
            }

        };
        webview.setWebViewClient(webViewClient);
        // Clears cached content before each load of this screen, so a cached earlier version of
        // the page is not shown.
        webview.clearCache(true);
        WebSettings ws = webview.getSettings();
        ws.setDomStorageEnabled(true);
        ws.setAppCacheEnabled(true);

        // File URLs are allowed, but pages loaded from them cannot read other files or other
        // origins.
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
        //设置字体为正常大小
        ws.setTextZoom(100);
        // Remote debugging of web content is turned on only when the app is built as debuggable.
        WVJBWebView.setWebContentsDebuggingEnabled((getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0);
        ws.setLoadWithOverviewMode(true);
        webview.setWebChromeClient(new WebChromeClient(){
            @Override
            public boolean onJsAlert(WebView webView, String url, String message, JsResult jsResult) {
                return super.onJsAlert(webView, url, message, jsResult);
            }
        });
        // Creates the shared DefaultHandler the first time a bridge message arrives, and keeps the
        // latest callback so back-key handling can reply through it.
        webview.registerHandler("darwin", new WVJBWebView.WVJBHandler<String, String>() {
            @Override
            public void handler(String data, WVJBWebView.WVJBResponseCallback<String> function) {
                if (defaultHandler == null) {
                    DefaultHandler.initInstance();
                    defaultHandler = DefaultHandler.getInstance();
                }
                ShowPhotoAlbumDetail.this.function = function;
                defaultHandler.handler(ShowPhotoAlbumDetail.this, data, function, true);
            }
        });
        // Adjusts the web view's height for non-immersive windows before the first load.
        AppUtils.adjustUnImmersiveHeight(webview);
        webview.loadUrl(url);
    }

    /**
     * Delivered on the main thread, because the sidebar changes views.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMenuChangeEvent(MenuChangeEvent event){
        sideBar.onMenuChanged(event);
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

    /**
     * Re-enables the exit dialog and removes the tracked activities after a menu item is chosen.
     */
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
    public void exit() {}

    @Override
    public void showBottomMenu(boolean isShow) {
        // GONE removes the menu from the layout, so it takes up no space when hidden.
        bottomMenu.setVisibility(isShow? View.VISIBLE : View.GONE);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Only the key press (ACTION_DOWN) is checked here; the key release falls through to
        // keyBackHelper.
        if(event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN)
        {
            String errorRegex = ".*/index_setting\\.html#error.*";
            String realUrl = null;
            if (webview != null && webview.getUrl() != null) {
                realUrl = webview.getUrl();
            }
            // The non-short-circuit operators evaluate both sides. The custom view's URL is used
            // only when realUrl is a non-null empty string.
            if(realUrl != null&TextUtils.isEmpty(realUrl)){
                realUrl = customWV.getUrl();
            }
            if(realUrl != null &!TextUtils.isEmpty(realUrl)){
                // A URL matching the error page, or any URL containing "http", closes the page
                // directly instead of going back in history.
                if (Pattern.matches(errorRegex, realUrl) ||(realUrl.contains("http"))){
                    finishPage();
                    return true;
                }
            }
        }
        // All other keys, and back presses not handled above, go to keyBackHelper together with
        // the last bridge callback.
        return keyBackHelper.dispatchKeyEvent(this, event, webview, function);
    }

    @Override
    public boolean isOnTop(Class<?> clazz) {
        // While the web view is visible, only the WVJBWebView class counts as on top. Otherwise, a
        // fragment tagged with the class's simple name must be present.
        boolean isOnTop = true;
        if(webview.getVisibility() == View.VISIBLE) {
            if (clazz != WVJBWebView.class) {
                isOnTop = false;
            }
        } else {
            if (getFragmentManager().findFragmentByTag(clazz.getSimpleName()) == null) {
                isOnTop = false;
            }
        }
        return isOnTop;
    }

    /**
     * The simple class name serves as this screen's route name.
     */
    public static String getRouterName() {
        return ShowPhotoAlbumDetail.class.getSimpleName();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(ShowScene event) {
        String desc = event.getTarget();
        // Only the FINISH_PAGE target closes this screen; other ShowScene targets are ignored
        // here.
        if(desc.equals(ShowScene.FINISH_PAGE)){
            webviewFinish();
            finish();
        }
    }
}
