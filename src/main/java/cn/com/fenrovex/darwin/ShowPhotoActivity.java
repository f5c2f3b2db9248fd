/*
 * Full-screen viewer for one image whose URL, title and EXIF availability are read from UserDAO
 * keys. onCreate binds the views, sets up the title bar and starts a Universal Image Loader
 * request into a pinch-zoom view. A loading dialog covers the request, and imageDisplaySuccess
 * decides whether dismissing that dialog closes the screen. After a successful load, the zoom
 * limit is derived from the bitmap size against the screen size, and landscape orientation hides
 * the title bar.
 */
package cn.com.fenrovex.darwin;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import cn.com.fenrovex.darwin.database.UserDAO;
import cn.com.fenrovex.darwin.myimageview.PinchImageView;
import cn.com.fenrovex.darwin.ui.widget.LoadingDialog;
import cn.pedant.SweetAlert.SweetAlertDialog;

import com.baidu.mobstat.StatService;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

public class ShowPhotoActivity extends BaseActivity {

    private ShowPhotoActivity activity = this;
    private Handler handler = new Handler();

    @InjectView(R.id.show_page_imageview)
    PinchImageView mShowPageImageView;
    @InjectView(R.id.exif_title_bar_button_only)
    ImageView backButton;
    @InjectView(R.id.exif_title_bar_text_only)
    TextView textView;
    @InjectView(R.id.exif_button_only)
    ImageView exifBtn;

    @InjectView(R.id.exif_button_only_left_support)
    FrameLayout leftSupport;
    @InjectView(R.id.title_bar_exif)
    FrameLayout titleBar;

    /**
     * 图片是否成功加载
     */
    private boolean imageDisplaySuccess;

    private String imgUrl;
    /**
     * Key-value store that supplies the image URL, title, params_type and hasExif. It is created
     * first in onCreate because both init methods read it.
     */
    private UserDAO dao;

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Hides the title bar in landscape and shows it otherwise, then resets the image view's
        // zoom and position for the new size.
        setTitlebarByOritation(newConfig.orientation);
        mShowPageImageView.reset();
    }

    private void setTitlebarByOritation(int orientation) {
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            titleBar.setVisibility(View.GONE);
        } else {
            titleBar.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        dao = new UserDAO(this);

        setContentView(R.layout.activity_show_photo);
        // Must run before initTitleBar and initViews, since both dereference the injected view
        // fields.
        ButterKnife.inject(this);
        initTitleBar();
        initViews();

    }

    private void initViews() {
        mShowPageImageView.setVisibility(View.VISIBLE);
        imgUrl = dao.readKey(getString(R.string.show_page_url));
        // Placeholder limit used until onLoadingComplete replaces it with a value computed from
        // the decoded bitmap.
        mShowPageImageView.setMaxScale(2f);
        mShowPageImageView.setInnerMatrixDector(new PinchImageView.InnerMatrixDector() {
            @Override
            public boolean dector(Matrix innerMatrix, PinchImageView view, Drawable imageDrawable) {
                boolean isMatrixChanged = false;
                // Centres the image only when it is smaller than the view in both dimensions. For
                // example, a 1080x1920 view and a 400x600 drawable give an integer-divided shift
                // of (340, 660). Otherwise the matrix is left untouched and false is returned.
                if (view.getWidth() > imageDrawable.getIntrinsicWidth() && view.getHeight() > imageDrawable.getIntrinsicHeight()) {
                    innerMatrix.postTranslate((view.getWidth() - imageDrawable.getIntrinsicWidth()) / 2, (view.getHeight() - imageDrawable.getIntrinsicHeight()) / 2);
                    isMatrixChanged = true;
                }
                return isMatrixChanged;
            }
        });
        showImage(imgUrl);
    }

    /**
     * 根据显示的尺寸屏幕的尺寸计算出图片的最大可缩放比例
     */
    private float calculateMaxScale(int bmWidth, int bmHeight) {
        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        int screenWidth = displayMetrics.widthPixels;
        int screenHeight = displayMetrics.heightPixels;
        float maxScale;
        // An image that fits the screen keeps a limit of 1. Otherwise the limit is the larger
        // overflow ratio: a 4000x3000 bitmap on a 1080x1920 screen gives max(3.70, 1.56) = 3.70,
        // so the image can zoom up to its pixel size along the wider axis.
        if (bmWidth <= screenWidth && bmHeight <= screenHeight) {
            maxScale = 1f;
        } else {
            maxScale = Math.max((float) bmWidth / screenWidth, (float) bmHeight / screenHeight);
        }
        return maxScale;
    }


    private void showImage(String imageurl) {

        // 设置图片加载/解码过程中错误时候显示的图片
        DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder();
        // RGB_565 uses 16 bits per pixel with no alpha, which halves memory against ARGB_8888.
        // Both caches let a reopened screen skip the network, and an empty URI or a failed load
        // shows the placeholder drawable.
        builder.bitmapConfig(Bitmap.Config.RGB_565);
        builder.considerExifParams(true);
        builder.cacheInMemory(true);
        builder.cacheOnDisk(true);
        builder.showImageForEmptyUri(R.drawable.challenge_plachholder);
        builder.showImageOnFail(R.drawable.challenge_plachholder);
        builder.imageScaleType(ImageScaleType.IN_SAMPLE_INT);
        DisplayImageOptions defaultOptions = builder.build();

        // Touching the dialog or pressing back dismisses it. If the image has not loaded yet, the
        // dismiss listener then closes the activity.
        final LoadingDialog progressDialog = new LoadingDialog(ShowPhotoActivity.this, new LoadingDialog.DialogEventListener() {
            @Override
            public boolean onTouch(Dialog dialog) {
                dialog.dismiss();
                return true;
            }

            @Override
            public boolean onKeyback(Dialog dialog) {
                dialog.dismiss();
                return true;
            }
        });

        progressDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                if (!imageDisplaySuccess) {
                    finish();
                }
            }
        });
        ImageLoader.getInstance().displayImage(imageurl, mShowPageImageView, defaultOptions, new ImageLoadingListener() {
            @Override
            public void onLoadingStarted(String imageUri, View view) {
                progressDialog.show();
            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                SweetAlertDialog sweetAlertDialog = new SweetAlertDialog(ShowPhotoActivity.this, SweetAlertDialog.PROGRESS_TYPE);
                sweetAlertDialog.setTitleText("加载失败");
                sweetAlertDialog.changeAlertType(SweetAlertDialog.ERROR_TYPE);
                sweetAlertDialog.show();
                // Set to true even though loading failed, so that dismissing the progress dialog
                // does not finish the activity and the error alert stays visible.
                imageDisplaySuccess = true;
                // Only dismisses the dialog while the activity is alive and the dialog is still
                // showing, which avoids dismissing a dialog whose window is already gone.
                if (!ShowPhotoActivity.this.isFinishing() && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
            }

            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                imageDisplaySuccess = true;
                // A null bitmap leaves the previous limit of 2 in place.
                if (loadedImage != null) {
                    float maxScale = calculateMaxScale(loadedImage.getWidth(), loadedImage.getHeight());
                    mShowPageImageView.setMaxScale(maxScale);
                }
                if (!ShowPhotoActivity.this.isFinishing() && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
            }

            @Override
            public void onLoadingCancelled(String imageUri, View view) {
                // A cancelled load leaves the flag false, so this dismissal also finishes the
                // activity.
                imageDisplaySuccess = false;
                if (!ShowPhotoActivity.this.isFinishing() && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
            }
        });
    }


    private void initTitleBar() {
        // The EXIF button appears only when params_type is "pictureUrl" and hasExif is "true".
        // Calling equals on the literal means a missing key (null) just hides the button.
        if (!"pictureUrl".equals(dao.readKey("params_type"))) {

            exifBtn.setVisibility(View.INVISIBLE);
        } else {
            String hasExif = dao.readKey("hasExif");
            if ("true".equals(hasExif)) {
                exifBtn.setVisibility(View.VISIBLE);
                exifBtn.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View arg0) {
                        Intent exifIntent = new Intent(ShowPhotoActivity.this, ExifActivity.class);
                        startActivity(exifIntent);
                    }
                });
            } else {
                exifBtn.setVisibility(View.INVISIBLE);
            }

        }
        // Forwards taps on the wider left area to the back button. Its listener is attached later,
        // in setTitleBar, but it is looked up at click time.
        leftSupport.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                backButton.callOnClick();
            }
        });
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        setTitleBar(dao.readKey(getString(R.string.show_page_title)));
    }

    //   set title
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

    @Override
    public void onBackPressed() {
        finish();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The page name must match the one passed to onPageStart in onResume so the start and end
        // events pair up.
        StatService.onPageEnd(this,
                "独立画面");
    }

    @Override
    protected void onResume() {
        super.onResume();
        StatService.onPageStart(this,
                "独立画面");
    }

    @Override
    protected void onDestroy() {
        // Stops the pending image request for this view before teardown, so its listener does not
        // act on a destroyed activity.
        ImageLoader.getInstance().cancelDisplayTask(mShowPageImageView);
        super.onDestroy();
    }

    public class ShopPageReceiver extends BroadcastReceiver {

        /**
         * Closes the activity on any broadcast it receives, ignoring the intent's contents.
         */
        @Override
        public void onReceive(Context context, Intent intent) {
            finish();
        }

    }

}
