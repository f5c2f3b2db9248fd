/*
 * Shows an image from a URL in a full-screen popup that closes on a single tap. create builds the
 * view and PopupWindow and must run before show, which uses the window and image view it builds.
 * show opens the popup and then either shows a default drawable for an empty URL or opens a
 * progress dialog and starts the load. The load callbacks switch that dialog to a success or error
 * state.
 */
package cn.com.fenrovex.darwin.widget;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import cn.com.fenrovex.darwin.R;
import cn.com.fenrovex.darwin.myimageview.ClickToCloseMatrixImageView;
import cn.pedant.SweetAlert.SweetAlertDialog;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * 作品、专辑、运营专题点击放大图片
 * 实现的功能：
 * 1.点击放大功能
 */

public class ScaleablePopupWindow {
    private PopupWindow window;//popupwindow
    private Activity context;//activity

    private ClickToCloseMatrixImageView imageView;

    private View bgView;

    /**
     * Only set to true, in show, just before progressDialog is created, so callbacks that check it
     * never touch a null dialog.
     */
    private AtomicBoolean showProgress = new AtomicBoolean(false);
    private SweetAlertDialog progressDialog;

    /**
     * Stored by create and read by show; a null or empty value makes show display the default
     * drawable.
     */
    private String photoUrl;

    public ScaleablePopupWindow(Activity context) {
        this.context = context;
    }

    /**
     * 创建PopupWindow
     *
     * @param photoUrl
     */
    public void create(String photoUrl) {
        Log.i("ScaleablePopupWindow", "=====>加载图片url:" + photoUrl);
        this.photoUrl = photoUrl;
        // Inflated with no parent, so the root's own layout params are dropped; MATCH_PARENT
        // params are set on it below.
        View view = LayoutInflater.from(context).inflate(R.layout.activity_image_scale, null);//布局
        imageView = (ClickToCloseMatrixImageView) view.findViewById(R.id.imagescale_img);
        imageView.setOnSingleTapListener(new ClickToCloseMatrixImageView.OnSingleTapListener() {
            @Override
            public void onSingleTap() {
                // window is assigned later in this method, but a tap can only arrive after show,
                // so it is set by then.
                window.dismiss();
            }
        });
        bgView = view.findViewById(R.id.imagescale_bg);

        ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);// 高度
        view.setLayoutParams(layoutParams);

        view.setFocusable(true);
        view.setFocusableInTouchMode(true);

        window = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        window.setFocusable(true);
        window.setBackgroundDrawable(new ColorDrawable(context.getResources().getColor(android.R.color.transparent)));
        window.setAnimationStyle(R.style.PopupWindow);
    }


    /**
     * 显示图片
     *
     * @param imageurl
     */
    private void showImage(String imageurl) {
        //显示加载后的图片
        DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder();
        // Images are cached on disk but not in memory. The anonymous drawable is used for an empty
        // URI and for a failed load.
        builder.bitmapConfig(Bitmap.Config.ARGB_8888);
        builder.considerExifParams(true);
        builder.cacheInMemory(false);
        builder.cacheOnDisk(true);//是否启用本地缓存
        builder.showImageForEmptyUri(R.drawable.anonymous);
        builder.showImageOnFail(R.drawable.anonymous);
        builder.imageScaleType(ImageScaleType.IN_SAMPLE_INT);
        DisplayImageOptions defaultOptions = builder.build();
        Log.e("imageurl++++++", imageurl);
        ImageLoader.getInstance().displayImage(imageurl, imageView, defaultOptions, new ImageLoadingListener() {

            @Override
            public void onLoadingStarted(String s, View view) {
            }

            @Override
            public void onLoadingFailed(String s, View view, FailReason failReason) {

                // On failure the open progress dialog is turned into an error dialog and is not
                // dismissed here.
                if (showProgress.get()) {
                    progressDialog.setTitleText("加载失败");
                    progressDialog.changeAlertType(SweetAlertDialog.ERROR_TYPE);
                    progressDialog.show();
                }

                Log.e("图片加载失败=====>", String.valueOf(failReason.getCause()));
            }

            @Override
            public void onLoadingComplete(String s, View view, Bitmap bitmap) {

                if (showProgress.get()) {

                    progressDialog.setTitleText("加载成功");
                    progressDialog.changeAlertType(SweetAlertDialog.SUCCESS_TYPE);

                    // Keeps the success state visible for 500 ms before the dialog closes.
                    Handler handler = new Handler();
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            progressDialog.dismiss();
                        }
                    }, 500);


                }

            }

            @Override
            public void onLoadingCancelled(String s, View view) {

            }
        });
    }


    /**
     * 每次显示PopupWindow都调用
     *
     * @param parentView
     * @param x
     * @param y
     */
    public void show(View parentView, int x, int y) {//parentView随便一个view就行,x,y当然是要显示的位置

        window.showAtLocation(parentView, Gravity.LEFT, x, y);
        if (!TextUtils.isEmpty(photoUrl)) {

            // Set before showImage so any callback finds both the flag and the new dialog in
            // place. Each call to show creates a fresh dialog in the field.
            showProgress.set(true);
            progressDialog = new SweetAlertDialog(context, SweetAlertDialog.PROGRESS_TYPE);
            progressDialog.setTitleText("正在加载");
            progressDialog.show();

            showImage(photoUrl);

        } else {
            // Empty URL path: the bundled default image is shown directly, with no dialog and no
            // load.
            Bitmap defaultBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.anonymous);
            imageView.setImageBitmap(defaultBitmap);
        }
    }


}
