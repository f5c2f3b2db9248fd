package cn.com.fenrovex.darwin;

import android.app.Activity;
import android.content.Context;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import cn.com.fenrovex.darwin.database.UserDAO;
import cn.com.fenrovex.darwin.modules.service.api.ApiManager;
import cn.com.fenrovex.darwin.modules.service.api.eventbus.LogoutEvent;
import cn.com.fenrovex.darwin.modules.service.api.request.PhotoCommentAddReq;
import cn.com.fenrovex.darwin.modules.service.api.request.PhotoCommentDelReq;
import cn.com.fenrovex.darwin.modules.service.api.request.PhotoCommentListReq;
import cn.com.fenrovex.darwin.modules.service.api.response.BaseResp;
import cn.com.fenrovex.darwin.modules.service.api.response.bean.PhotoCommentBean;
import cn.com.fenrovex.darwin.modules.service.api.response.result.MemberStatusResult;
import cn.com.fenrovex.darwin.modules.service.api.response.result.PhotoCommentResult;
import cn.com.fenrovex.darwin.modules.service.api.subscriper.BaseSubscriber;
import cn.com.fenrovex.darwin.sns.teamlab.TouchTeamLab;
import darwinserver.DarwinServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

/**
 * The app's own server calls (ApiManager, ApiService with the Req classes, TouchTeamLab) against
 * the server stand-in, reached only through the app's settings: ApiManager.init and url_head.
 */
@RunWith(RobolectricTestRunner.class)
public class ServerCallsTest {
    private DarwinServer server;
    private Context context;
    private final List<Object> events = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        server = DarwinServer.start(0, DarwinServer.DEFAULT_SEED);
        context = RuntimeEnvironment.getApplication();
        ApiManager.init(server.getBaseUrl());
        UserDAO dao = new UserDAO(context);
        dao.saveKey(context.getString(R.string.url_head), server.getBaseUrl());
        dao.saveKey("user", new JSONObject().put("userId", "1001").put("accessToken", "token-1001").toString());
        EventBus.getDefault().register(this);
    }

    @After
    public void tearDown() {
        EventBus.getDefault().unregister(this);
        server.stop();
    }

    @Subscribe
    public void onLogout(LogoutEvent event) {
        events.add(event);
    }

    @Test
    public void aChatMessageSentComesBackToTheOtherMemberFromTheDifferenceCall() throws Exception {
        String before = "2024-05-05 10:30:00.000";
        JSONObject added = new JSONObject(ApiManager.chatMessageAdd(TouchTeamLab.getAuthCd("DARWIN_API_1014", "1001"), "token-1001",
                "1001", "2001", "0", "今晚七点集合", null, before, null, null, null).toBlocking().single());
        assertEquals(200, added.getInt("status"));
        String messageId = added.getJSONObject("results").getJSONObject("message").getString("messageId");

        JSONObject difference = new JSONObject(ApiManager.chatMessageDifference(TouchTeamLab.getAuthCd("DARWIN_API_1013", "1002"),
                "token-1002", "1002", "2001", before, null, null).toBlocking().single());
        JSONArray messages = difference.getJSONObject("results").getJSONArray("messageList");
        assertEquals(1, messages.length());
        assertEquals(messageId, messages.getJSONObject(0).getString("messageId"));
        assertEquals("今晚七点集合", messages.getJSONObject(0).getString("comment"));
        assertEquals("阿光", messages.getJSONObject(0).getString("userName"));

        ApiManager.chatMessageDel(TouchTeamLab.getAuthCd("DARWIN_API_1015", "1001"), "token-1001", "1001", "2001", messageId, null, null)
                .toBlocking().single();
        JSONObject afterDelete = new JSONObject(ApiManager.chatMessageDifference(TouchTeamLab.getAuthCd("DARWIN_API_1013", "1002"),
                "token-1002", "1002", "2001", messages.getJSONObject(0).getString("updateTime"), null, null).toBlocking().single());
        JSONObject deleted = afterDelete.getJSONObject("results").getJSONArray("messageList").getJSONObject(0);
        assertEquals(messageId, deleted.getString("messageId"));
        assertEquals("1", deleted.getString("deleteFlg"));
    }

    @Test
    public void aWrongTokenIsRefusedAndTheSubscriberLogsOutInsteadOfShowingTheStatus() {
        final List<BaseResp<MemberStatusResult>> shown = new ArrayList<>();
        BaseSubscriber<MemberStatusResult> subscriber = new BaseSubscriber<MemberStatusResult>() {
            @Override
            public void onSuccess(BaseResp<MemberStatusResult> resp) {
                shown.add(resp);
            }
        };
        ApiManager.memberStatus("token-1001", "1001", TouchTeamLab.getAuthCd("DARWIN_API_0038", "1001"), "1001", null, null)
                .toBlocking().subscribe(subscriber);
        assertEquals(1, shown.size());
        assertEquals("阿光", shown.get(0).results.userStatus.nickName);
        assertTrue(events.isEmpty());

        ApiManager.memberStatus("token-1002", "1001", TouchTeamLab.getAuthCd("DARWIN_API_0038", "1001"), "1001", null, null)
                .toBlocking().subscribe(subscriber);
        assertEquals(1, shown.size());
        assertEquals(1, events.size());
    }

    @Test
    public void aLikeRaisesTheCountAndItsCancelLowersItForPhotosAndChatPhotos() throws Exception {
        String authAdd = TouchTeamLab.getAuthCd("DARWIN_API_0048", "1001");
        String authCancel = TouchTeamLab.getAuthCd("DARWIN_API_0053", "1001");
        JSONObject liked = new JSONObject(ApiManager.photoLikeAdd(authAdd, "token-1001", "1001", "5003", null, false, null, null)
                .toBlocking().single());
        assertEquals(3, liked.getJSONObject("results").getInt("likes"));
        JSONObject cancelled = new JSONObject(ApiManager.photoLikeCancel(authCancel, "token-1001", "1001", "5003", false, null, null)
                .toBlocking().single());
        assertEquals(2, cancelled.getJSONObject("results").getInt("likes"));

        JSONObject chatPhoto = new JSONObject(ApiManager.photoLikeCancel(authCancel, "token-1001", "1001", "9002", true, null, null)
                .toBlocking().single());
        assertEquals(0, chatPhoto.getJSONObject("results").getInt("likes"));
    }

    @Test
    public void aCommentAddedIsListedAndCanBeDeletedByItsAuthor() {
        PhotoCommentAddReq add = new PhotoCommentAddReq();
        add.userId = "1002";
        add.authCd = TouchTeamLab.getAuthCd("DARWIN_API_0051", add.userId);
        add.token = "token-1002";
        add.photoId = "5001";
        add.comment = "构图不错";
        assertTrue(ApiManager.getApiService().photoCommentAdd(add.toMap()).toBlocking().single().results.isSuccess());

        PhotoCommentBean newest = listComments().evaluation.get(0);
        assertEquals("构图不错", newest.comment);
        assertEquals("小雨", newest.nickname);
        assertEquals("3", listComments().photoComments);

        PhotoCommentDelReq delete = new PhotoCommentDelReq();
        delete.userId = "1002";
        delete.authCd = TouchTeamLab.getAuthCd("DARWIN_API_0052", delete.userId);
        delete.token = "token-1002";
        delete.photoId = "5001";
        delete.seqNo = String.valueOf(newest.seqNo);
        assertTrue(ApiManager.getApiService().photoCommentDel(delete.toMap()).toBlocking().single().results.isSuccess());
        assertEquals("2", listComments().photoComments);
    }

    private PhotoCommentResult listComments() {
        PhotoCommentListReq list = new PhotoCommentListReq();
        list.userId = "1002";
        list.authCd = TouchTeamLab.getAuthCd("DARWIN_API_0047", list.userId);
        list.token = "token-1002";
        list.photoId = "5001";
        list.count = 10;
        return ApiManager.getApiService().photoCommentList(list.toMap()).toBlocking().single().results;
    }

    @Test
    public void theSplashCallGivesAnImageUrlAndSkipTimeThatTheAppCanFetch() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        TouchTeamLab teamLab = new TouchTeamLab(activity);
        assertNotNull(teamLab.send(teamLab.getSplashURL("imei")));
        assertEquals(3, teamLab.getSkipTime());
        assertTrue(teamLab.getSplashJPGURL().startsWith(server.getBaseUrl()));
        InputStream image = new URL(teamLab.getSplashJPGURL()).openStream();
        assertTrue(image.read() != -1);
        image.close();
    }

    @Test
    public void aNotificationTappedMarksItsMessageReadThroughTheStoredActionUrl() throws Exception {
        String url = new TouchTeamLab(null).getMessageStatusUpdateActionUrl("token-1001", "1001", "7001");
        assertEquals(1, unreadCount());
        new TouchTeamLab(null).postUrlWithContext(context, url);
        assertEquals(0, unreadCount());
    }

    private int unreadCount() {
        Map<String, String> params = new HashMap<>();
        params.put("authCd", TouchTeamLab.getAuthCd("DARWIN_API_0035", "1001"));
        params.put("token", "token-1001");
        params.put("userId", "1001");
        return ApiManager.getApiService().unReadMsgCount(params).toBlocking().single().results.unreadCount;
    }
}
