/*
 * Shows a static maintenance page in a bridge WebView. onCreate binds the view, sets a plain
 * WebViewClient, and then loads one of two page addresses depending on PhotoUrlFormatUtil.isAli
 * for this context.
 */
package cn.com.fenrovex.darwin.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;

import butterknife.ButterKnife;
import butterknife.InjectView;

import cn.com.fenrovex.darwin.BaseActivity;
import cn.com.fenrovex.darwin.R;
import cn.com.fenrovex.darwin.utils.PhotoUrlFormatUtil;

import com.tencent.smtt.sdk.WebViewClient;

import wendu.webviewjavascriptbridge.WVJBWebView;

public class MaintanceActivity extends BaseActivity
{
    @InjectView(R.id.webview)
    WVJBWebView webview;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_maintance);
        ButterKnife.inject(this);

        webview.setWebViewClient(new WebViewClient());
        // The HTTPS address is used only when isAli returns true; otherwise the plain-HTTP address
        // loads.
        if (PhotoUrlFormatUtil.isAli(this))
        {
            webview.loadUrl("https://maintenance.example/statichtml/index_maintenance.html");
        }
        else
        {
            webview.loadUrl("http://maintenance-mirror.example/statichtml/index_maintenance.html");
        }
    }

}
