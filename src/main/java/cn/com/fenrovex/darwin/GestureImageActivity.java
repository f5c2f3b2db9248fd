/*
 * Shows one image whose URL arrives in the EXTRA_URL extra and lets the user confirm it as the
 * chosen picture. onCreate binds the views, joins the activity group, wires the title bar, loads
 * the image and registers with EventBus so getFunction can store a JS bridge callback. The select
 * button saves the URL and shows a confirm dialog. Confirming routes the URL by the "FromPage"
 * extra and stored UserDAO keys to an upload thread, a chat-room broadcast, the JS message center
 * or ChallengReleaseActivity. onDestroy unregisters and clears the image memory cache.
 */
package cn.com.fenrovex.darwin;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import cn.com.fenrovex.darwin.application.MyApplication;
import cn.com.fenrovex.darwin.database.UserDAO;
import cn.com.fenrovex.darwin.helper.ActivityGroupHelper;
import cn.com.fenrovex.darwin.jsbridge.runnable.RunnableNOSUpLoad;
import cn.com.fenrovex.darwin.myimageview.MatrixImageView;
import cn.com.fenrovex.darwin.wbjs.DefaultHandler;
import cn.com.fenrovex.darwin.wbjs.JsMessageExecuteCenter;
import cn.pedant.SweetAlert.SweetAlertDialog;

import com.baidu.mobstat.StatService;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

import wendu.webviewjavascriptbridge.WVJBWebView;

public class GestureImageActivity extends BaseActivity {

    /**
     * Intent extra key for the URL of the image to display.
     */
    public static final String EXTRA_URL = "GestureImageActivity.imageurl";
    @InjectView(R.id.show_page_imageview)
    MatrixImageView mShowPageImageView;
    private UserDAO dao;
    private String imageUrl;
    private int status_height = 0;
    private DisplayMetrics displayMetrics;
    private SweetAlertDialog sweetAlertDialog;

    //activity堆栈控制
    private ActivityGroupHelper activityGroupHelper;

    @InjectView(R.id.local_album_title_bar_layout)
    LinearLayout titleBar;

    @InjectView(R.id.exif_title_bar_button_only)
    ImageView backButton;

    @InjectView(R.id.exif_title_bar_text_only)
    TextView textView;

    @InjectView(R.id.select_btn)
    ImageView selectBtn;

    /**
     * Static, so the callback stays available to the upload thread after getFunction receives it.
     * Without a post it remains null.
     */
    public static WVJBWebView.WVJBResponseCallback function;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);//取屏幕宽高
        setContentView(R.layout.activity_gesture_image);
        // Must run before setTitleBar, which attaches listeners to the injected buttons.
        ButterKnife.inject(this);
        activityGroupHelper = new ActivityGroupHelper(this);
        activityGroupHelper.onCreate();
        setTitleBar();
        dao = new UserDAO(this);
        imageUrl = getIntent().getStringExtra(EXTRA_URL);
        showImage(imageUrl);
        // Registration lets getFunction receive posted callbacks. onDestroy undoes it.
        EventBus.getDefault().register(this);
    }

    private void showImage(String imageurl) {
        DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder();
        // RGB_565 uses 2 bytes per pixel instead of 4. A 1000x1000 image then takes about 2 MB
        // instead of 4 MB.
        builder.bitmapConfig(Bitmap.Config.RGB_565);
        builder.considerExifParams(true);
        // Skips the memory cache but keeps the disk cache, so reopening the same URL reads from
        // disk instead of the network.
        builder.cacheInMemory(false);
        builder.cacheOnDisk(true);
        builder.showImageForEmptyUri(R.drawable.challenge_plachholder);
        builder.showImageOnLoading(R.drawable.challenge_plachholder);
        builder.showImageOnFail(R.drawable.challenge_plachholder);
        // Decodes at a reduced size by an integer sample factor, which limits memory for large
        // photos.
        builder.imageScaleType(ImageScaleType.IN_SAMPLE_INT);
        DisplayImageOptions defaultOptions = builder.build();
        // The listener's callbacks are all empty, so loading results only show through the
        // placeholder drawables.
        ImageLoader.getInstance().displayImage(imageurl, mShowPageImageView, defaultOptions, new ImageLoadingListener() {
            @Override
            public void onLoadingStarted(String s, View view) {

            }

            @Override
            public void onLoadingFailed(String s, View view, FailReason failReason) {

            }

            @Override
            public void onLoadingComplete(String s, View view, Bitmap bitmap) {

            }

            @Override
            public void onLoadingCancelled(String s, View view) {

            }
        });
    }

    private void setTitleBar() {
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        textView.setText("查看照片");

        selectBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                madeDialog();
                // Saves the URL under "photo_click_url" each time before the dialog appears.
                dao.saveKey("photo_click_url", imageUrl);
                sweetAlertDialog.show();
            }
        });
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void getFunction(WVJBWebView.WVJBResponseCallback wvjbResponseCallback) {
        function = wvjbResponseCallback;
    }

    /**
     * Reuses one dialog and re-attaches its listeners on every call. The confirm handler reads
     * imageUrl and the intent when it is tapped.
     */
    private void madeDialog() {
        if (sweetAlertDialog == null) {
            sweetAlertDialog = new SweetAlertDialog(GestureImageActivity.this, SweetAlertDialog.NORMAL_TYPE);
        }
        sweetAlertDialog.dismiss();
        sweetAlertDialog.setTitleText("确认上传？");
        sweetAlertDialog.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
            @Override
            public void onClick(SweetAlertDialog sDialog) {
                // With no "FromPage" extra, the image is handed to a background RunnableNOSUpLoad
                // along with the stored callback.
                String frompage = getIntent().getStringExtra("FromPage");
                if (frompage == null) {
                    new Thread(new RunnableNOSUpLoad(GestureImageActivity.this, 0, function)).start();
                } else {
                    String fromChatRomm = dao.readKey("fromChatRomm");

                    // "itemsLength" must be stored as a decimal integer. Otherwise parseInt throws
                    // NumberFormatException before any branch runs.
                    int itemsLength = Integer.parseInt(dao.readKey("itemsLength"));
                    String type = dao.readKey("showGalleryType");
                    // The branches are checked in order: the chat-room flag first, then the
                    // "group" type, then itemsLength of 2, and otherwise the release screen.
                    if ("y".equals(fromChatRomm)) {
                        //link to chat room
                        Intent sendPhotoIntent = new Intent("cn.com.fenrovex.darwin.ChatRoomActivity.ACTION_CHAT_ROOM_OPERATION");
                        sendPhotoIntent.putExtra(ChatRoomActivity.EXTRA_OPERATION_TYPE, ChatRoomActivity.OperationType.sendPhoto);
                        // Drops the query string. For example "a/b.jpg?x=1" becomes "a/b.jpg".
                        if (imageUrl.contains("?")) {
                            sendPhotoIntent.putExtra(ChatRoomActivity.EXTRA_OPERATION_DATA, imageUrl.substring(0, imageUrl.indexOf("?")));
                        } else {
                            sendPhotoIntent.putExtra(ChatRoomActivity.EXTRA_OPERATION_DATA, imageUrl);
                        }
                        sendPhotoIntent.putExtra("photoId", getIntent().getStringExtra("photoId"));
                        sendPhotoIntent.putExtra("show_type", getIntent().getStringExtra("show_type"));
                        sendBroadcast(sendPhotoIntent);
                        // Closes the whole activity group after the broadcast.
                        closePhotoUploadActs();
                    } else if ("group".equals(type)) {
                        try {
                            String cleanUrl = null;
                            if (imageUrl.contains("?")) {
                                cleanUrl = imageUrl.substring(0, imageUrl.indexOf("?"));
                            } else {
                                cleanUrl = imageUrl;
                            }
                            DefaultHandler defaultHandler = DefaultHandler.getInstance();
                            JsMessageExecuteCenter jsMessageExecuteCenter = defaultHandler.messageExecuteCenter;
                            // The URL goes into the callback map before nativePostMessage, so the
                            // posted message carries it.
                            jsMessageExecuteCenter.getCallback().put("storage_picture_url", cleanUrl);
                            jsMessageExecuteCenter.nativePostMessage();
                            JSONObject jsonObject = new JSONObject();
                            jsonObject.put("storage_picture_url", cleanUrl);
                            closePhotoUploadActs();
                        } catch (Exception e) {
                            Log.e(MyApplication.TAG, "", e);
                        }
                    } else if (itemsLength == 2) {
                        try {
                            DefaultHandler defaultHandler = DefaultHandler.getInstance();
                            JsMessageExecuteCenter jsMessageExecuteCenter = defaultHandler.messageExecuteCenter;
                            jsMessageExecuteCenter.nativePostMessage();
                        } catch (Exception e) {
                            Log.e(MyApplication.TAG, "", e);
                        }
                    } else {
                        try {
                            DefaultHandler defaultHandler = DefaultHandler.getInstance();
                            JsMessageExecuteCenter jsMessageExecuteCenter = defaultHandler.messageExecuteCenter;
                            jsMessageExecuteCenter.nativePostMessage();
                        } catch (Exception e) {
                            Log.e(MyApplication.TAG, "", e);
                        }
                        Intent intent = new Intent();
                        intent.setClass(GestureImageActivity.this, ChallengReleaseActivity.class);
                        if (!imageUrl.contains("file:///")) {
                            dao.saveKey("storage_picture_url", imageUrl);
                        } else {
                            dao.saveKey("storage_picture_url", "");
                        }
                        // Closes any open ChallengReleaseActivity before starting a new one.
                        ChallengReleaseActivity.closeActivity(GestureImageActivity.this);
                        startActivity(intent);
                    }
                }
                // Dismisses the dialog after whichever branch ran, unless an exception escaped
                // first.
                sweetAlertDialog.dismiss();
            }
        });
        // Cancel only dismisses the dialog. It saves nothing and does no upload.
        sweetAlertDialog.setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
            @Override
            public void onClick(SweetAlertDialog sweetAlertDialog) {
                sweetAlertDialog.dismiss();
            }
        });
        sweetAlertDialog.setCancelText("取消");
        sweetAlertDialog.setConfirmText("上传");
    }


    private void closePhotoUploadActs() {
        activityGroupHelper.closeCurrentGroup();
    }

    @Override
    protected void onDestroy() {
        // Clears the shared ImageLoader memory cache, which affects every screen that uses the
        // singleton.
        ImageLoader.getInstance().clearMemoryCache();
        activityGroupHelper.onDestory();
        // Matches the register call in onCreate, so the destroyed activity stops receiving
        // callbacks.
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Page timing label, which must match the one in onPause.
        StatService.onPageStart(this, "图片详情");
    }

    @Override
    protected void onPause() {
        super.onPause();
        StatService.onPageEnd(this, "图片详情");
    }
}
