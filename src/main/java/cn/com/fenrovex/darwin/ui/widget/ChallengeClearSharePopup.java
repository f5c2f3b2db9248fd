/*
 * Shows a share dialog after a challenge is cleared: it loads the challenge image, builds a share
 * payload and hands it to a platform share call when one of five icons is tapped. The constructor
 * captures the image URL, challenge id and name plus the screen metrics. onCreate inflates the
 * layout, and initView wires the icons, loads the image and calls getShareData, which fills the
 * content object that onClick later passes to TouchUmeng. content is built once during onCreate,
 * so share taps use the payload assembled when the dialog was created.
 */
package cn.com.fenrovex.darwin.ui.widget;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;

import cn.com.fenrovex.darwin.R;
import cn.com.fenrovex.darwin.database.UserDAO;
import cn.com.fenrovex.darwin.sns.umeng.TouchUmeng;
import cn.com.fenrovex.darwin.utils.DefaultConfigUtils;
import cn.com.fenrovex.darwin.utils.PhotoUrlFormatUtil;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.socks.library.KLog;

import org.json.JSONObject;

public class ChallengeClearSharePopup extends Dialog implements View.OnClickListener {
    private Activity activity;
    private ImageView close;
    private ImageView wechatzone;
    private ImageView wechat;
    private ImageView weibo;
    private ImageView qq;
    private ImageView qzone;
    private ImageView iv;
    private String imgUrl;
    private String httpValue = "";
    private JSONObject content;
    private DisplayImageOptions defaultOptions;
    private String challengeId;
    private String challengeName;
    private UserDAO dao;
    private DisplayMetrics displayMetrics;
    /**
     * values must hold at least four entries: index 1 is the image URL, 2 the challenge id and 3
     * the challenge name, and index 0 is not read here. The display metrics are read from the
     * activity's window now so initView can size the image later.
     */
    public ChallengeClearSharePopup(Context context,Activity activity,String[] values) {
        super(context, R.style.dialog_share_theme);
        this.activity=activity;
        imgUrl=values[1];
        challengeId=values[2];
        challengeName=values[3];
        dao=new UserDAO(context);
        displayMetrics=new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.view_challenge_clear_share_popup);
        initView();
    }

    private void initView() {
        // The back key dismisses the dialog and returns true, so the event is consumed instead of
        // going on to the default handling.
        setOnKeyListener(new OnKeyListener() {

            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    ChallengeClearSharePopup.this.dismiss();
                    return true;
                }
                return false;
            }
        });
        setCancelable(true);
        close= (ImageView) findViewById(R.id.close);
        wechatzone= (ImageView) findViewById(R.id.wechatzone);
        wechat= (ImageView) findViewById(R.id.wechat);
        weibo= (ImageView) findViewById(R.id.weibo);
        qq= (ImageView) findViewById(R.id.qq);
        qzone= (ImageView) findViewById(R.id.qzone);
        iv= (ImageView) findViewById(R.id.iv);
        // Options must be built before displayImage below, which reads defaultOptions.
        initOption();
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            ChallengeClearSharePopup.this.dismiss();
            }
        });
        wechatzone.setOnClickListener(this);
        wechat.setOnClickListener(this);
        weibo.setOnClickListener(this);
        qq.setOnClickListener(this);
        qzone.setOnClickListener(this);
        // The image is requested at 60% of screen width with a 5:4 ratio; on a 1080 px wide screen
        // that is 648 by 518 (518.4 truncated).
        int width=(int) (displayMetrics.widthPixels*0.6);
        int height=(int)(width*0.8);

        ImageLoader.getInstance().displayImage(PhotoUrlFormatUtil.photoUrlFormatWidthHeight(activity,imgUrl,width,height), iv, defaultOptions);
        getShareData();
    }
    /**
     * Caching is disk-only with ARGB_8888 decoding, an empty or failed URL shows the challenge
     * placeholder, and large images are downsampled by an integer factor.
     */
    private void initOption() {
        DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder();
        builder.bitmapConfig(Bitmap.Config.ARGB_8888);
        builder.considerExifParams(true);
        builder.cacheInMemory(false);
        builder.cacheOnDisk(true);
        builder.showImageForEmptyUri(R.drawable.challenge_plachholder);
        builder.showImageOnFail(R.drawable.challenge_plachholder);
        builder.imageScaleType(ImageScaleType.IN_SAMPLE_INT);
        defaultOptions = builder.build();
    }

    private void getShareData() {

        // userParams holds the user JSON; if it is missing or cannot be parsed an empty object is
        // used, so the three optString reads below yield empty strings.
        JSONObject params = null;
        try {
            params = new JSONObject(dao.readKey("userParams"));
        } catch (Exception e) {
            KLog.e(e);
            params = new JSONObject();
        }

        String userId = params.optString("userId");
        String name = params.optString("nickName");
        String accessToken = params.optString("accessToken");


        // 分享文本（分享页地址）
        String shareText = dao.readKey("challenge_clear_sp_page_url");
        // The stored URL template wins; an empty one falls back to the bundled default config
        // under the same key.
        if (TextUtils.isEmpty(shareText)){
            shareText = DefaultConfigUtils.readKey(activity, "challenge_clear_sp_page_url");
        }

        if (shareText != null) {
            // Placeholders are replaced literally, e.g. a template ending
            // /${userId}/${challengeId} becomes /42/7 for user 42 and challenge 7.
            shareText = shareText.replace("${userId}", userId)
                    .replace("${challengeId}", challengeId);
        }


        //分享标题
        String shareTitle = dao.readKey("challenge_clear_share_title");
        if (TextUtils.isEmpty(shareTitle)){
            shareTitle = DefaultConfigUtils.readKey(activity, "challenge_clear_share_title");
        }

        if (shareTitle != null) {
            // The title template takes the nickname for ${user} and the challenge name for
            // ${challengeName}, with the same empty-then-default lookup as the share text.
            shareTitle = shareTitle.replace("${user}", name)
                    .replace("${challengeName}", challengeName);
        }
        try {
            // Nested request fields go inside content: type challenge_clear, the access token, the
            // user and challenge ids, and uuid fixed to "0".
            JSONObject shareToApi = new JSONObject();

            shareToApi.put("type", "challenge_clear");
            shareToApi.put("token", accessToken);
            shareToApi.put("userId", userId);
            shareToApi.put("uuid", "0");
            shareToApi.put("challengeId", challengeId);

            content = new JSONObject();
            content.put("shareText", shareText);
            content.put("shareTitle", shareTitle);
            content.put("shareToApi", shareToApi);
            content.put("shareThumbnailUrl", imgUrl);


        } catch (Exception e) {
            // A failure here is only logged, and whatever content holds at that point is still
            // passed to the share calls.
            KLog.e(e);
        }
    }
    @Override
    public void onClick(View v) {
        // Only the five platform icons route here; the close icon has its own listener, and any
        // other id does nothing.
        switch (v.getId()){
            case R.id.wechat:
                TouchUmeng.shareToWechat(content, activity);
                break;
            case R.id.wechatzone:
                TouchUmeng.shareToWechatZone(content, activity);
                break;
            case R.id.weibo:
                TouchUmeng.shareToWeibo(content, activity);
                break;
            case R.id.qq:
                TouchUmeng.shareToQQ(content, activity);
                break;
            case R.id.qzone:
                TouchUmeng.shareToQQZone(content, activity);
                break;
        }
    }
}
