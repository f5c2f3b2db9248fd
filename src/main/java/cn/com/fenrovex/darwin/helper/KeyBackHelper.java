/*
 * Decides what the hardware back key does on a screen hosting a WVJBWebView. Depending on the
 * case, it sends the app to the background, switches scenes by posting ShowScene events on the
 * EventBus, opens or finishes activities, or hands control to the web page's back callback.
 * dispatchKeyEvent is the entry point. It reads login state, a stored back-override JSON string
 * and the news origin from UserDAO, and asks the activity, as IScene, which fragment is on top.
 * The host sets the unsupported-operation callback and the exit flag beforehand, and dispatch
 * consults them.
 */
package cn.com.fenrovex.darwin.helper;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;

import cn.com.fenrovex.darwin.ChatRoomActivity;
import cn.com.fenrovex.darwin.MainActivity;
import cn.com.fenrovex.darwin.PhotoCommentActivity;
import cn.com.fenrovex.darwin.R;
import cn.com.fenrovex.darwin.ShowHtmlWithMenuActivity;
import cn.com.fenrovex.darwin.database.UserDAO;
import cn.com.fenrovex.darwin.model.ISidebar;
import cn.com.fenrovex.darwin.modules.service.api.eventbus.ShowScene;
import cn.com.fenrovex.darwin.scene.IScene;
import cn.com.fenrovex.darwin.ui.challenge.ChallengeFragment;
import cn.com.fenrovex.darwin.ui.managegroup.ManageJoinGroupMemActivity;
import cn.com.fenrovex.darwin.ui.news.NewsFragment;
import cn.com.fenrovex.darwin.ui.timeline.TimelineFragment;
import cn.com.fenrovex.darwin.utils.ChallengeUtil;
import cn.com.fenrovex.darwin.utils.RouteBackUtils;
import cn.pedant.SweetAlert.SweetAlertDialog;

import com.netease.pushservice.core.ServiceManager;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

import wendu.webviewjavascriptbridge.WVJBWebView;

public class KeyBackHelper {

    /**
     * Read only in the exception path of dispatchKeyEvent: true sends the task to the background,
     * false finishes the activity.
     */
    private boolean allowShowExitDialog;

    public KeyBackHelper(boolean allowShowExitDialog) {
        this.allowShowExitDialog = allowShowExitDialog;
    }

    /**
     * Leaves allowShowExitDialog false, so a failure during dispatch finishes the activity.
     */
    public KeyBackHelper() {}

    public void setAllowShowExitDialog(boolean allowShowExitDialog) {
        this.allowShowExitDialog = allowShowExitDialog;
    }

    /**
     * Matches by substring against the first sidebar URL, so any URL containing it counts;
     * currentPage must be non-null.
     */
    private boolean isTimeline(String currentPage) {

        return currentPage.contains(ISidebar.url[0]);
    }

    private void showTimeline() {
        EventBus.getDefault().post(new ShowScene(TimelineFragment.getRouterName(), false));
    }

    /**
     * Returns true when the back press is consumed. Non-back keys, key-up events, and back presses
     * with no web view or an empty URL return false so the caller can apply default handling. The
     * checks run in order: logged-out state, timeline on top, challenge and news fragments, then
     * the URL's back target.
     */
    public boolean dispatchKeyEvent(final Activity activity, KeyEvent event, final WVJBWebView webView, final WVJBWebView.WVJBResponseCallback reponseCallBack) {
        //按下了返回键 进行特殊处理
        boolean result = false;
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            result = true;
            if (webView != null && !TextUtils.isEmpty(webView.getUrl())) {


                // A new DAO is built per key press, so values written since the last press are
                // seen.
                UserDAO dao = new UserDAO(activity);

                // Null means no page asked to override back; a non-null value must be JSON because
                // both branches that use it parse it.
                String allowBackStr = dao.readKey("key_allowBack");
                //判断如果还非登录状态则直接返回到手机后台 回到登陆界面
                try {

                    // Logged-in state is inferred solely from a non-empty "user" key.
                    boolean isLogin = !TextUtils.isEmpty(dao.readKey("user"));
                    // When logged out, back sends the app to the background, except on the
                    // forgotten-password login page, which falls through to normal routing.
                    if (!isLogin && allowMoveTaskToBack(webView.getUrl())) {
                        activity.moveTaskToBack(true);
                        return true;
                    }

                    //检测时间线是否在最上层
                    IScene iscene = (IScene) activity;
                    // The preceding cast needs the activity to implement IScene; otherwise the
                    // ClassCastException lands in the catch block, where allowShowExitDialog
                    // decides between backgrounding and finishing.
                    boolean isScene = iscene.isOnTop(TimelineFragment.class);

                    Activity topActivity = ActivityLifecycleHelper.getInstace().getTopActivity();
                    // With the timeline on top in the main or menu-HTML activity, back backgrounds
                    // the app instead of closing it.
                    if (isScene && (topActivity instanceof MainActivity || topActivity instanceof ShowHtmlWithMenuActivity)) {
                        activity.moveTaskToBack(true);
                        return true;
                    }

                    if (activity instanceof IScene) {
                        iscene = (IScene) activity;
                        isScene = iscene.isOnTop(ChallengeFragment.class);
                        if (isScene) {
                            // With the challenge fragment on top, ChallengeUtil picks the next
                            // scene and the press is consumed.
                            ChallengeUtil.checkNextScene(dao, activity);
                            return true;
                        } else {
                            isScene = iscene.isOnTop(NewsFragment.class);
                            if (isScene) {
                                // The news page stores where it was opened from, and back returns
                                // there; an empty or unrecognised value falls through to URL-based
                                // routing below.
                                String key = dao.readKey("DaoKeys.News.FROM_PAGE_KEY");
                                if (!TextUtils.isEmpty(key)) {
                                    switch (key) {
                                        case "TIMELINE":
                                            EventBus.getDefault().post(new ShowScene(TimelineFragment.getRouterName(), false));
                                            return true;
                                        case "CHALLENGE":
                                            EventBus.getDefault().post(new ShowScene(ChallengeFragment.getRouterName(), false));
                                            return true;
                                        case "TEACHER":
                                            // Teacher and settings pages are web scenes, built
                                            // from the stored URL head plus a page name and a
                                            // from=timeline query.
                                            EventBus.getDefault().post(new ShowScene(dao.readKey(activity.getString(R.string.url_head)) + "index_teacher.html?from=timeline"));
                                            return true;
                                        case "SETTING":
                                            EventBus.getDefault().post(new ShowScene(dao.readKey(activity.getString(R.string.url_head)) + "index_setting.html?from=timeline"));
                                            return true;
                                        default:
                                            break;
                                    }
                                }
                            }
                        }
                    }

                    boolean isVisible = false;
                    if (webView.getVisibility() == View.VISIBLE) {
                        isVisible = true;
                    }

                    if (webView.getUrl() == null) {
                        result = true;
                    } else {
                        // The back target taken from the current URL is honoured only while the
                        // web view is visible; otherwise the stored override or the timeline is
                        // used.
                        String backtarget = RouteBackUtils.retrieveBackurl(webView.getUrl());
                        if (backtarget != null && isVisible) {
                            // For the chat room target, the web scene is reset to index.html and
                            // the chat activity is started with the stored group id, a historyback
                            // flag of 1 and the stored isPush value.
                            if (ChatRoomActivity.getRouterName().equals(backtarget)) {
                                EventBus.getDefault().post(new ShowScene(dao.readKey(activity.getString(R.string.url_head)) + "index.html"));
                                Intent transIntent = new Intent();
                                transIntent.setClass(activity, ChatRoomActivity.class);
                                String groupId = dao.readKey("CHAT_GROUP_ID");
                                if (groupId != null) {
                                    transIntent.putExtra("groupId", groupId);
                                }
                                transIntent.putExtra("historyback", 1);
                                transIntent.putExtra("isPush", dao.readKey("isPush"));
                                activity.startActivity(transIntent);

                            } else if (PhotoCommentActivity.getRouterName().equals(backtarget) ||
                                    ManageJoinGroupMemActivity.getRouterName().equals(backtarget)) {
                                // For photo-comment and member-management targets, the current
                                // activity is finished instead of posting a scene.
                                activity.finish();
                            } else if ("equipment".equals(backtarget)) {
                                // The equipment target, and group settings without a stored
                                // override, are reported through unSupportCallback; with no
                                // callback set, the press is consumed silently.
                                if (unSupportCallback != null) {
                                    unSupportCallback.unSupportOperation();
                                }
                            } else if ("groupSetting".equals(backtarget) && allowBackStr == null) {
                                if (unSupportCallback != null) {
                                    unSupportCallback.unSupportOperation();
                                }
                            } else if ("groupSetting".equals(backtarget) && allowBackStr != null) {
                                // With an override stored, group settings passes the parsed JSON
                                // to the page's backCallback; parse errors are caught here, so the
                                // press still counts as consumed.
                                try {
                                    if (webView.backCallback != null) {
                                        JSONObject jsonObject = new JSONObject(allowBackStr);
                                        webView.backCallback.onResult(jsonObject);
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            } else {
                                // Any other target string is posted unchanged as the scene to
                                // show.
                                EventBus.getDefault().post(new ShowScene(backtarget));
                            }
                        } else {
                            // With no usable back target, a stored override goes to the page's
                            // backCallback. Without a callback, news pages recognised by
                            // NewsRouterHelper finish the activity, and all other pages return to
                            // the timeline. A JSON parse error here reaches the outer catch.
                            if (allowBackStr != null) {
                                if (webView.backCallback != null) {
                                    JSONObject jsonObject = new JSONObject(allowBackStr);
                                    webView.backCallback.onResult(jsonObject);
                                    return true;
                                } else {
                                    if (!TextUtils.isEmpty(webView.getUrl())&&NewsRouterHelper.checkRouterNewsName(webView.getUrl())) {
                                        activity.finish();
                                    } else {
                                        showTimeline();
                                    }
                                }
                            } else {
                                showTimeline();
                            }
                        }
                        // Marks the press consumed whichever branch ran, including branches that
                        // did nothing visible.
                        result = true;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // Any exception thrown during the routing above ends here.
                    if (allowShowExitDialog) {
                        activity.moveTaskToBack(true);
                        result = true;
                    } else {
                        activity.finish();
                        // Returning false after finish lets the caller process the key as well.
                        result = false;
                    }
                }
            }
        }
        return result;
    }

    /**
     * Removes the web view's child views and then destroys it; a null view is ignored.
     */
    private void webviewFinish(WVJBWebView webView) {
        if (webView != null) {
            webView.removeAllViews();
            webView.destroy();
        }
    }

    /**
     * Needs a non-null URL; only the forgotten-password fragment of the login page blocks
     * backgrounding.
     */
    private boolean allowMoveTaskToBack(String url) {
        return !url.contains("index_login.html#forgetpwd");
    }


    /**
     * Builds a warning dialog with confirm and cancel buttons. Confirm removes the activity as a
     * push ServiceManager event handler and finishes it; cancel only dismisses the dialog.
     */
    private void showExitDialog(final Activity activity) {
        SweetAlertDialog sweetAlertDialog = new SweetAlertDialog(activity, SweetAlertDialog.WARNING_TYPE);
        sweetAlertDialog.setTitleText("确认退出？");
        sweetAlertDialog.setConfirmText("确认");
        sweetAlertDialog.setCancelText("取消");
        sweetAlertDialog.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
            @Override
            public void onClick(SweetAlertDialog sweetAlertDialog) {
                // 结束程序，关闭主界面
                sweetAlertDialog.dismiss();

                ServiceManager.getInstance().removeEventHandler(activity);
                ServiceManager.getInstance().removeEventHandler(activity);
                activity.finish();
            }
        });
        sweetAlertDialog.setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
            @Override
            public void onClick(SweetAlertDialog sweetAlertDialog) {
                sweetAlertDialog.dismiss();
            }
        });

        sweetAlertDialog.show();
    }

    /**
     * Optional; when it is null, unsupported back targets do nothing but still consume the press.
     */
    private UnSupportCallback unSupportCallback;

    public void setUnSupportCallback(UnSupportCallback unSupportCallback) {
        this.unSupportCallback = unSupportCallback;
    }

    /**
     * Implemented by the host to react to back targets this helper cannot route itself.
     */
    public interface UnSupportCallback {
        void unSupportOperation();
    }
}
