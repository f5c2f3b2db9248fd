/*
 * Lets the user place the splash logo over a photo and returns the placement through a static
 * bridge callback. onCreate decodes the image from the intent, adds the logo and positions it from
 * a "dx=..&dy=.." location extra or from a default. onConfirm reads the position back in that same
 * format, adds the crop, photo id and photo URL extras, and passes the JSON to the callback.
 */
package cn.com.fenrovex.darwin.activity;

import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import cn.com.fenrovex.darwin.BaseActivity;
import cn.com.fenrovex.darwin.R;
import cn.com.fenrovex.darwin.jsbridge.runnable.RunnableNOSUpLoad;
import cn.com.fenrovex.darwin.widget.ImagePositionSetView;

import java.io.File;

import org.json.JSONObject;

import wendu.webviewjavascriptbridge.WVJBWebView;

public class LogoPositionSetActivity extends BaseActivity
{
    public static final String EXTRA_IMG_PATH = "imgPath";
    public static final String EXTRA_IMG_CROP = "imgCrop";
    public static final String EXTRA_PHOTO_ID = "photoId";
    public static final String EXTRA_PHOTO_URL = "photoUrl";
    public static final String EXTRA_LOCATION = "location";

    /**
     * Receives the JSON built in onConfirm; the caller assigns it before confirm is pressed, and
     * it is shared by every instance.
     */
    public static WVJBWebView.WVJBResponseCallback function;

    @InjectView(R.id.image_position_set)
    ImagePositionSetView imagePositionSetView;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_logo_position_set);
        ButterKnife.inject(this);

        String img = getIntent().getStringExtra(EXTRA_IMG_PATH);

        // Without an image path, the view gets no bitmap, overlay or position.
        if (!TextUtils.isEmpty(img))
        {
            imagePositionSetView.setBitmap(BitmapFactory.decodeFile(img));
            imagePositionSetView.setOverlayViewRes(R.drawable.splash_logo);

            int x = 0;
            int y = 0;

            if (getIntent() != null && !TextUtils.isEmpty(getIntent().getStringExtra(EXTRA_LOCATION)))
            {
                // Parses what onConfirm writes: "dx=120&dy=45" splits on "&", and dropping three
                // characters from each part gives x=120, y=45; any other part count leaves 0, 0.
                String[] parts = getIntent().getStringExtra(EXTRA_LOCATION).split("&");
                if (parts.length == 2)
                {
                    x = Integer.parseInt(parts[0].substring(3));
                    y = Integer.parseInt(parts[1].substring(3));
                }

            } else
            {
                // With no location extra, x is -1 and y is 140 dp in pixels, e.g. 280 at density
                // 2.
                x = -1;
                y = (int) (140 * getResources().getDisplayMetrics().density);
            }

            imagePositionSetView.setOverlayPosition(x, y);
        }

        // Default result, so back navigation and cancel report RESULT_CANCELED; onConfirm replaces
        // it.
        setResult(RESULT_CANCELED);
    }

    @OnClick(R.id.confirm)
    public void onConfirm()
    {
        ImagePositionSetView.OverlayImgPositionInfo info = imagePositionSetView.getOverlayPositionInfo();
        // The int casts truncate toward zero, e.g. 12.7 becomes 12.
        String location = String.format("dx=%s&dy=%s", (int) info.getX(), (int) info.getY());

        try
        {
            JSONObject jsonObject = new JSONObject();
            // A missing extra leaves its key out of the object, since put with a null value
            // removes the mapping.
            jsonObject.put("crop", getIntent().getStringExtra(EXTRA_IMG_CROP)); // 裁剪区域
            jsonObject.put("location", location); // 位置
            jsonObject.put("photoId", getIntent().getStringExtra(EXTRA_PHOTO_ID)); // 照片id
            jsonObject.put("photoUrl", getIntent().getStringExtra(EXTRA_PHOTO_URL)); // 照片url

            // Any exception while building or delivering the JSON, including a callback that was
            // never assigned, is only logged; the activity still finishes with RESULT_OK.
            function.onResult(jsonObject);
        } catch (Exception e)
        {
            Log.e("error", "", e);
        }

        setResult(RESULT_OK);
        finish();
    }

    int floatToInt(float v)
    {
        int x = 0;
        if (v > 0)
        {
            // Adds or subtracts 0.5 and truncates, rounding halves away from zero: 2.5 gives 3,
            // 2.4 gives 2, -2.5 gives -3.
            x = (int) ((v * 10 + 5) / 10);
        }

        else if (v < 0)
        {
            x = (int) ((v * 10 - 5) /10);
        }
        return x;
    }

    private void uploadFile(File file)
    {
        RunnableNOSUpLoad nosUpLoad = new RunnableNOSUpLoad(this, 200);
        nosUpLoad.setSavedFile(file);

        Thread thread = new Thread(nosUpLoad);
        thread.start();
    }

    @OnClick(R.id.cancel)
    public void onCancelClicked(View v)
    {
        // Keeps the RESULT_CANCELED set in onCreate and never calls the callback.
        finish();
    }
}
