/*
 * Shows a remote image in a crop view and returns the chosen area as a string of the form
 * crop=x_y_w_h. showImage loads the image with retries, rewrites its EXIF rotation and hands it to
 * the crop view. setCropArea then places the starting rectangle, taken from the crop extra or
 * centred by default, and shows the overlay or a guide dialog. On confirm, the rectangle is either
 * sent through the static callback or, in the splash flow, saved to a file and passed on to
 * LogoPositionSetActivity. Any instance can be closed by the ACTION_CLOSE broadcast.
 */
package cn.com.fenrovex.darwin.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;
import butterknife.OnClick;

import cn.com.fenrovex.darwin.BaseActivity;
import cn.com.fenrovex.darwin.R;
import cn.com.fenrovex.darwin.database.UserDAO;
import cn.com.fenrovex.darwin.widget.CropImageGuideDialog;
import cn.com.fenrovex.darwin.widget.SetLogoPositionGuideDialog;
import cn.pedant.SweetAlert.SweetAlertDialog;

import com.baidu.mobstat.StatService;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.socks.library.KLog;
import com.theartofdev.edmodo.cropper.CropImageView;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;

import org.json.JSONObject;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

import wendu.webviewjavascriptbridge.WVJBWebView;

/**
 * The URI-complete listener is used so that an asynchronous image load on KitKat and later ends in
 * setCropArea.
 */
public class ImageCropActivity extends BaseActivity implements CropImageView.OnSetImageUriCompleteListener {

    public static final String EXTRA_TITLE = "extra_title";
    public static final String EXTRA_LOCATION = "extra_location";
    public static final String EXTRA_IS_CHALLENGE_CROP = "extra_is_challenge_crop";
    public static final String EXTRA_IMAGEURL = "extra_imageurl";
    public static final String EXTRA_CROP = "extra_crop";
    /**
     * EXTRA_FROM equal to FROM_TYPE_SPLASH selects the splash flow, and any other value selects
     * the callback flow.
     */
    public static final String EXTRA_FROM = "extra_from";
    public static final String FROM_TYPE_SPLASH = "splash";
    public static final String FROM_TYPE_NORMAL = "normal";

    public static final String EXTRA_PHOTO_ID = "extra_photoId";
    public static final String EXTRA_IMG_ORI_URL = "extra_img_ori_url";

    public static final String EXTRA_SHOW_SKIP = "extra_show_skip";

    @InjectView(R.id.imagecrop_img)
    CropImageView cropImage;

    private boolean fromSplashConfig;
    private boolean showSkip;

    private String title;
    private String imageUrl;
    private String crop;
    /**
     * The parts of crop, kept as strings; only a result of exactly four parts is used, as left,
     * top, width and height.
     */
    private String[] crops;
    /**
     * Image size read from EXIF; imgOrientation stays 1 unless the width exceeds the height, which
     * sets it to 0. These values gate the density scaling on older SDKs.
     */
    private int imgOriWidth;
    private int imgOrientation = 1;
    private int imgOriHeight;
    private boolean isFromChallengeCrop;
    /**
     * Screen density used by dip2px and px2dip; the older-SDK branches can lower it to 2, and that
     * value remains for every later call.
     */
    private float desity;

    private UserDAO dao;
    /**
     * Guide mode: 3 shows the crop guide dialog, 2 shows the overlay at once, and any other value
     * leaves the overlay hidden.
     */
    private int flag;
    private SweetAlertDialog progressDialog;
    private Handler handler = new Handler();
    /**
     * Counts failed loads; loading is retried until this reaches try_times.
     */
    private int fail_times = 0;
    private int try_times = 3;

    /**
     * Must be set before confirm is pressed on the non-splash path, which reports the crop through
     * it; the splash path copies it to LogoPositionSetActivity.
     */
    public static WVJBWebView.WVJBResponseCallback function;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        dao = new UserDAO(this);
        isFromChallengeCrop = getIntent().getBooleanExtra(EXTRA_IS_CHALLENGE_CROP, false);

        setContentView(R.layout.activity_image_crop);
        // Must follow setContentView so the injector can find the crop view and the buttons;
        // cropImage is null until this runs.
        ButterKnife.inject(this);
        fromSplashConfig = FROM_TYPE_SPLASH.equals(getIntent().getStringExtra(EXTRA_FROM));
        showSkip = getIntent().getBooleanExtra(EXTRA_SHOW_SKIP, true);

        DisplayMetrics mDisplayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(mDisplayMetrics);
        desity = this.getResources().getDisplayMetrics().density;

        imageUrl = getIntent().getStringExtra(EXTRA_IMAGEURL);
        title = getIntent().getStringExtra(EXTRA_TITLE);
        crop = getIntent().getStringExtra(EXTRA_CROP);
        // A missing key defaults to 2; a stored value must parse as an integer, or onCreate throws
        // NumberFormatException.
        flag = Integer.valueOf(dao.readKey("itemsLength") == null ? "2" : dao.readKey("itemsLength"));
        KLog.i("imagecrop", "location url:" + imageUrl);
        TextView titleTv = (TextView) findViewById(R.id.title);
        titleTv.setText(title);
        // Shown by showImage on the first load attempt, then switched to a success state by
        // setCropArea or an error state by the failure handler.
        progressDialog = new SweetAlertDialog(this, SweetAlertDialog.PROGRESS_TYPE);
        progressDialog.setTitleText("正在加载");

        cropImage.setOnSetImageUriCompleteListener(this);
        // Kept hidden until setCropArea has placed the rectangle and any guide dialog has been
        // closed.
        cropImage.setShowCropOverlay(false);
        if (!isFromChallengeCrop) {
            cropImage.setAspectRatio(9, 16);
        } else {
            cropImage.setAspectRatio(1, 1);
        }
        // The ratio stays free until setCropArea, which fixes it for the non-challenge case only
        // after the rectangle is placed.
        cropImage.setFixedAspectRatio(false);
        showImage(imageUrl);
        // Registered here and unregistered in onDestroy, so closeActivity reaches every instance
        // in between.
        registerReceiver(finishRecevier, new IntentFilter(ACTION_CLOSE));
    }

    @Override
    protected void onDestroy() {
        unregisterReceiver(finishRecevier);
        super.onDestroy();
    }

    @OnClick(R.id.imagecrop_confirm)
    public void onConfirmClicked(View view) {
        // Without an image URL there is nothing to crop, so confirm just closes the activity.
        if (TextUtils.isEmpty(imageUrl)) {
            finish();
        } else {
            // A null crop skips both result paths, and the activity finishes with no result.
            final Bitmap result = cropImage.getCroppedImage();
            if (result != null) {
                int cropWidth = result.getWidth();
                int cropHeight = result.getHeight();
                // The first pair of crop points is used as the top-left origin of the crop.
                float[] points = cropImage.getCropPoints();
                int x = (int) points[0];
                int y = (int) points[1];
                // Below SDK 18, with density 3 or more, portrait images taller than 4000 px are
                // scaled with density forced to 2. Below SDK 19, portrait images over 2000 px are
                // scaled by the current density. Example: at density 2, x 150 becomes 300.
                // setCropArea divides the same way when it reads the crop back.
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2 && desity >= 3 && imgOrientation == 1) {
                    if (imgOriHeight > 4000) {
                        desity = 2;
                        cropWidth = dip2px(cropWidth);
                        cropHeight = dip2px(cropHeight);
                        x = dip2px(x);
                        y = dip2px(y);
                    }
                } else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT && imgOrientation == 1 && imgOriHeight > 2000) {
                    cropWidth = dip2px(cropWidth);
                    cropHeight = dip2px(cropHeight);
                    x = dip2px(x);
                    y = dip2px(y);
                }

                if (fromSplashConfig) {
                    // Example: x 100, y 289, width 800, height 1422 gives crop=100_289_800_1422,
                    // the form setCropArea parses back into a rectangle.
                    final String crop = String.format("crop=%s_%s_%s_%s", x, y, cropWidth, cropHeight);

                    final SweetAlertDialog dialog = new SweetAlertDialog(this, SweetAlertDialog.PROGRESS_TYPE);
                    dialog.setCancelable(false);
                    dialog.setTitleText("正在加载");
                    dialog.show();

                    // Compression runs on the io scheduler and the result is handled on the main
                    // thread. On error the dialog is only dismissed, so the activity stays open.
                    Observable.create(new Observable.OnSubscribe<File>() {
                        @Override
                        public void call(Subscriber<? super File> subscriber) {
                            try {
                                // The file name is fixed inside the cache directory, so each
                                // confirm overwrites the previous file.
                                File file = new File(getCacheDir(), "cropResult.jpg");
                                FileOutputStream fos = new FileOutputStream(file);
                                try {
                                    result.compress(Bitmap.CompressFormat.JPEG, 100, fos);
                                } finally {
                                    fos.close();
                                }
                                subscriber.onNext(file);
                                subscriber.onCompleted();
                            } catch (Exception e) {
                                subscriber.onError(e);
                            }
                        }
                    }).subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(new Subscriber<File>() {
                                @Override
                                public void onCompleted() {
                                    if (dialog != null && dialog.isShowing()) {
                                        dialog.dismiss();
                                    }
                                }

                                @Override
                                public void onError(Throwable e) {
                                    if (dialog != null && dialog.isShowing()) {
                                        dialog.dismiss();
                                    }
                                }

                                @Override
                                public void onNext(File file) {
                                    Intent intent = new Intent(ImageCropActivity.this, LogoPositionSetActivity.class);
                                    // Copies the static callback into LogoPositionSetActivity's
                                    // static field before that screen starts.
                                    LogoPositionSetActivity.function = ImageCropActivity.function;
                                    intent.putExtra("imgPath", file.getAbsolutePath());
                                    intent.putExtra("imgCrop", crop);
                                    intent.putExtra("photoUrl", getIntent().getStringExtra(EXTRA_IMG_ORI_URL));
                                    intent.putExtra("photoId", getIntent().getStringExtra(EXTRA_PHOTO_ID));
                                    intent.putExtra("location", getIntent().getStringExtra(EXTRA_LOCATION));
                                    // Request code 1 is matched in onActivityResult.
                                    ImageCropActivity.this.startActivityForResult(intent, 1);
                                }
                            });
                    // Skips the finish below; the activity stays until the logo screen returns
                    // RESULT_OK or the close broadcast arrives.
                    return;
                } else {
                    JSONObject jsonObject = new JSONObject();
                    try {
                        jsonObject.put("key", "timelineConfig");
                        jsonObject.put("value", String.format("crop=%s_%s_%s_%s", x, y, cropWidth, cropHeight));
                        // Any exception while building or delivering the result is only logged,
                        // and the activity still finishes below.
                        function.onResult(jsonObject);
                    } catch (Exception e) {
                        Log.e("error", "", e);
                    }
                }
            }

            finish();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK from the logo screen closes this one and passes RESULT_OK on; any other
        // result leaves the user on the crop screen.
        if (requestCode == 1) {
            if (resultCode == RESULT_OK) {
                setResult(RESULT_OK);
                finish();
            }
        }
    }

    /**
     * Shows the crop guide and reveals the overlay only when the guide is dismissed.
     */
    private void showGuideDialog() {
        CropImageGuideDialog cropImageGuideDialog = new CropImageGuideDialog(this);
        cropImageGuideDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                cropImage.setShowCropOverlay(true);
            }
        });
        cropImageGuideDialog.show();
    }

    private static final String ACTION_CLOSE = "cn.com.fenrovex.darwin.activity.ImageCropActivity.ACTION_CLOSE";

    public static void closeActivity(Context context) {
        context.sendBroadcast(new Intent(ACTION_CLOSE));
    }

    private BroadcastReceiver finishRecevier = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            finish();
        }
    };

    @OnClick(R.id.imagecrop_cancel)
    public void onCancelClicked(View view) {
        finish();
    }

    private void showImage(String imageurl) {
        // An empty URL does nothing, so the progress dialog is never shown and the overlay stays
        // hidden.
        if (!TextUtils.isEmpty(imageurl)) {
            // The disk cache is required, because onLoadingComplete reads EXIF from the cached
            // file and may write the bitmap back to it. IN_SAMPLE_INT can decode a smaller bitmap
            // than the file.
            final DisplayImageOptions options = new DisplayImageOptions.Builder()
                    .bitmapConfig(Bitmap.Config.ARGB_8888)
                    .considerExifParams(true)
                    .cacheInMemory(false)
                    .cacheOnDisk(true)
                    .showImageForEmptyUri(R.drawable.challenge_plachholder)
                    .showImageOnFail(R.drawable.challenge_plachholder)
                    .imageScaleType(ImageScaleType.IN_SAMPLE_INT)
                    .build();

            ImageLoader.getInstance().loadImage(imageurl, options, new ImageLoadingListener() {

                @Override
                public void onLoadingStarted(String s, View view) {
                    // Each retry passes through onLoadingStarted again; the dialog is shown only
                    // on the first attempt.
                    if (fail_times == 0)
                        progressDialog.show();
                }

                @Override
                public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                    fail_times++;
                    // Earlier failures call showImage again with the same URI, so with try_times
                    // at 3 there are at most three attempts. The last failure shows the error
                    // state for 3 seconds.
                    if (fail_times == try_times) {
                        progressDialog.setTitleText("加载失败");
                        progressDialog.changeAlertType(SweetAlertDialog.ERROR_TYPE);
                        progressDialog.show();
                        Log.e("图片加载失败=====>", "", failReason.getCause());
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                progressDialog.dismiss();
                            }
                        }, 3000);
                    } else {
                        showImage(imageUri);
                    }
                }

                @Override
                public void onLoadingComplete(String imageUri, View view, Bitmap bitmap) {
                    // The cached copy of the image is the source of the EXIF data.
                    File image = ImageLoader.getInstance().getDiskCache().get(imageUri);
                    int rotate = 0;
                    try {
                        ExifInterface exif = new ExifInterface(image.getPath());
                        String exifRotation = exif.getAttribute(ExifInterface.TAG_ORIENTATION);
                        // If the orientation or size tags are missing or not numbers, the parse
                        // throws, the remaining steps are skipped and rotate stays 0.
                        int orientation = Integer.valueOf(exifRotation);
                        imgOriWidth = Integer.parseInt(exif.getAttribute("ImageWidth"));
                        imgOriHeight = Integer.parseInt(exif.getAttribute("ImageLength"));
                        // Only a landscape image sets imgOrientation to 0; portrait and square
                        // images stay at 1.
                        if (imgOriWidth > imgOriHeight) imgOrientation = 0;
                        switch (orientation) {
                            case ExifInterface.ORIENTATION_ROTATE_90:
                                rotate = 90;
                                break;
                            case ExifInterface.ORIENTATION_ROTATE_180:
                                rotate = 180;
                                break;
                            case ExifInterface.ORIENTATION_ROTATE_270:
                                rotate = 270;
                                break;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // The loader has already applied the EXIF rotation. The bitmap is written over
                    // the cached file, so the Uri path below shows it upright.
                    if (rotate == 90 || rotate == 180 || rotate == 270) {
                        Matrix matrix = new Matrix();
                        matrix.postRotate(rotate);
                        try {
                            if (!options.isConsiderExifParams())
                                bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
                        } catch (Exception e) {
                            Log.e("Bitmap.createBitmap", e.getMessage());
                        }
                        image = saveImage(bitmap, image.getPath());
                    }
                    // Below KitKat the bitmap is set directly and setCropArea runs at once. On
                    // later versions the file URI loads asynchronously and onSetImageUriComplete
                    // calls setCropArea.
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
                        cropImage.setImageBitmap(bitmap);
                        setCropArea(cropImage);
                    } else {
                        cropImage.setImageUriAsync(Uri.fromFile(image));
                    }
                }

                @Override
                public void onLoadingCancelled(String s, View view) {
                }
            });
        }
    }

    /**
     * Overwrites the file at url with a quality-100 JPEG of bmp. Write errors are only printed,
     * and the caller receives the same File whether or not it was written.
     */
    private File saveImage(Bitmap bmp, String url) {
        File file = new File(url);
        try {
            FileOutputStream fos = new FileOutputStream(file);
            bmp.compress(Bitmap.CompressFormat.JPEG, 100, fos);
            fos.flush();
            fos.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return file;
    }

    @Override
    public void onSetImageUriComplete(CropImageView view, Uri uri, Exception e) {
        setCropArea(view);
    }

    /**
     * Sets the starting crop rectangle in full-image pixels, marks loading as done and, after 1.5
     * s, shows a guide or the overlay. It reads the crop view's private mBitmap and
     * mLoadedSampleSize by reflection. If either read fails, the exception is printed and none of
     * this happens, so the progress dialog stays open.
     */
    private void setCropArea(CropImageView view) {
        try {
            Field field = view.getClass().getDeclaredField("mBitmap");
            field.setAccessible(true);
            Bitmap bmp = (Bitmap) field.get(view);

            Field sampleSizeField = view.getClass().getDeclaredField("mLoadedSampleSize");
            sampleSizeField.setAccessible(true);
            int sampleSize = Integer.parseInt(String.valueOf(sampleSizeField.get(view)));
            if (bmp != null) {
                int bmpWidth = bmp.getWidth();
                int bmpHeight = bmp.getHeight();
                // Multiplying by the sample size gives the size of the full image. Example: a
                // 500x1000 bitmap loaded at sample size 2 counts as 1000x2000.
                bmpWidth = bmpWidth * sampleSize;
                bmpHeight = bmpHeight * sampleSize;
                float heightRatio = (float) bmpHeight / bmpWidth;
                int width = bmpWidth;
                int height = bmpHeight;
                float cropRatio = 0.8f;
                // A challenge crop is a full-size square on the shorter side; 1000x2000 gives
                // 1000x1000.
                if (isFromChallengeCrop) {
                    cropRatio = 1f;
                    if (bmpWidth < bmpHeight) {
                        width = (int) (width * cropRatio);
                        height = width;
                    } else {
                        height = (int) (height * cropRatio);
                        width = height;
                    }
                } else {
                    // For portrait or square images, width is 80% and height is 16/9 of it, so
                    // 1000x2000 gives 800x1422. For landscape, height is 80% and width is
                    // height/16*9 in integer steps, so 2000x1000 gives 800 high and 450 wide.
                    if (heightRatio >= 1) {
                        width = (int) (width * cropRatio);
                        height = width * 16 / 9;
                    } else {
                        height = (int) (height * cropRatio);
                        width = height / 16 * 9;
                    }
                }
                // Accepts crop=x_y_w_h or a crop,x_..,y_..,w_..,h_.. form. For example,
                // crop,x_10,y_20,w_300,h_400 is reduced to 10,20,300,400 before splitting. A
                // string containing null leaves the centred default in place.
                if (crop != null && !"".equals(crop) && !crop.contains("null")) {
                    if (crop.contains("crop=")) {
                        crop = crop.replaceAll("crop=", "");
                        crops = crop.split("_");
                    } else {
                        crop = crop.replaceAll("crop,", "").replaceAll("x_", "").replaceAll("y_", "").replaceAll("w_", "").replaceAll("h_", "");
                        crops = crop.split(",");
                    }

                    // Reverses the scaling done in onConfirmClicked. Once the first branch lowers
                    // density to 2, the later parts fall into the second branch on the same old
                    // SDK and are still divided by 2, so all four parts are converted.
                    for (int i = 0; i < crops.length; i++) {
                        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR2 && imgOrientation == 1 && desity >= 3) {
                            if (imgOriHeight > 4000) {
                                desity = 2;
                                crops[i] = String.valueOf(px2dip(Float.valueOf(crops[i])));
                            }
                        } else if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT && imgOrientation == 1 && imgOriHeight > 2000) {
                            crops[i] = String.valueOf(px2dip(Float.valueOf(crops[i])));
                        }
                    }
                }
                Rect rect = new Rect();
                // The four parts are rounded; 10,20,300,400 gives the rectangle 10,20 to 310,420.
                // Otherwise the box is centred: a 1000x2000 image with an 800x1422 box gives
                // 100,289 to 900,1711.
                if (crops != null && crops.length == 4) {
                    rect.left = (int) (Float.valueOf(crops[0]) + 0.5f);
                    rect.top = (int) (Float.valueOf(crops[1]) + 0.5f);
                    rect.right = (int) (Float.valueOf(crops[2]) + 0.5f) + (int) (Float.valueOf(crops[0]) + 0.5f);
                    rect.bottom = (int) (Float.valueOf(crops[3]) + 0.5f) + (int) (Float.valueOf(crops[1]) + 0.5f);
                } else {
                    rect.left = (bmpWidth - width) / 2;
                    rect.right = rect.left + width;
                    rect.top = (bmpHeight - height) / 2;
                    rect.bottom = rect.top + height;
                }

                view.resetCropRect();
                // For the non-challenge case, 9:16 is fixed from here on, so user resizing keeps
                // that shape; challenge crops stay free.
                if (!isFromChallengeCrop) {
                    cropImage.setFixedAspectRatio(true);
                }
                view.setCropRect(rect);

                progressDialog.setTitleText("加载成功");
                progressDialog.changeAlertType(SweetAlertDialog.SUCCESS_TYPE);

                // After 1.5 s the success dialog closes, and nothing more appears if the activity
                // is finishing. Splash mode shows the logo position guide; otherwise flag selects
                // the crop guide, the overlay, or neither.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        progressDialog.dismiss();
                        if (isFinishing()) {
                            return;
                        }
                        if (fromSplashConfig) {
                            showPositionSetGuideDialog();
                        } else {
                            if (flag == 3) {
                                showGuideDialog();
                            } else if (flag == 2) {
                                cropImage.setShowCropOverlay(true);
                            }
                        }
                    }
                }, 1500);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Skip closes the activity, and dismissing the guide reveals the overlay. The dialog is shown
     * only while the activity is neither destroyed nor finishing.
     */
    private void showPositionSetGuideDialog() {
        SetLogoPositionGuideDialog guideDialog = new SetLogoPositionGuideDialog(this, showSkip);
        guideDialog.setOnSkipListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        guideDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                cropImage.setShowCropOverlay(true);
            }
        });
        if (!isDestroyed() && !isFinishing())
            guideDialog.show();
    }

    /**
     * Rounds to the nearest pixel: 100 at density 3 gives 300.5, cast to 300.
     */
    private int dip2px(float dipValue) {
        return (int) (dipValue * desity + 0.5f);
    }

    /**
     * Inverse of dip2px with the same rounding: 301 at density 2 gives 150.5 + 0.5, cast to 151.
     */
    private int px2dip(float pxValue) {
        return (int) (pxValue / desity + 0.5f);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Page end here and page start in onResume are reported in pairs under the same page name.
        StatService.onPageEnd(this, "截图页面");
    }

    @Override
    protected void onResume() {
        super.onResume();
        StatService.onPageStart(this, "截图页面");
    }
}
