/*
 * Builds the photo-source bottom dialog requested over the JavaScript bridge and records the
 * request's settings in UserDAO for the screens that the options open. run reads the "item" array
 * and saves the type, the chat-room flag, the item count and the challenge details. It then adds
 * one span per recognised item name in array order, appends a CancelSpan and shows the dialog. The
 * bridge callback goes to each option span, or to PhotoActivity through its static field, so that
 * a choice can be reported back to the page. A single "darwinChallengeClear" item skips the dialog
 * and opens PhotoActivity directly.
 */
package cn.com.fenrovex.darwin.jsbridge.runnable;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.RectF;
import android.os.Build;
import android.view.View;
import android.view.WindowManager;

import cn.com.fenrovex.darwin.PhotoActivity;
import cn.com.fenrovex.darwin.R;
import cn.com.fenrovex.darwin.database.UserDAO;
import cn.com.fenrovex.darwin.helper.GuideHelper;
import cn.com.fenrovex.darwin.model.DialogView;
import cn.com.fenrovex.darwin.model.spanview.CameraSpan;
import cn.com.fenrovex.darwin.model.spanview.CancelSpan;
import cn.com.fenrovex.darwin.model.spanview.ChangePhotoSpan;
import cn.com.fenrovex.darwin.model.spanview.DarwinSpan;
import cn.com.fenrovex.darwin.model.spanview.LocalSpan;
import cn.com.fenrovex.darwin.model.spanview.QuarorixSpan;
import cn.com.fenrovex.darwin.model.spanview.MyphotoSpan;
import cn.com.fenrovex.darwin.model.spanview.TimelineConfigSpan;
import cn.com.fenrovex.darwin.model.spanview.VersionConfigSpan;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import wendu.webviewjavascriptbridge.WVJBWebView;

import zhy.com.highlight.HighLight;
import zhy.com.highlight.interfaces.HighLightInterface;
import zhy.com.highlight.position.OnBaseCallback;
import zhy.com.highlight.shape.RectLightShape;

public class RunnableShowGalleryStorageList implements Runnable {

    private Activity activity;
    private JSONObject params;
    /**
     * Created in the constructor, so it is ready before run and serves all of run's storage
     * writes.
     */
    private UserDAO dao;

    private HighLight mHightLight;
    /**
     * Bridge callback handed to every option span and to PhotoActivity; the CancelSpan does not
     * receive it.
     */
    private WVJBWebView.WVJBResponseCallback function;

    public RunnableShowGalleryStorageList(Activity activity, JSONObject params, WVJBWebView.WVJBResponseCallback function) {
        this.activity = activity;
        this.params = params;
        dao = new UserDAO(activity);
        this.function = function;
    }

    @Override
    public void run() {
        // The dialog is created and initialised before parsing but shown only at the end; any
        // JSONException returns early and leaves it unshown.
        final DialogView dialog = new DialogView(activity, R.style.dialog_share_theme);
        dialog.init();

        params.optString("guideType");
        try {
            // "item" is the only required field: if it is missing or not an array, the run ends
            // here before anything is stored.
            JSONArray items = params.getJSONArray("item");
            JSONObject clickItems = params.optJSONObject("clickItems");
            JSONObject initParams = params.optJSONObject("params");
            JSONObject autoChallengeParams = params.optJSONObject("uploadImg");
            JSONObject disableSelection = params.optJSONObject("disableSelection");
            // Defaulting to an empty object lets optString("myphoto") below return an empty tip
            // instead of failing on null.
            disableSelection = disableSelection == null ? new JSONObject() : disableSelection;
            // optInt yields 0 when "register" is absent or not numeric, and that value is passed
            // to the local, camera, darwin and quarorix spans.
            int register = params.optInt("register");
            String fromChatRomm = params.optString("fromChatRomm");
            // These keys are overwritten on every request; an absent "fromChatRomm" or "type"
            // stores an empty string.
            dao.saveKey("fromChatRomm", fromChatRomm);
            String type = params.optString("type");
            dao.saveKey("showGalleryType", type);
            dao.saveKey("itemsLength", String.valueOf(items.length()));
            String challengeId = null, challengeName = null, isRegister = null;
            // Challenge details come from "uploadImg" when it is present, otherwise from
            // "params.changePhoto". Each of the three fields is read with getString, so one
            // missing field throws and ends the run without a dialog, after the keys above have
            // already been saved.
            if (autoChallengeParams != null) {
                challengeId = autoChallengeParams.getString("challengeId");
                challengeName = autoChallengeParams.getString("challengeName");
                isRegister = autoChallengeParams.getString("isRegister");
            } else if (initParams != null) {
                JSONObject changePhotoParams = initParams.optJSONObject("changePhoto");
                if (changePhotoParams != null) {
                    challengeId = changePhotoParams.getString("challengeId");
                    challengeName = changePhotoParams.getString("challengeName");
                    isRegister = changePhotoParams.getString("isRegister");
                }
            }
            // A value is written only when one was found, so a request without challenge details
            // leaves the values stored by an earlier request in place.
            if (challengeId != null) dao.saveKey("challengeId", challengeId);
            if (challengeName != null) dao.saveKey("challengeName", challengeName);
            if (isRegister != null) dao.saveKey("isRegister", isRegister);
            // Saved as text, e.g. "0" when "register" is absent.
            dao.saveKey("DaoKeys.ShowGalleryStorageList.AUTOCHALLENGE", register + "");
            if (autoChallengeParams != null) {
                dao.saveKey("DaoKeys.ShowGalleryStorageList.AUTO_CHALLENGE_TAGES", autoChallengeParams.optString("tags"));
                dao.saveKey("DaoKeys.ShowGalleryStorageList.AUTO_CHALLENGE_COPYRIGHT", autoChallengeParams.optString("copyright"));
            }
            if (initParams == null) {
                // From here on initParams is never null, so the optString and optJSONObject reads
                // below cannot hit a null object.
                initParams = new JSONObject();
            }
            // Only an array whose sole entry is this name takes this path; mixed with other names,
            // the entry matches no case in the switch below. On this path the dialog built above
            // is not shown and the count under show_item_num is not updated.
            if (items.length() == 1 && "darwinChallengeClear".equals(items.optString(0))) {//清除自动参加挑战
                UserDAO dao = new UserDAO(activity);
                String selected = activity.getString(R.string.albumSelect);
                dao.saveKey(selected, "clearedDawrinPhoto");
                // PhotoActivity reads the callback from this static field, so the field must be
                // set before the activity is started.
                PhotoActivity.function = function;
                activity.startActivity(new Intent(activity, PhotoActivity.class));
                return;
            }
            String myPhotoShowType = initParams.optString("myPhotoShowType");
            String darwinPhotoShowType = initParams.optString("darwinPhotoShowType");
            for (int i = 0; i < items.length(); i++) {
                // Elements are matched by their toString text, so a non-string entry such as 3
                // becomes "3" and, like any unknown name, adds no row; repeated names add repeated
                // rows.
                switch (items.get(i).toString()) {
                    case "local":
                        dialog.addView(new LocalSpan(activity, dialog, register, function));
                        break;
                    case "camera":
                        dialog.addView(new CameraSpan(activity, dialog, register, function));
                        break;
                    case "myphoto":
                        String disableTip = disableSelection.optString("myphoto");
                        dialog.addView(new MyphotoSpan(activity, dialog, disableTip, myPhotoShowType, function));
                        break;
                    case "darwinChallenge":
                        // Same span type as "myphoto", but with no disable tip.
                        dialog.addView(new MyphotoSpan(activity, dialog, null, myPhotoShowType, function));
                        break;
                    case "darwin":
                        // "darwin" and "darwinPhoto" build identical spans.
                        dialog.addView(new DarwinSpan(activity, dialog, register, darwinPhotoShowType, function));
                        break;
                    case "darwinPhoto":
                        dialog.addView(new DarwinSpan(activity, dialog, register, darwinPhotoShowType, function));
                        break;
                    case "quarorix":
                        dialog.addView(new QuarorixSpan(activity, dialog, register, function));
                        break;
                    case "changePhoto":
                        // The changePhoto span gets the "changePhoto" array from "clickItems", or
                        // null when "clickItems" is absent.
                        dialog.addView(new ChangePhotoSpan(activity, dialog, clickItems == null ? null : clickItems.optJSONArray("changePhoto"), function));
                        break;
                    case "timelineConfig":
                        // Passes null when "params" has no "timelineConfig" object.
                        dialog.addView(new TimelineConfigSpan(activity, dialog, initParams.optJSONObject("timelineConfig"), function));
                        break;
                    case "versionConfig":
                        dialog.addView(new VersionConfigSpan(activity, dialog, "versionConfig", function));
                        break;
                }
            }
            // The cancel row is appended after all option rows, whatever the item list holds.
            dialog.addView(new CancelSpan(activity, dialog));
//            记录有几个浮层菜单
            UserDAO dao = new UserDAO(activity);
            String itemCount = activity.getString(R.string.show_item_num);
            // The stored count is the raw array length, not the number of rows added:
            // ["local","unknown"] saves "2" although only one option row appears.
            dao.saveKey(itemCount, items.length() + "");
        } catch (JSONException e) {
            e.printStackTrace();
            return;
        }
        dialog.show();
    }

    private void showGuideView(final DialogView dialog, String guideType) {
        GuideHelper helper = new GuideHelper(dao);
        boolean toShow = !helper.hasShow(guideType);
        if (toShow) {
            helper.setShowed(guideType);
            float scale = activity.getResources().getDisplayMetrics().density;
            final int off = (int) (10 * scale);
            mHightLight = new HighLight(activity)
                    .anchor(dialog.findViewById(R.id.dialog_share_layout))
                    .autoRemove(false)
                    .enableNext()
                    .setOnLayoutCallback(new HighLightInterface.OnLayoutCallback() {
                        @Override
                        public void onLayouted() {
                            int count = dialog.getChildCount();
                            for (int i = 0; i < count; i++) {
                                View childView = dialog.getChild(i);
                                if (childView instanceof LocalSpan) {
                                    mHightLight.addHighLight(childView, R.layout.view_guide_local, new CenterPosCallback(20), new RectLightShape(off, 0, 0));
                                } else if (childView instanceof DarwinSpan) {
                                    mHightLight.addHighLight(childView, R.layout.view_guide_challenge, new CenterPosCallback(20), new RectLightShape(off, 0, 0));
                                } else if (childView instanceof CameraSpan) {
                                    mHightLight.addHighLight(childView, R.layout.view_guide_camera, new CenterPosCallback(20), new RectLightShape(off, 0, 0));
                                } else if (childView instanceof QuarorixSpan) {
                                    mHightLight.addHighLight(childView, R.layout.view_guide_quarorix, new CenterPosCallback(20), new RectLightShape(off, 0, 0));
                                }
                            }
                            mHightLight.show();
                        }
                    })
                    .setClickCallback(new HighLightInterface.OnClickCallback() {
                        @Override
                        public void onClick() {
                            mHightLight.next();
                        }
                    });
        }
    }

    /**
     * 设置透明的statuBar
     *
     * @param dialog dialog
     */
    private void setScreenOption(DialogView dialog) {
        // 4.4以上设置透明状态栏
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN);
            dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
            dialog.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
        }
        // 5.0以上系统设置透明状态栏
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS | WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
            dialog.getWindow().setStatusBarColor(Color.TRANSPARENT);
            dialog.getWindow().setNavigationBarColor(Color.TRANSPARENT);
            dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        }
    }

    private class CenterPosCallback extends OnBaseCallback {
        public CenterPosCallback(float offset) {
            super(offset);
        }

        @Override
        public void getPosition(float rightMargin, float bottomMargin, RectF rectF, HighLight.MarginInfo marginInfo) {
            marginInfo.bottomMargin = rectF.height() + bottomMargin + offset;
        }
    }
}
