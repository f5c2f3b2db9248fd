/*
 * Takes a photo through the system camera app into a timestamped JPEG under external storage
 * DCIM/Darwin, shows it and asks whether to upload it. onCreate picks the front or default camera
 * from the top sidebar activity's web view URL, creates the target file, checks that a camera can
 * be opened and starts the capture. onRequestPermissionsResult repeats that launch unless the
 * first result is a denial. onActivityResult displays the file, saves its file URL under
 * photo_click_url and, on confirmation, starts RunnableNOSUpLoad on a new thread with the static
 * instance and function fields.
 */
package cn.com.fenrovex.darwin;

import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.Toast;

import butterknife.ButterKnife;
import butterknife.InjectView;

import cn.com.fenrovex.darwin.activity.IWJSActivity;
import cn.com.fenrovex.darwin.database.UserDAO;
import cn.com.fenrovex.darwin.helper.SidebarControllerHelper;
import cn.com.fenrovex.darwin.jsbridge.runnable.RunnableNOSUpLoad;
import cn.com.fenrovex.darwin.utils.UiUtils;
import cn.pedant.SweetAlert.SweetAlertDialog;

import com.baidu.mobstat.StatService;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import java.io.File;
import java.io.IOException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import wendu.webviewjavascriptbridge.WVJBWebView;

public class CameraActivity extends BaseActivity {
    /**
     * Static callback handed to the upload runnable. The upload receives whatever value the field
     * holds at the moment the user confirms.
     */
    public static WVJBWebView.WVJBResponseCallback function;
    String path;
    String fileName;
    File photoFile;
    File file;
    /**
     * Overwritten in every onCreate, so it refers to the most recently created CameraActivity, and
     * that activity is passed to the upload.
     */
    public static CameraActivity instance;
    private Camera camera;
    private int cameraId = 0;
    final int CAMERA_REQUEST = 1;
    /**
     * Stays false, which requests the front camera, when there is no top activity, no web view or
     * an empty URL; otherwise it is true unless the URL contains "profile".
     */
    boolean isChallenge;

    @InjectView(R.id.img)
    ImageView imageView;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_camera);

        // Must follow setContentView so that R.id.img exists when imageView is bound.
        ButterKnife.inject(CameraActivity.this);

        instance = this;
        IWJSActivity topActivity = SidebarControllerHelper.getInstance().getTopActivity();
        if (topActivity != null && topActivity.getWebview() != null) {
            String url = topActivity.getWebview().getUrl();

            if (!TextUtils.isEmpty(url)) {
                if (url.contains("profile")) {
                    isChallenge = false;
                } else {
                    isChallenge = true;
                }

            }
        }

        System.out.println("!!!! ismypage" + isChallenge);
        // mkdir creates only the final Darwin directory, not any missing parent directories.
        path = Environment.getExternalStorageDirectory().getPath() + "/DCIM/Darwin/";

        File dir = new File(path);
        if(!dir.exists()){
            dir.mkdir();
        }

        // The stamp has second precision (14 digits), so two activities created within the same
        // second target the same file name.
        fileName = "darwin"+getDateString()+".jpg";
        photoFile =new File(path, fileName);
        System.out.println("!!!!!! camera " + dir.exists());

        try {
            // Creates the file empty before capture. On an existing file it returns false without
            // error, and an IOException is only printed.
            photoFile.createNewFile();
        } catch (IOException e) {
            e.printStackTrace();
        }

        System.out.println("!!!!!! camerap " + photoFile.exists());


        // The name notwithstanding, no permission is requested here; the check is whether a camera
        // can actually be opened, and a false result toasts and closes the activity.
        if (checkCameraPermission()){

            Uri uri = Uri.fromFile(photoFile);
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);

            if(!isChallenge){
                // This is not a MediaStore extra, so the camera app may ignore it.
                intent.putExtra("android.intent.extras.CAMERA_FACING", Camera.CameraInfo.CAMERA_FACING_FRONT); // 设置前置摄像头
            }

            startActivityForResult(intent, CAMERA_REQUEST);
        }else{
            UiUtils.toast(CameraActivity.this, getString(R.string.error_no_camera_permission));
            finish();
        }

    }


    /**
     * Formats the current time as month, day, year, 24-hour hour, minutes and seconds in the
     * default locale and time zone.
     */
    private String getDateString(){
        String dateString;
        DateFormat df = new SimpleDateFormat("MMddyyyyHHmmss");
        Date today = Calendar.getInstance().getTime();
        dateString = df.format(today);
        System.out.println("!!!! dd"+dateString);
        return dateString;
    }



    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String permissions[],
                                           @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // An empty grantResults array or a grant both fall through to the camera launch; only a
        // denial in the first slot closes the activity. requestCode is not examined.
        if (grantResults.length > 0 && grantResults[0] != PackageManager.PERMISSION_GRANTED){
            UiUtils.toast(CameraActivity.this, getString(R.string.error_no_camera_permission));
            finish();
        }else{
            Uri uri = Uri.fromFile(photoFile);
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, uri);
            if(!isChallenge){
                intent.putExtra("android.intent.extras.CAMERA_FACING", Camera.CameraInfo.CAMERA_FACING_FRONT); // 设置前置摄像头
            }
            startActivityForResult(intent, CAMERA_REQUEST);
        }
    }

    /**
     * Camera.open(0) opens the first camera, whichever way it faces. No cameras, null or any
     * exception all give false.
     */
    private boolean checkCameraPermission(){

        int aviableCamera = Camera.getNumberOfCameras();

        if (aviableCamera > 0) {
            Camera camera = null;
            try {
                camera = Camera.open(0);
                return camera != null ;
            } catch (Exception e) {
                return false ;
            } finally {
                // Releases the probe camera so the capture app can open it afterwards; this runs
                // after the return value has been computed.
                if (camera != null)
                    camera.release();
            }
        }

        return false;
    }

    /**
     * Returns the index of the first camera reporting front facing, or -1 when none does; with a
     * back camera at 0 and a front camera at 1 it returns 1.
     */
    private int findFrontFacingCamera() {
        int cameraId = -1;
        // Search for the front facing camera
        int numberOfCameras = Camera.getNumberOfCameras();
        for (int i = 0; i < numberOfCameras; i++) {
            Camera.CameraInfo info = new Camera.CameraInfo();
            Camera.getCameraInfo(i, info);
            if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
                cameraId = i;
                break;
            }
        }
        return cameraId;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode,
                                    Intent data) {
        System.out.println("!!!! cameraActivity " + requestCode + "   " + resultCode + "   " + data);
        UserDAO dao = new UserDAO(this);

        // Cancellation or failure just closes the activity.
        if(resultCode == RESULT_OK)
        {
            // Only resultCode is tested, so any successful result uses photoFile. Because that
            // file was created in onCreate, exists() is false only if the creation failed or the
            // file was removed in between.
            File out = photoFile;
            if (!out.exists())
            {
                Toast.makeText(getBaseContext(), "Error while capturing image", Toast.LENGTH_LONG).show();
                finish();
                return;
            }else{
                String url = out.getAbsolutePath();
                showImage("file://"+url);
                System.out.println("!!!! cameraActivity abs "+url);

                final SweetAlertDialog sweetAlertDialog = new SweetAlertDialog(CameraActivity.this, SweetAlertDialog.NORMAL_TYPE);
                sweetAlertDialog.setTitleText("确认上传？");
                sweetAlertDialog.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                    @Override
                    public void onClick(SweetAlertDialog sDialog) {
                        // Reads instance and function at click time. This branch dismisses the
                        // dialog but does not finish the activity.
                        Thread nosthread = new Thread(new RunnableNOSUpLoad(instance, 2, true,function));
                        nosthread.start();
                        // Marks the activity's own intent, so later getIntent() readers see
                        // flag=CameraActivity.
                        getIntent().putExtra("flag","CameraActivity");
                        sweetAlertDialog.dismiss();
                    }
                });

                sweetAlertDialog.setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
                    @Override
                    public void onClick(SweetAlertDialog sweetAlertDialog) {
                        sweetAlertDialog.dismiss();
                        finish();
                    }
                });
                // Consuming every key, including back, together with setCancelable(false), leaves
                // the two buttons as the only way to close the dialog.
                sweetAlertDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                    @Override
                    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                        return true;
                    }
                });
                sweetAlertDialog.setCancelable(false);
                sweetAlertDialog.setCancelText("取消");
                sweetAlertDialog.setConfirmText("上传");
                sweetAlertDialog.show();
                // Runs as soon as the dialog is shown, before any choice, so the URL is stored
                // even when the user cancels.
                dao.saveKey("photo_click_url","file://"+url);
                // out already exists as a file, so mkdir returns false and changes nothing.
                out.mkdir();
            }

        }else{
            finish();
        }
    }

    private void showImage(String imageurl) {
        DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder();
        // RGB_565 uses 2 bytes per pixel against 4 for ARGB_8888. Both caches are off, so each
        // photo is read fresh from its file.
        builder.bitmapConfig(Bitmap.Config.RGB_565);
        builder.considerExifParams(true);
        builder.cacheInMemory(false);
        builder.cacheOnDisk(false);
        builder.showImageForEmptyUri(R.drawable.challenge_plachholder);
        builder.showImageOnLoading(R.drawable.challenge_plachholder);
        builder.showImageOnFail(R.drawable.challenge_plachholder);
        // Decodes with an integer subsampling factor to reduce the bitmap toward the view size.
        builder.imageScaleType(ImageScaleType.IN_SAMPLE_INT);

        DisplayImageOptions defaultOptions = builder.build();
        ImageLoader.getInstance().displayImage(imageurl, imageView, defaultOptions,
                new ImageLoadingListener() {
                    @Override
                    public void onLoadingStarted(String imageUri, View view) {

                    }

                    @Override
                    public void onLoadingFailed(String imageUri, View view,
                                                FailReason failReason) {
                        // After this logs the cause, the configured placeholder is shown in place
                        // of the photo.
                        Log.e("system", "onLoadingFailed.imageUri:" ,failReason.getCause());
                    }

                    @Override
                    public void onLoadingComplete(String imageUri, View view,
                                                  Bitmap loadedImage) {

                    }

                    @Override
                    public void onLoadingCancelled(String imageUri, View view) {

                    }
                });
    }

    @Override
    protected void onResume() {
        super.onResume();

        // The page name must match the one passed to onPageEnd in onPause so the statistics
        // service can pair the start and end of the visit.
        StatService.onPageStart(this,"拍照上传界面");
    }

    @Override
    protected void onPause() {
        super.onPause();
        StatService.onPageEnd(this,"拍照上传界面");
    }
}
