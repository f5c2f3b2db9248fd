/*
 * Builds a dialog row that closes the dialog and opens CameraActivity, but only once both the
 * camera and the external-storage write permissions are held. The click handler checks both
 * permissions first and asks XXPermissions for them only when either is missing; toCamera runs
 * either directly or from the grant callback. toCamera passes the bridge callback to
 * CameraActivity through a static field before starting it. When register is 1, toCamera also
 * reports a page view on a background thread.
 */
package cn.com.fenrovex.darwin.model.spanview;

import android.Manifest;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.StrictMode;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import cn.com.fenrovex.darwin.CameraActivity;
import cn.com.fenrovex.darwin.database.UserDAO;
import cn.com.fenrovex.darwin.jsbridge.runnable.RunnableRecordPv;
import cn.com.fenrovex.darwin.utils.UiUtils;

import com.hjq.permissions.OnPermission;
import com.hjq.permissions.XXPermissions;

import java.io.File;
import java.io.IOException;
import java.util.List;

import wendu.webviewjavascriptbridge.WVJBWebView;

public class CameraSpan extends SpanTitleView{
    private Activity activity;
    private DialogInterface dialogView;
    /**
     * A value of 1 marks use inside the registration steps; any other value skips the page-view
     * report in toCamera.
     */
    private int register;
    private String CAPTURE_TITLE = "/DCIM/Camera/";
    private WVJBWebView.WVJBResponseCallback function;
    public CameraSpan(Activity activity, DialogInterface dialogView, int register, WVJBWebView.WVJBResponseCallback function){
        super(activity, "相机拍照");
        this.activity = activity;
        this.dialogView = dialogView;
        this.register = register;
        this.function = function;
        init();
    }

    private void init() {
        setPadding(0,0,0,1);
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                dialogView.dismiss();
                System.out.println("!!1camera click");
                // Both permissions must already be granted to take the direct path; if either is
                // missing, the request below asks for both.
                if(XXPermissions.isHasPermission(activity, Manifest.permission.CAMERA,Manifest.permission.WRITE_EXTERNAL_STORAGE)){
                    toCamera();
                }else {
                    XXPermissions.with(activity).permission(Manifest.permission.CAMERA,Manifest.permission.WRITE_EXTERNAL_STORAGE).request(new OnPermission() {
                        @Override
                        public void hasPermission(List<String> granted, boolean isAll) {
                            // isAll is true only when every requested permission was granted; a
                            // partial grant shows a toast instead of opening the camera.
                            if(isAll){
                                toCamera();
                            }else {
                                UiUtils.toast(activity, "没有相机或存储权限");
                            }
                        }

                        @Override
                        public void noPermission(List<String> denied, boolean quick) {
                            Log.d("noPermission", denied.toString());
                            // Only a denied camera permission gets the hint to enable it by hand;
                            // a denial of storage alone shows nothing here.
                            if(denied.contains(Manifest.permission.CAMERA)){
                                Toast.makeText(CameraSpan.this.activity, "请手动开启相机权限后重试", Toast.LENGTH_SHORT).show();
                            }
                        }
                    });
                }
            }
        });

    }

    private void toCamera() {
        StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
        StrictMode.setVmPolicy(builder.build());
        builder.detectFileUriExposure();
        Intent intent = new Intent();
        // CameraActivity takes the callback from this static field, so it must be set before
        // startActivity; each new CameraSpan tap overwrites it.
        CameraActivity.function = function;
        intent.setClass(activity, CameraActivity.class);
        UserDAO dao=new UserDAO(activity);
        if(register==1){//注册3步中调用此功能相当于一次选择照片操作，需要上报PV
            // The stored value is the id to report; an empty value or the literal text "null"
            // skips the report, and any other value is parsed with Integer.valueOf.
            String is_first = dao.readKey("regist_1st_photo_select");
            if(!TextUtils.isEmpty(is_first) && !"null".equals(is_first)) {
                new Thread(new RunnableRecordPv(activity, Integer.valueOf(is_first))).start();
            }
        }
        activity.startActivity(intent);
    }
    private Uri getImageUri(){
        // Builds a path from the external storage root plus CAPTURE_TITLE. It then creates an
        // empty file there if none exists; a failed create is only printed, and the Uri is still
        // returned.
        String url = Environment.getExternalStorageDirectory().getPath() + File.separator + CAPTURE_TITLE;

        File file = new File(url, "DarwinTest.jpg");
        try {
            file.createNewFile();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return Uri.fromFile(file);
    }
}
