/*
 * Shows shooting information for a photo in a JavaScript-bridge web view whose address is read
 * from the key store under exifUrl. onCreate binds views, pushes the stored key_allowBack value
 * onto ListenToBackStack, sets up the web view and the title bar, and marks exif_bar as 1. Leaving
 * via the back arrow or the system back key resets exif_bar to 0. onDestroy pops the stack and
 * writes the value back under key_allowBack. Messages the page sends to the darwin handler are
 * passed to a shared DefaultHandler.
 */
package cn.com.fenrovex.darwin;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import cn.com.fenrovex.darwin.database.UserDAO;
import cn.com.fenrovex.darwin.model.stack.ListenToBackStack;
import cn.com.fenrovex.darwin.wbjs.DefaultHandler;

import com.tencent.smtt.export.external.interfaces.JsResult;
import com.tencent.smtt.export.external.interfaces.SslError;
import com.tencent.smtt.export.external.interfaces.SslErrorHandler;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

import wendu.webviewjavascriptbridge.WVJBWebView;

public class ExifActivity extends BaseActivity {

    private DefaultHandler defaultHandler;
    private UserDAO dao;

    @InjectView(R.id.main_title_bar_button_only)
    ImageView backButton;
    @InjectView(R.id.main_button_only_left_support)
    FrameLayout leftSupport;
    @InjectView(R.id.main_title_bar_text_only)
    TextView textView;
    @InjectView(R.id.exif_web_view)
    WVJBWebView webView;

    @InjectView(R.id.title_bar_left_only)
    FrameLayout titleBar;

    private String exifUrl = null;


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_exif);

        ButterKnife.inject(this);

        dao = new UserDAO(this);
        String backStatus = dao.readKey("key_allowBack");
        // Saves the previous back setting so that onDestroy can restore it by popping; each
        // instance pushes once here and pops once there.
        ListenToBackStack.getInstance().put(backStatus);
        initData();
        initTitleBar();

        // Written after setup to mark this screen as showing; both back paths set it to 0 again.
        dao.saveKey("exif_bar","1");
    }

    @Override
    protected void onDestroy() {
        // Restores the value pushed in onCreate before the base class tears down.
        dao.saveKey("key_allowBack",ListenToBackStack.getInstance().pop());
        super.onDestroy();
    }

    @SuppressWarnings({ "deprecation", "unused" })
    private void initData(){

        WebSettings webSettings = webView.getSettings();
        webSettings.setDomStorageEnabled(true);
        webSettings.setAppCacheEnabled(true);
        // File URLs may not read other file URLs or content from any origin, while general file
        // access stays on; form data and passwords are not saved.
        webSettings.setAllowFileAccessFromFileURLs(false);
        webSettings.setAllowFileAccess(true);
        webSettings.setAllowUniversalAccessFromFileURLs(false);
        webSettings.setSaveFormData(false);//保存表单
        webSettings.setSavePassword(false);//保存密码
        webSettings.setDatabaseEnabled(true);
        webSettings.setJavaScriptEnabled(true);
        webSettings.setSupportZoom(true);
        webSettings.setUseWideViewPort(true);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onReceivedSslError(WebView webView, SslErrorHandler sslErrorHandler, SslError sslError) {
                super.onReceivedSslError(webView, sslErrorHandler, sslError);
                // Any certificate error cancels the load instead of proceeding.
                sslErrorHandler.cancel();
            }
        });
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onJsAlert(WebView webView, String url, String message, JsResult jsResult) {
                return super.onJsAlert(webView, url, message, jsResult);
            }
        });

        // Handles calls the page makes to the darwin bridge handler; the DefaultHandler singleton
        // is initialised on first use and cached in the field, then it receives this activity
        // along with the data and the reply callback.
        webView.registerHandler("darwin", new WVJBWebView.WVJBHandler<String, String>() {
            @Override
            public void handler(String data, WVJBWebView.WVJBResponseCallback<String> jsCallback) {
                if (defaultHandler == null) {
                    DefaultHandler.initInstance();
                    defaultHandler = DefaultHandler.getInstance();
                }
                defaultHandler.handler(ExifActivity.this,data, jsCallback);
            }
        });


        exifUrl = dao.readKey("exifUrl");
        // With no stored address, nothing is loaded and only the null value is logged.
        if (exifUrl != null){
            webView.loadUrl(exifUrl);
            Log.e("ExifActivity",exifUrl+"");
        }else {
            Log.e("ExifActivity",exifUrl+"");
        }


    }

    private void initTitleBar(){

        // Taps on the wider left area act like a tap on the back arrow.
        leftSupport.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                backButton.callOnClick();
            }
        });

        DisplayMetrics metric = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metric);

        setTitleBar("拍摄信息");
    }

    private void setTitleBar(String title){

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // finish only schedules the close, so the key write on the next line still runs.
                finish();
                dao.saveKey("exif_bar","0");
            }
        });

        textView.setText(title);
        textView.setGravity(Gravity.CENTER);

    }

    @Override
    public void onBackPressed() {
        // The default handling finishes the activity; exif_bar is then reset the same way the back
        // arrow resets it.
        super.onBackPressed();
        dao.saveKey("exif_bar","0");
    }


}
