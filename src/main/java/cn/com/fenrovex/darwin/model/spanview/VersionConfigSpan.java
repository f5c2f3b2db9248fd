package cn.com.fenrovex.darwin.model.spanview;

import android.app.Activity;
import android.content.DialogInterface;
import android.view.View;

import org.json.JSONObject;

import wendu.webviewjavascriptbridge.WVJBWebView;

public class VersionConfigSpan extends SpanTitleView {

    private Activity activity;
	private DialogInterface dialogView;
    private WVJBWebView.WVJBResponseCallback function;
    private String key;

	public VersionConfigSpan(Activity activity, DialogInterface dialogView, String key, WVJBWebView.WVJBResponseCallback callback) {
		super(activity, "版权设定");
        this.activity = activity;
		this.dialogView = dialogView;
        this.function = callback;
        this.key = key;
		init();

	}

	private void init() {

		this.setPadding(0, 0, 0, 1);

        this.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {

				System.out.println("!!1camera click");

				try {
					JSONObject obj = new JSONObject();
					obj.put("key", key);
					obj.put("value", "");
					function.onResult(obj);
				} catch (Exception e) {
					// When building the object or the callback throws, the dialog is dismissed
					// here and then again after the catch.
					e.printStackTrace();
					dialogView.dismiss();
				}


				dialogView.dismiss();
            }
        });

	}

}
