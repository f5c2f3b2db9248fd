/*
 * Runs the full-screen start screen. When READ_PHONE_STATE is already granted, it reads the device
 * identifier and starts a background splash-image download; otherwise it asks for the permission
 * and onRequestPermissionsResult continues the same path once it is granted. It also posts
 * RunnableSortIndex and shows a rules dialog until UserDAO holds "true" for
 * "HasShowTimelineVerify". onResume and onPause bracket the page for StatService statistics.
 */
package cn.com.fenrovex.darwin;

import android.Manifest;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.WindowManager;

import cn.com.fenrovex.darwin.application.MyApplication;
import cn.com.fenrovex.darwin.database.UserDAO;
import cn.com.fenrovex.darwin.jsbridge.runnable.RunnableSplashGet;
import cn.com.fenrovex.darwin.jsbridge.runnable.index.RunnableSortIndex;
import cn.com.fenrovex.darwin.utils.AppUtils;
import cn.com.fenrovex.darwin.utils.NetworkUtil;
import cn.com.fenrovex.darwin.widget.ShowRulesDialog;

import com.baidu.mobstat.StatService;

public class IndexActivity extends BaseActivity {
    /**
     * Lets onRequestPermissionsResult recognise the answer to this request.
     */
    private static final int REQUEST_PHONE_STATE = 1001;
    ShowRulesDialog showRulesDialog;
    private UserDAO userDAO;
    /**
     * Stays empty until the permission is granted and the identifier is read.
     */
    String imeiStr = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //全屏显示
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_index);

        // The permission request is asynchronous, so onCreate carries on below while the download
        // waits for the result callback.
        if (ActivityCompat.checkSelfPermission(MyApplication.context, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_PHONE_STATE}, REQUEST_PHONE_STATE);
        } else {
            imeiStr = AppUtils.getIMEI(this);
            downLoadSplash(imeiStr);
        }

        // onCreate already runs on the UI thread, so this runnable executes immediately instead of
        // being queued.
        runOnUiThread(new RunnableSortIndex(IndexActivity.this));

        // 用户尚未同意规则时显示规则对话框
        userDAO = new UserDAO(this);
        // The dialog shows whenever the stored value is anything other than exactly "true",
        // including when the key was never saved.
        if (TextUtils.isEmpty(userDAO.readKey("HasShowTimelineVerify")) || !"true".equals(userDAO.readKey("HasShowTimelineVerify"))) {
            showRulesDialog = new ShowRulesDialog(IndexActivity.this, R.style.CustomDialog);
            showRulesDialog.setAgreeRule(new ShowRulesDialog.AgreeRule() {

                @Override
                public void agreeRule() {
                    // Saving the flag keeps the dialog from appearing on later launches.
                    userDAO.saveKey("HasShowTimelineVerify", "true");
                }
            });
            showRulesDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                    boolean handled = true;

                    // Only the press-down of Back is consumed; it sends the whole task to the
                    // background, so Back cannot dismiss the dialog. Other keys return false and
                    // keep their default handling.
                    if (event.getKeyCode() == KeyEvent.KEYCODE_BACK
                            && event.getAction() == KeyEvent.ACTION_DOWN) {
                        // Skips moveTaskToBack once the activity is finishing or destroyed.
                        if (!isDestroyed() && !isFinishing()) {
                            moveTaskToBack(true);
                        }
                    } else {
                        handled = false;
                    }

                    return handled;
                }
            });
            showRulesDialog.show();
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        // The same page name is passed in onPause, so each start has a matching end.
        StatService.onPageStart(this, "介绍页面");    //统计页面，"介绍页面"为页面名称
    }

    @Override
    protected void onPause() {
        super.onPause();
        StatService.onPageEnd(this, "介绍页面");
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // A denial or an empty result array, as from a cancelled request, starts no download.
        if (requestCode == REQUEST_PHONE_STATE && grantResults.length == 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            if (requestCode == REQUEST_PHONE_STATE && grantResults.length == 1 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                imeiStr = AppUtils.getIMEI(this);
            }
            downLoadSplash(imeiStr);
        }
    }

    private void downLoadSplash(String imeiStr) {
        // The path is only printed here; RunnableSplashGet receives just the activity and the
        // identifier.
        String path = getApplicationContext().getFilesDir().getAbsolutePath() + "/Splash/splash.jpg";
        System.out.println("!!!! @path " + path);
        //联网时在后台线程获取启动图
        if (NetworkUtil.isOnline(IndexActivity.this)) {
            Thread runnableSplashGet = new Thread(new RunnableSplashGet(IndexActivity.this, imeiStr));
            runnableSplashGet.start();
        }
    }
}
