/*
 * Shows shooting information in a WVJBWebView below a title bar that has only a back control.
 * onCreate pushes the current key_allowBack value onto ListenToBackStack, and onDestroy pops it
 * back into UserDAO, so the screen beneath gets its value back after this page closes. The page
 * address comes from the Intent extra exifUrl, and "darwin" bridge messages go to the shared
 * DefaultHandler instance. The exif_bar key in UserDAO is set to 1 once the bridge is in use and
 * back to 0 when the page closes.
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

public class ChatExifActivity extends BaseActivity {

    @InjectView(R.id.exif_web_view)
    WVJBWebView webView;
    @InjectView(R.id.main_title_bar_button_only)
    ImageView backButton;
    @InjectView(R.id.main_button_only_left_support)
    FrameLayout leftSupport;
    @InjectView(R.id.main_title_bar_text_only)
    TextView textView;
    @InjectView(R.id.title_bar_left_only)
    FrameLayout titleBar;

    private UserDAO dao;
    /**
     * Read from the Intent in initData; when it is absent nothing is loaded and the null is only
     * logged.
     */
    private String exifUrl = null;

    private DefaultHandler defaultHandler;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        setContentView(R.layout.activity_exif);
        ButterKnife.inject(this);
        dao = new UserDAO(this);
        // Pushed here and popped in onDestroy, so each instance makes exactly one push and one
        // pop.
        String status= dao.readKey("key_allowBack");
        ListenToBackStack.getInstance().put(status);
        initData();

        initTitleBar();
    }

    @Override
    protected void onDestroy() {
        // exif_bar is reset and the saved back value is restored, both before super.onDestroy.
        dao.saveKey("exif_bar", "0");
        dao.saveKey("key_allowBack",ListenToBackStack.getInstance().pop());
        super.onDestroy();
    }

    private void initData() {
        WebSettings webSettings = webView.getSettings();
        webSettings.setDomStorageEnabled(true);
        webSettings.setAppCacheEnabled(true);
        webSettings.setAllowFileAccessFromFileURLs(false);
        webSettings.setAllowFileAccess(true);
        webSettings.setAllowUniversalAccessFromFileURLs(false);
        webSettings.setSaveFormData(false);
        webSettings.setSavePassword(false);
        webSettings.setDatabaseEnabled(true);
        webSettings.setJavaScriptEnabled(true);
        webSettings.setSupportZoom(true);
        webSettings.setUseWideViewPort(true);

        // Any SSL certificate error cancels the load, so a page with an invalid certificate is not
        // shown.
        webView.setWebViewClient(new WebViewClient(){
            @Override
            public void onReceivedSslError(WebView wv, SslErrorHandler sslErrorHandler, SslError sslError) {
                super.onReceivedSslError(wv, sslErrorHandler, sslError);
                sslErrorHandler.cancel();// SSL 证书认证出错时停止载入网页内容
            }
        });

        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onJsAlert(WebView webView, String url, String message, JsResult jsResult) {
                return super.onJsAlert(webView, url, message, jsResult);
            }
        });

        //平台接口注册
        webView.registerHandler("darwin", new WVJBWebView.WVJBHandler<String, String>() {
            @Override
            public void handler(String data, WVJBWebView.WVJBResponseCallback<String> callback) {
                // The first message sets exif_bar to 1 and fetches the shared handler after
                // initInstance; later messages reuse the cached field.
                if (defaultHandler == null)
                {
                    dao.saveKey("exif_bar", "1");
                    DefaultHandler.initInstance();
                    defaultHandler = DefaultHandler.getInstance();
                }
                defaultHandler.handler(ChatExifActivity.this, data, callback);
            }
        });
        // 获取传递过来的URL并加载


        exifUrl = getIntent().getStringExtra("exifUrl");
        if (exifUrl != null) {
            webView.loadUrl(exifUrl);
            Log.e("ExifActivity",exifUrl);
        }
        else
            Log.e("ExifActivity",exifUrl+"   IS   null");
    }

    private void initTitleBar()
    {
        // set listener to close the title bar through the back icon
        leftSupport.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                // A click on the wider left area resets exif_bar and then fires backButton's
                // listener, which setTitleBar sets to finish the activity.
                dao.saveKey("exif_bar", "0");
                backButton.callOnClick();
            }
        });
        // 获取屏幕显示参数
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);

        // Installs the finish listener on backButton that the leftSupport click depends on.
        setTitleBar("拍摄信息");
    }

    private void setTitleBar(String title)
    {
        // set listener to close the page through the back icon
        backButton.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View v)
            {
                finish();
            }
        });

        textView.setText(title);

        textView.setGravity(Gravity.CENTER);
    }
}
