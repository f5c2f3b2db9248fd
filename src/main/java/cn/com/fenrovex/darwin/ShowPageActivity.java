/*
 * Shows one piece of content in its own screen, either as an image in MatrixImageView or as a page
 * in a WVJBWebView that has a JavaScript bridge. The choice and every setting come from UserDAO
 * keys such as params_type, show_page_url, show_page_title, exif_bar and hasExif. onCreate reads
 * the toolbar extra, inflates and injects the views and registers with EventBus, then builds the
 * title bar and the content in that order. onDestroy undoes those registrations and resets
 * exif_bar. The back key, the close broadcast and a finish_page event all end the activity.
 * Loading the group home page or the timeline also tells the chat room to finish and posts a
 * timeline scene.
 */
package cn.com.fenrovex.darwin;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import cn.com.fenrovex.darwin.activity.IWJSActivity;
import cn.com.fenrovex.darwin.database.UserDAO;
import cn.com.fenrovex.darwin.helper.KeyBackHelper;
import cn.com.fenrovex.darwin.model.ISidebar;
import cn.com.fenrovex.darwin.model.stack.ListenToBackStack;
import cn.com.fenrovex.darwin.modules.service.api.eventbus.ShowScene;
import cn.com.fenrovex.darwin.myimageview.MatrixImageView;
import cn.com.fenrovex.darwin.statistics.H5StatisticsUtil;
import cn.com.fenrovex.darwin.ui.timeline.TimelineFragment;
import cn.com.fenrovex.darwin.ui.widget.LoadingDialog;
import cn.com.fenrovex.darwin.utils.AppUtils;
import cn.com.fenrovex.darwin.utils.RouteBackUtils;
import cn.com.fenrovex.darwin.wbjs.DefaultHandler;
import cn.pedant.SweetAlert.SweetAlertDialog;

import com.baidu.mobstat.StatService;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.tencent.smtt.export.external.interfaces.IX5WebChromeClient;
import com.tencent.smtt.export.external.interfaces.JsResult;
import com.tencent.smtt.sdk.WebChromeClient;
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
 * 单独用一个页面展示URL所指内容
 */
public class ShowPageActivity extends BaseActivity implements IWJSActivity {
    /**
     * Broadcast action that ShopPageReceiver listens for. The receiver is registered only when the
     * toolbar extra was true.
     */
    public   static final String ACTION_CLOSE = "cn.com.fenrovex.darwin.ShowPageActivity.receiver.close";
    /**
     * When this intent extra is true, onDestroy pops ListenToBackStack and stores the popped value
     * under key_allowBack.
     */
    public   static final String EXTRA_SHOULD_RESTORE_BACK_STATUS = "extra_should_restore_back_status";


    @InjectView(R.id.show_page_imageview) MatrixImageView
            mShowPageImageView;
    @InjectView(R.id.exif_title_bar_button_only) ImageView backButton; // 左上角的返回按钮
    @InjectView(R.id.exif_title_bar_text_only) TextView textView;      // 标题
    @InjectView(R.id.exif_button_only) ImageView exifBtn;              // 右上角的EXIF信息小部件的入口图标
    @InjectView(R.id.show_page_web_view)
    WVJBWebView  webView;
    @InjectView(R.id.exif_button_only_left_support) FrameLayout leftSupport;
    @InjectView(R.id.title_bar_exif)                FrameLayout titleBar;
    private                                         DefaultHandler
                                                                   defaultHandler;
    /**
     * canFinish is passed to DefaultHandler with each bridge call and checked on the back key;
     * while it is true, back closes the activity at once. isFinish is set only by a finish_page
     * event.
     */
    public                                          boolean        canFinish  = true;
    public                                          boolean        isFinish   = false;
    @InjectView(R.id.mFrameLayout) FrameLayout mFrameLayout;
    private ISidebar iSidebar;

    private UserDAO                            dao;
    /**
     * Lets the anonymous clients and listeners below reach the activity by name.
     */
    private ShowPageActivity                   activity        = this;
    private String                             imgUrl;
    private ShopPageReceiver                   receiver        = new ShopPageReceiver();
    /**
     * Taken from the boolean extra keyed by the show_page_has_toolbar string. It gates registering
     * and unregistering the receiver, and it hides the title bar when exif_bar is not "1".
     */
    private boolean                            isRegisterReceiver = false;
    /**
     * The most recent bridge response callback. It is null until the page first calls the darwin
     * handler, and dispatchKeyEvent passes it to KeyBackHelper.
     */
    private WVJBWebView.WVJBResponseCallback function;
    private KeyBackHelper keyBackHelper = new KeyBackHelper(true);
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must exist before initTitleBar and initViews, which read all their settings from it.
        dao = new UserDAO(this);

        if (getIntent()!=null) {
            // Read before initTitleBar, which uses it to decide whether to hide the title bar.
            isRegisterReceiver = getIntent().getBooleanExtra(activity.getString(R.string.show_page_has_toolbar), false);
        }
        setContentView(R.layout.activity_show_page);
        // Must follow setContentView, because every injected view is required and has to be found
        // in the inflated layout.
        ButterKnife.inject(this);
        // Paired with the unregister in onDestroy, so onMessageEvent receives ShowScene posts only
        // while the activity exists.
        EventBus.getDefault().register(this);
        // If KeyBackHelper reports an operation it does not support, the activity simply finishes.
        keyBackHelper.setUnSupportCallback(new KeyBackHelper.UnSupportCallback() {
            @Override
            public void unSupportOperation() {
                ShowPageActivity.this.finish();
            }
        });
        iSidebar = new ISidebar(this);
        // The title bar is set up before the content, since initTitleBar may adjust the web view's
        // height before initViews loads it.
        initTitleBar();
        initViews();

        System.out.println("show page url " + dao.readKey("show_page_url"));
        // 注册广播接收者
        if (isRegisterReceiver) {
            // onDestroy checks the same flag to unregister, so the flag must not change between
            // the two calls.
            registerReceiver(receiver, new IntentFilter(ACTION_CLOSE));
        }

        // 设置window的像素格式为半透明
        getWindow().setFormat(PixelFormat.TRANSLUCENT);
    }

    @Override
    protected void onDestroy() {
        // Restores the back permission that was saved before this page opened, taking it from the
        // top of ListenToBackStack.
        if (getIntent() != null && getIntent().getBooleanExtra(EXTRA_SHOULD_RESTORE_BACK_STATUS, false)) {
            dao.saveKey("key_allowBack", ListenToBackStack.getInstance().pop());
        }
        // 取消注册广播接收者
        if (isRegisterReceiver) {
            unregisterReceiver(receiver);
        }
        EventBus.getDefault().unregister(this);
        // Resets exif_bar to "0", so the next instance shows the title bar only if exif_bar is set
        // to "1" again.
        dao.saveKey("exif_bar","0");
        // The web view is paused, destroyed and nulled, after which getWebview returns null.
        if (webView != null) {
            webView.onPause();
            webView.destroy();
            webView = null;
        }
        super.onDestroy();
    }

    private void initViews() {

        // Picture mode applies only when params_type equals "pictureUrl"; a missing or any other
        // value gives web mode.
        boolean isPicture = "pictureUrl".equals(dao.readKey("params_type"));
        if (isPicture) {
            webView.setVisibility(View.GONE);
            mShowPageImageView.setVisibility(View.VISIBLE);
            // 使用图片URL加载图片
            imgUrl=dao.readKey(getString(R.string.show_page_url));
            showImage(imgUrl);

        } else {
            mShowPageImageView.setVisibility(View.GONE);
            webView.setVisibility(View.VISIBLE);
            WebViewClient webViewClient = new WebViewClient() {

                @Override
                public void onPageStarted(WebView view, String url, Bitmap favicon) {
                    // Opening the group home page ends this screen: the chat room is told to
                    // finish, and a ShowScene for url_head + "index_group.html#timeline" is
                    // posted. Any other URL gets the bridge script injected as it starts.
                    if(url.contains("darwin_chat_group_homepage.do")){
                        Intent intent = new Intent("cn.com.fenrovex.darwin.ChatRoomActivity.ACTION_CHAT_ROOM_OPERATION");
                        intent.putExtra(ChatRoomActivity.EXTRA_OPERATION_TYPE, ChatRoomActivity.OperationType.finish);
                        sendBroadcast(intent);

                        finish();
                        ShowScene timelineScene =  new ShowScene(dao.readKey(activity.getString(R.string.url_head)) + "index_group.html#timeline");
                        EventBus.getDefault().post(timelineScene);
                    }else{
                        // webView内容开始加载的时候会调用它，因此，我们要在这里注入js
                        view.loadUrl("javascript:" + activity.getString(R.string.native_bridge_js));
                    }
                    super.onPageStarted(view, url, favicon);
                }

                @Override
                public void onPageFinished(WebView view, String url) {

                    super.onPageFinished(view, url);
                    //webView返回部落聊天室后直接关闭webview
                    if(url.contains("index_group.html#timeline")){
                        Intent intent = new Intent("cn.com.fenrovex.darwin.ChatRoomActivity.ACTION_CHAT_ROOM_OPERATION");
                        intent.putExtra(ChatRoomActivity.EXTRA_OPERATION_TYPE, ChatRoomActivity.OperationType.finish);
                        sendBroadcast(intent);
                        finish();
                        ShowScene timelineScene =  new ShowScene(dao.readKey(activity.getString(R.string.url_head)) + "index_group.html#timeline");
                        EventBus.getDefault().post(timelineScene);
                    }
                    // The page has its document only now, so the bridge script is injected again.
                    view.loadUrl("javascript:" + activity.getString(R.string.native_bridge_js));
                    // webView内容加载完成后做页面统计
                    H5StatisticsUtil.processStatis(activity,url);
                }

                @Override
                public void onReceivedError(WebView view, int errorCode, String description,
                                            String failingUrl) {
                    String errorPage = dao.readKey(getString(R.string.url_head)) + getString(R.string.error_page_url);
                    if (failingUrl != null && failingUrl.startsWith(errorPage)) {
                        return;
                    }
                    try {
                        view.loadUrl(errorPage + URLEncoder.encode(failingUrl, "UTF-8"));
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                }

            };



            webView.setDrawingCacheEnabled(true);
            WebSettings webSettings = webView.getSettings();
            webSettings.setDomStorageEnabled(true);

            // 弃用
            webSettings.setAppCacheEnabled(true);
            // file: URLs may be loaded, but their scripts may not read other file: URLs or content
            // from any other origin.
            webSettings.setAllowFileAccessFromFileURLs(false);

            webSettings.setAllowFileAccess(true);
            /* SDK 16.0以上使用。 */
            webSettings.setAllowUniversalAccessFromFileURLs(false);

            // 弃用
            // 不保存表单数据和密码
            webSettings.setSaveFormData(false);
            webSettings.setSavePassword(false);
            // 启用数据库存储
            webSettings.setDatabaseEnabled(true);
            // 启用JavaScript
            webSettings.setJavaScriptEnabled(true);
            // 支持viewport
            webSettings.setUseWideViewPort(true);
            // 启用插件，否则无法打开flash
            webSettings.setPluginState(WebSettings.PluginState.ON);

            // 调试版本允许调试WebView内容
            WVJBWebView.setWebContentsDebuggingEnabled((getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0);
            // 支持js的alert
            webView.setWebChromeClient(new WebChromeClient() {

                public boolean onJsAlert(WebView view, String url, String message, JsResult result)
                {

                    return super.onJsAlert(view, url, message, result);
                }

                // Holds the full-screen view and its callback between onShowCustomView and
                // onHideCustomView; both are null when no video is full screen.
                private IX5WebChromeClient.CustomViewCallback mCustomViewCallback;

                private View mCustomView;

                @Override
                public void onShowCustomView(View view, IX5WebChromeClient.CustomViewCallback customViewCallback) {
                    //全屏播放时，webview进入全屏状态回调函数
                    super.onShowCustomView(view, customViewCallback);

                    // A second full-screen request while one is shown is refused at once by
                    // reporting it hidden. Otherwise the view is added to mFrameLayout, the web
                    // view is hidden and landscape is forced.
                    if (mCustomView != null)
                        customViewCallback.onCustomViewHidden();
                    else {
                        mCustomView = view;
                        mFrameLayout.addView(mCustomView);
                        mCustomViewCallback = customViewCallback;
                        webView.setVisibility(View.GONE);
                        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                    }

                }
                @Override
                public void onHideCustomView() {
                    //退出全屏播放时，回到该回调函数
                    if (mCustomView != null) {
                        mCustomView.setVisibility(View.GONE);
                        mFrameLayout.removeView(mCustomView);
                        mCustomViewCallback.onCustomViewHidden();
                        mCustomView = null;

                        webView.setVisibility(View.VISIBLE);

                        //退出全屏时，同时设置该窗口为竖屏显示
                        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                        super.onHideCustomView();
                    }
                }
            });
            // jsBridge协议请求操作手机
            webView.registerHandler("darwin", new WVJBWebView.WVJBHandler<String, String>() {
                @Override
                public void handler(String data, WVJBWebView.WVJBResponseCallback<String> callback) {
                    // A single DefaultHandler is created on the first bridge call and reused for
                    // all later calls.
                    if (defaultHandler == null) {
                        defaultHandler = new DefaultHandler();
                    }
                    // Kept so the back key can answer the page through KeyBackHelper.
                    function = callback;
                    // The handler receives canFinish as it stands at the moment of the call.
                    defaultHandler.handler(ShowPageActivity.this, data, callback, canFinish);
                }
            });

            // The client is set before loadUrl so its callbacks also cover the first page load.
            webView.setWebViewClient(webViewClient);

            webView.loadUrl(dao.readKey(getString(R.string.show_page_url)));
        }
    }

    /**
     * 监听屏幕方向，更改状态栏样式
     * @param newConfig
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Portrait shows the status bar and landscape hides it, matching the orientations forced
        // when a video enters or leaves full screen. Any other orientation leaves the window flags
        // unchanged.
        switch (newConfig.orientation) {
            case Configuration.ORIENTATION_PORTRAIT:
                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
                break;
            case Configuration.ORIENTATION_LANDSCAPE:
                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN);
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
                break;
        }
    }


    private void showImage(String imageurl ) {
        // Decodes at ARGB_8888, applies the EXIF orientation and caches on disk but not in memory.
        // It shows the placeholder for an empty URI or a failed load, and subsamples by whole
        // powers of two.
        DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder();
        // 设置图片的解码类型
        builder.bitmapConfig(Bitmap.Config.ARGB_8888);
        // 考虑EXIF中的方向信息
        builder.considerExifParams(true);
        // 不缓存到内存
        builder.cacheInMemory(false);
        // 设置是否允许缓存到sd卡上
        builder.cacheOnDisk(true);
        // URI为空时显示的默认图片
        builder.showImageForEmptyUri(R.drawable.challenge_plachholder);
        // 加载失败时显示的默认图片
        builder.showImageOnFail(R.drawable.challenge_plachholder);
        builder.imageScaleType(ImageScaleType.IN_SAMPLE_INT);
        final DisplayImageOptions options = builder.build();

        Log.e("imageurl++++++", imageurl);
        // The dialog is shown when loading starts and dismissed on failure, completion or
        // cancellation, so each outcome closes it.
        final LoadingDialog progressDialog=new LoadingDialog(this);
        // 加载过程中显示进度对话框
        ImageLoader.getInstance().displayImage(imageurl,mShowPageImageView,options, new ImageLoadingListener() {
            @Override
            public void onLoadingStarted(String s, View view) {
                progressDialog.show();
            }

            @Override
            public void onLoadingFailed(String s, View view, FailReason failReason) {
                progressDialog.dismiss();
                // Built as a progress dialog and switched to the error type before it is shown.
                SweetAlertDialog alertDialog = new SweetAlertDialog(ShowPageActivity.this,SweetAlertDialog.PROGRESS_TYPE);
                alertDialog.setTitleText("加载失败");
                alertDialog.changeAlertType(SweetAlertDialog.ERROR_TYPE);
                alertDialog.show();
                // The failure may come without a cause, so the stack trace is logged only when one
                // exists.
                Throwable cause = failReason.getCause();
                if (cause != null) {
                    Log.e("图片加载失败=====>",cause.toString());
                    cause.printStackTrace();
                }
            }

            @Override
            public void onLoadingComplete(String s, View view, Bitmap bitmap) {
                progressDialog.dismiss();
            }

            @Override
            public void onLoadingCancelled(String s, View view) {
                progressDialog.dismiss();
            }
        });
    }

    /**
     * 初始化标题栏
     */
    private void initTitleBar() {
        // exif_bar "1" shows the title bar. Otherwise, when the toolbar extra is set, the bar is
        // hidden and the web view's height is adjusted; in all other cases the layout's visibility
        // stays.
        if(dao!=null&&!TextUtils.isEmpty(dao.readKey("exif_bar"))&& dao.readKey("exif_bar").equals("1")){

            titleBar.setVisibility(View.VISIBLE);
        }else{
            if(isRegisterReceiver){
                titleBar.setVisibility(View.GONE);
                AppUtils.adjustUnImmersiveHeight(webView);
            }
        }
        // 显示EXIF按钮
        if(!"pictureUrl".equals(dao.readKey("params_type"))){
            exifBtn.setVisibility(View.INVISIBLE);
        }else{
            String hasExif = dao.readKey("hasExif");
            if ("true".equals(hasExif)) {
                exifBtn.setVisibility(View.VISIBLE);
                exifBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent exifIntent = new Intent(ShowPageActivity.this,ExifActivity.class);
                        startActivity(exifIntent);
                    }
                });
            } else {
                exifBtn.setVisibility(View.INVISIBLE);
            }
        }

        // Clicks on the wider area beside the back button are forwarded to it. They rely on the
        // listener that setTitleBar installs a few lines later.
        leftSupport.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                backButton.callOnClick();
            }
        });

        // The title comes from the show_page_title key, and the same call makes the back button
        // finish the activity.
        setTitleBar(dao.readKey(getString(R.string.show_page_title)));
    }

    /**
     * 设置标题栏标题
     *
     * @param title
     */
    private void setTitleBar(String title) {
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        textView.setText(title);

        textView.setGravity(Gravity.CENTER);
    }

    public void onBackPressed() {
       // Finishes directly, with no web history. dispatchKeyEvent usually handles back before this
       // point.
       finish();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Start and end of the statistics page use the same page name, so each visit is counted
        // from resume to pause.
        StatService.onPageEnd(this, "独立画面");
    }

    @Override
    protected void onResume() {
        super.onResume();
        StatService.onPageStart(this, "独立画面");
    }

    /**
     * The IWJSActivity methods give the bridge handler access to this activity, its web view and
     * its sidebar. The menu and exit methods do nothing on this screen.
     */
    @Override
    public Activity getActivity() {
        return this;
    }

    @Override
    public WVJBWebView getWebview() {
        return webView;
    }

    @Override
    public void showMenu() {

    }

    @Override
    public void closeMenu() {

    }

    @Override
    public void onMenuSelected() {

    }

    @Override
    public ISidebar getSidebar() {
        return iSidebar;
    }

    @Override
    public void exit() {

    }

    @Override
    public void showBottomMenu(boolean isShow) {

    }

    /**
     * Any ACTION_CLOSE broadcast finishes the activity, whatever the intent carries.
     */
    public class ShopPageReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            ShowPageActivity.this.finish();
        }
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // KeyBackHelper is given MainActivity.instance when it exists, and this activity
        // otherwise.
        Activity activity = MainActivity.instance;
        if (activity == null) {
            activity = this;
        }
        // On back ACTION_DOWN, an open sidebar menu is closed first. Otherwise the activity
        // finishes when canFinish is true, or when the back target read from the page URL equals
        // SIGNGLE_PAGE. Every other event, including back ACTION_UP, goes to keyBackHelper.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            boolean isshown = iSidebar.getMenuState();
            if (isshown) {
                iSidebar.closeMenu();
                return true;
            } else {
                if (canFinish) {
                    finish();
                    return true;
                } else {
                    String backtarget = RouteBackUtils.retrieveBackurl(webView.getUrl());
                    if(!TextUtils.isEmpty(backtarget) && RouteBackUtils.SIGNGLE_PAGE.equals(backtarget)) {
                        finish();
                        return true;
                    }
                }
            }
        }

        return keyBackHelper.dispatchKeyEvent(activity, event, webView, function);
    }

    /**
     * Runs on the main thread, and only the "finish_page" target acts. It posts a ShowScene for
     * the timeline router name with false, then finishes.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(ShowScene msg) {
        if (msg.getTarget().equals("finish_page")) {
            isFinish = true;
            EventBus.getDefault().post(new ShowScene(TimelineFragment.getRouterName(),false));
            finish();
        }
    }
}
