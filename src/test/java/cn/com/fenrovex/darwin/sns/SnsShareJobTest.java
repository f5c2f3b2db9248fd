package cn.com.fenrovex.darwin.sns;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import com.google.gson.JsonObject;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.util.List;

import cn.com.fenrovex.darwin.MainActivity;
import cn.com.fenrovex.darwin.MainJob;
import cn.com.fenrovex.darwin.R;
import cn.com.fenrovex.darwin.ShowPageActivity;
import cn.com.fenrovex.darwin.TestApp;
import cn.com.fenrovex.darwin.WBShareActivity;
import cn.com.fenrovex.darwin.database.UserDAO;
import cn.com.fenrovex.darwin.model.spanview.CancelSpan;
import cn.com.fenrovex.darwin.model.spanview.ReportSpan;
import cn.com.fenrovex.darwin.ui.ShareLoadingDialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The page's snsShare and isSnsInstall, and showSpan's share dialog with its report rows. */
@RunWith(RobolectricTestRunner.class)
public class SnsShareJobTest extends MainJob {
    private String photoPage;

    @Override
    protected void beforeStart() {
        new UserDAO(org.robolectric.RuntimeEnvironment.getApplication()).saveKey("environment", "quarorix");
        photoPage = TestApp.urlHead() + "index_photo.html?photoId=5001";
    }

    private JSONObject share(String vendor) throws Exception {
        JSONObject shareToApi = new JSONObject().put("type", "photo").put("token", "token-1001").put("userId", "1001")
                .put("uuid", "u-1").put("photoId", "5001").put("groupId", "2001").put("groupName", "街拍");
        JSONObject content = new JSONObject().put("shareText", photoPage).put("shareTitle", "阿光的照片")
                .put("photoInfo", new JSONObject().put("photoId", "5001")).put("shareToApi", shareToApi);
        return new JSONObject().put("vendor", vendor).put("content", content.toString());
    }

    private static String lastShare() {
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("ShareAction");
        return logs.isEmpty() ? null : logs.get(logs.size() - 1).msg;
    }

    private static boolean loadingShown() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog instanceof ShareLoadingDialog && dialog.isShowing();
    }

    @Test
    public void aQuarorixShareSendsThePhotoToTheServerAndReportsTheShare() throws Exception {
        TestApp.installApp("com.quarorix.android", 40);
        new UserDAO(main).saveKey(main.getString(R.string.quarorix_token), "{\"access_token\":\"quarorix-1001\"}");

        TestApp.send(main.web_view, "snsShare", share("quarorix"));
        assertTrue(ShadowDialog.getLatestDialog() instanceof ShareLoadingDialog);
        assertTrue(TestApp.waitFor(() -> server.records("shares").size() == 2 && "分享成功".equals(TestApp.lastToast())));

        JsonObject upload = recorded("darwin_quarorix_share");
        JsonObject report = recorded("darwin_photo_share");
        assertEquals("5001", upload.get("photoId").getAsString());
        assertEquals(photoPage, upload.get("shareText").getAsString());
        assertEquals("1", report.get("snsShare").getAsString());
        assertEquals("1001", report.get("userId").getAsString());
        assertFalse(loadingShown());
    }

    private JsonObject recorded(String type) {
        for (JsonObject share : server.records("shares")) {
            if (type.equals(share.get("type").getAsString())) {
                return share;
            }
        }
        throw new AssertionError("no " + type);
    }

    @Test
    public void aWeiboShareAsksUmengForThePhotoLinkAndShowsItsFailure() throws Exception {
        TestApp.send(main.web_view, "snsShare", share("sina"));

        assertEquals("share to SINA: " + photoPage + "&from=weibo \"阿光的照片\": not installed", lastShare());
        Intent callback = shadowOf(main).getNextStartedActivity();
        assertEquals(WBShareActivity.class.getName(), callback.getComponent().getClassName());
        assertTrue(Robolectric.buildActivity(WBShareActivity.class, callback).setup().get().isFinishing());
        assertEquals("分享失败", TestApp.lastToast());
        assertFalse(loadingShown());
    }

    @Test
    public void theInstallChecksAnswerThePageAndStopTheSharesOfMissingApps() throws Exception {
        JSONObject none = new JSONObject(TestApp.send(main.web_view, "isSnsInstall", null));
        assertFalse(none.getBoolean("wechat") || none.getBoolean("qq") || none.getBoolean("quarorix"));
        assertTrue(none.getBoolean("weibo"));

        TestApp.send(main.web_view, "snsShare", share("wxtimeline"));
        assertEquals("未安装微信", TestApp.lastToast());
        TestApp.send(main.web_view, "snsShare", share("qzone"));
        assertEquals("未安装QQ", TestApp.lastToast());
        assertFalse(loadingShown());
        assertEquals(null, lastShare());

        TestApp.installApp("com.tencent.mobileqq", 1);
        TestApp.installApp("com.quarorix.android", 40);
        JSONObject installed = new JSONObject(TestApp.send(main.web_view, "isSnsInstall", null));
        assertTrue(installed.getBoolean("qq") && installed.getBoolean("quarorix"));
        TestApp.send(main.web_view, "snsShare", share("qzone"));
        assertEquals("share to QZONE: " + photoPage + "&from=qq \"阿光的照片\": not installed", lastShare());
    }

    @Test
    public void theShareDialogsReportRowSendsTheReportAndTheFollowerRowOpensTheGroupShare() throws Exception {
        JSONObject params = share("showSpan").put("report", true)
                .put("reportInfo", new JSONObject().put("reportKbn", new JSONArray()
                        .put(new JSONObject().put("1", "色情")).put(new JSONObject().put("2", "盗图"))))
                .put("platforms", new JSONArray("[\"wechat\",\"wxtimeline\",\"weibo\",\"qq\",\"qzone\",\"follower\"]"));
        params.put("content", new JSONObject(params.getString("content")));

        TestApp.send(main.web_view, "snsShare", params);
        Dialog panel = ShadowDialog.getLatestDialog();
        assertEquals(View.VISIBLE, panel.findViewById(R.id.follower_share_layout).getVisibility());
        panel.findViewById(R.id.reportlayout).performClick();
        assertFalse(panel.isShowing());
        ViewGroup menu = (ViewGroup) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_share_layout);
        View theft = menu.getChildAt(1);
        assertTrue(theft instanceof ReportSpan && menu.getChildAt(2) instanceof CancelSpan);

        theft.performClick();
        assertTrue(TestApp.waitFor(() -> "举报成功".equals(TestApp.lastToast())));
        JsonObject report = server.records("reports").get(0);
        assertEquals("5001", report.get("photoId").getAsString());
        assertEquals("1001", report.get("userId").getAsString());
        assertEquals("2", report.get("reason").getAsString());
        theft.performClick();
        assertTrue(TestApp.waitFor(() -> "您已经举报过这张照片".equals(TestApp.lastToast())));

        TestApp.send(main.web_view, "snsShare", params);
        ShadowDialog.getLatestDialog().findViewById(R.id.follower_share_layout).performClick();
        Intent page = shadowOf(main).getNextStartedActivity();
        assertEquals(ShowPageActivity.class.getName(), page.getComponent().getClassName());
        assertEquals(TestApp.urlHead() + "index_group.html#shareGroup/2001/街拍",
                new UserDAO(main).readKey(main.getString(R.string.show_page_url)));
    }
}
