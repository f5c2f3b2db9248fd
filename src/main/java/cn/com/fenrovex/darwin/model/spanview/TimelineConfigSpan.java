/*
 * A title row in a dialog that, when tapped, closes the dialog and opens the image crop screen,
 * passing the fields of param as intent extras. The type field of param sets both the title text
 * and whether the crop is marked as coming from the splash screen or as a challenge crop. The
 * response callback reaches ImageCropActivity through its static field rather than through the
 * intent.
 */
package cn.com.fenrovex.darwin.model.spanview;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;

import cn.com.fenrovex.darwin.activity.ImageCropActivity;
import cn.com.fenrovex.darwin.model.DialogView;

import org.json.JSONObject;

import wendu.webviewjavascriptbridge.WVJBWebView;

public class TimelineConfigSpan extends SpanTitleView {

    private Activity activity;
	private DialogInterface dialogView;
    private JSONObject param;
    private WVJBWebView.WVJBResponseCallback function;
    private boolean fromSplash;

	public TimelineConfigSpan(Activity activity, DialogView dialogView, JSONObject param, WVJBWebView.WVJBResponseCallback callback) {
		// The type check runs here and again for fromSplash, because the super call must come
		// before any field is assigned.
		super(activity, "splash".equals(param.optString("type")) ? "封面显示设定" : "影家首页显示设定");
        this.activity = activity;
		this.dialogView = dialogView;
        this.param = param;
        this.function = callback;
        this.fromSplash = "splash".equals(param.optString("type"));
		init();

	}

	private void init() {

		this.setPadding(0, 0, 0, 1);

        this.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
				dialogView.dismiss();
                Intent imageCropIntent = new Intent(activity,
                        ImageCropActivity.class);
                // Assigned just before startActivity; any later code that sets this static field
                // replaces the callback the crop screen will use.
                ImageCropActivity.function = function;
                imageCropIntent.putExtra("extra_imageurl", param.optString("imageUrl"));
                imageCropIntent.putExtra("extra_title", param.optString("title"));
                imageCropIntent.putExtra("extra_crop", param.optString("crop"));
                imageCropIntent.putExtra("extra_location", param.optString("location"));
                // The two flags move together: a splash type sends from=splash with challenge
                // false, and anything else sends normal with challenge true.
                imageCropIntent.putExtra("extra_from", fromSplash ? "splash" : "normal");
                imageCropIntent.putExtra("extra_is_challenge_crop", !fromSplash);
                activity.startActivity(imageCropIntent);

            }
        });

	}

}
