package cn.com.fenrovex.darwin;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import cn.com.fenrovex.darwin.database.UserDAO;
import cn.com.fenrovex.darwin.group.bean.ChatGroupMessageObject;
import cn.com.fenrovex.darwin.modules.service.api.ApiManager;
import cn.com.fenrovex.darwin.sns.teamlab.TouchTeamLab;
import cn.pedant.SweetAlert.SweetAlertDialog;
import darwinserver.DarwinServer;

import static cn.com.fenrovex.darwin.GroupJobs.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The group chat room, opened by the page's showGroupChat against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ChatRoomJobTest {
    private DarwinServer server;

    @Before
    public void setUp() throws Exception {
        server = TestApp.startServer();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private static List<String> texts(ListView list) {
        List<String> texts = new ArrayList<>();
        for (int i = 1; i < list.getCount() - 1; i++) {
            texts.add(((ChatGroupMessageObject) list.getItemAtPosition(i)).getComment());
        }
        return texts;
    }

    @Test
    public void opensWithTheLatestMessagesLoadsOlderAndNewerOnPullsAndPollsForOthers() throws Exception {
        for (int i = 1; i <= 22; i++) {
            post("1002", "2001", "0", "m" + i);
        }
        ChatRoomActivity room = openRoom(signedIn("1001"), "2001");
        assertEquals("街拍小组", text(room.findViewById(R.id.title)));
        assertEquals("（2人）", text(room.findViewById(R.id.member_count)));
        ListView list = (ListView) room.findViewById(R.id.lv);
        assertEquals(20, texts(list).size());
        assertEquals("m3", texts(list).get(0));

        pull(list, true);
        assertEquals(25, texts(list).size());
        assertEquals("大家好", texts(list).get(0));

        // 1002 wrote after this user's last visit: the marker reloads from there, and pulls up bring the rest
        room.findViewById(R.id.tv_no_read_message).performClick();
        settle();
        assertEquals("我的投稿", texts(list).get(0));
        assertEquals("m19", texts(list).get(19));
        pull(list, false);
        assertEquals("m22", texts(list).get(22));
        pull(list, false);

        post("1002", "2001", "0", "new");
        pass(6);
        assertEquals("new", texts(list).get(23));
    }

    @Test
    public void sendsTextByButtonAndEnterKeepsBothOfTwoQuickOnesAndRefusesAnEmptyOne() throws Exception {
        ChatRoomActivity room = openRoom(signedIn("1001"), "2001");
        ListView list = (ListView) room.findViewById(R.id.lv);
        EditText input = (EditText) room.findViewById(R.id.et);
        input.setText("hello");
        room.findViewById(R.id.send).performClick();
        settle();
        assertEquals("hello", messages("2001").getJSONObject(3).getString("comment"));

        // B goes out once the server holds A, before the room has A's reply: B's reply echoes A
        input.append("A");
        input.append("\n");
        for (int i = 0; i < 100 && server.calls("darwin_chat_message_add") < 2; i++) {
            Thread.sleep(20);
        }
        Thread.sleep(200);
        input.append("B");
        input.append("\n");
        settle();
        assertEquals(Arrays.asList("大家好", "", "我的投稿", "hello", "A", "B"), texts(list));

        input.setText(" ");
        room.findViewById(R.id.send).performClick();
        assertEquals(room.getString(R.string.error_empty_message), ShadowToast.getTextOfLatestToast());
        assertEquals(6, messages("2001").length());
    }

    @Test
    public void sendsAPhotoFromThePhotoMenuOrFromAPastedPhotoUrl() throws Exception {
        ChatRoomActivity room = openRoom(signedIn("1001"), "2001");
        room.findViewById(R.id.upload_photo).performClick();
        tapInDialog("大影家投稿照片");
        PhotoActivity photos = Robolectric.buildActivity(PhotoActivity.class, shadowOf(room).getNextStartedActivity()).setup().get();
        final GridView grid = (GridView) photos.findViewById(R.id.photo_album);
        await(() -> grid.getCount() == 1);
        grid.performItemClick(grid.getChildAt(0), 0, 0);
        GestureImageActivity photo = Robolectric.buildActivity(GestureImageActivity.class, shadowOf(photos).getNextStartedActivity()).setup().get();
        photo.findViewById(R.id.select_btn).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm_button).performClick();
        settle();
        JSONObject sent = messages("2001").getJSONObject(3);
        assertEquals("2", sent.getString("chatKbn"));
        assertEquals("5001", sent.getString("photoId"));

        String url = "https://darwin.oss-cn-beijing.aliyuncs.com/img/p9.jpg";
        ClipboardManager clipboard = (ClipboardManager) room.getSystemService(Context.CLIPBOARD_SERVICE);
        clipboard.setPrimaryClip(ClipData.newPlainText("url", url + "?x=1"));
        EditText input = (EditText) room.findViewById(R.id.et);
        shadowOf(room).setCurrentFocus(input);
        input.setText(url + "?x=1");
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.send).performClick();
        settle();
        assertEquals(url, messages("2001").getJSONObject(4).getString("photoUrl"));
        assertEquals("1", messages("2001").getJSONObject(4).getString("chatKbn"));
    }

    @Test
    public void copiesResendsFailedMessagesWhileOthersChangesArriveAndDeletesOwn() throws Exception {
        ChatRoomActivity room = openRoom(signedIn("1002"), "2001");
        ListView list = (ListView) room.findViewById(R.id.lv);
        row(list, 0).findViewById(R.id.message_you).performLongClick();
        popupView(R.id.copy).performClick();
        ClipboardManager clipboard = (ClipboardManager) room.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("大家好", clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        // the owner takes 1002 out of the group for a while: what 1002 sends meanwhile fails
        ApiManager.quitFromGroup(TouchTeamLab.getAuthCd("DARWIN_API_1027", "1001"), "token-1001", "1001", "2001", 1002, null, null).toBlocking().first();
        EditText input = (EditText) room.findViewById(R.id.et);
        for (String key : new String[]{"a", "\n", "b", "\n"}) {
            input.append(key);
        }
        settle();
        assertEquals("您还不是该群组的成员", ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, row(list, 3).findViewById(R.id.resend_me).getVisibility());
        assertEquals(View.VISIBLE, row(list, 4).findViewById(R.id.resend_me).getVisibility());
        ApiManager.chatGroupMemberAdd(TouchTeamLab.getAuthCd("DARWIN_API_1026", "1002"), "token-1002", "1002", "2001", 1, null, null).toBlocking().first();

        delete("1001", "2001", "9001");
        pass(6);
        assertEquals(Arrays.asList("", "我的投稿", "a", "b"), texts(list));
        post("1001", "2001", "0", "y");
        delete("1001", "2001", "9003");
        row(list, 2).findViewById(R.id.resend_me).performClick();
        settle();
        assertEquals(Arrays.asList("", "a", "b", "y"), texts(list));
        assertEquals(View.GONE, row(list, 1).findViewById(R.id.resend_me).getVisibility());
        row(list, 2).findViewById(R.id.resend_me).performClick();
        settle();
        assertEquals("b", messages("2001").getJSONObject(3).getString("comment"));

        row(list, 0).findViewById(R.id.photo_me).performLongClick();
        popupView(R.id.delete).performClick();
        settle();
        assertEquals(Arrays.asList("a", "b", "y"), texts(list));
        assertEquals(3, messages("2001").length());
        assertEquals("y", messages("2001").getJSONObject(0).getString("comment"));
    }

    @Test
    public void aDeleteThatFailsKeepsTheMessage() throws Exception {
        ChatRoomActivity room = openRoom(signedIn("1002"), "2001");
        ListView list = (ListView) room.findViewById(R.id.lv);
        List<String> shown = texts(list);
        server.stop();
        row(list, 1).findViewById(R.id.photo_me).performLongClick();
        popupView(R.id.delete).performClick();
        settle();
        assertEquals(shown, texts(list));
        assertEquals(View.GONE, row(list, 1).findViewById(R.id.loading_me).getVisibility());
    }

    private static View popupView(int id) {
        return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(id);
    }

    @Test
    public void atPicksAMemberFromTheServersSortableListAndALongPressOnAnAvatarDoesTheSame() throws Exception {
        ChatRoomActivity room = openRoom(signedIn("1001"), "2001");
        EditText input = (EditText) room.findViewById(R.id.et);
        input.append("@");
        Intent picking = shadowOf(room).getNextStartedActivityForResult().intent;
        assertEquals("2001", picking.getStringExtra("groupId"));
        ChatRoomAtUserActivity picker = Robolectric.buildActivity(ChatRoomAtUserActivity.class, picking).setup().get();
        final RecyclerView members = (RecyclerView) picker.findViewById(R.id.lv_group);
        await(() -> members.getAdapter().getItemCount() == 4);
        assertEquals("阿光", name(members, 1));
        picker.findViewById(R.id.titlebar_menu).performClick();
        tapInDialog("按昵称排序");
        await(() -> "小雨".equals(name(members, 1)));
        members.findViewHolderForAdapterPosition(1).itemView.performClick();
        shadowOf(room).receiveResult(picking, Activity.RESULT_OK, shadowOf(picker).getResultIntent());
        assertEquals("@小雨 ", text(input));

        ListView list = (ListView) room.findViewById(R.id.lv);
        row(list, 1).findViewById(R.id.head_img_you).performLongClick();
        assertEquals("@小雨  @小雨 ", text(input));
    }

    private static String name(RecyclerView members, int position) {
        ShadowLooper.idleMainLooper();
        RecyclerView.ViewHolder holder = members.findViewHolderForAdapterPosition(position);
        return holder == null ? null : text(holder.itemView.findViewById(R.id.user_name));
    }

    @Test
    public void aNonMemberSeesTheCoverAndJoinsOrIsSentToApplyAndThePollStaysOneEveryFiveSeconds() throws Exception {
        MainActivity main = signedIn("1003");
        ChatRoomActivity room = openRoom(main, "2001");
        assertEquals(View.VISIBLE, room.findViewById(R.id.cover_view).getVisibility());
        room.findViewById(R.id.cover_view).performClick();
        assertEquals(room.getString(R.string.error_is_not_group_member), text(sweetAlert().findViewById(R.id.title_text)));
        sweetAlert().findViewById(R.id.confirm_button).performClick();
        TestApp.tap(room.findViewById(R.id.add_layout));
        settle();
        assertEquals(room.getString(R.string.add_group_success), text(sweetAlert().findViewById(R.id.title_text)));
        assertEquals("（3人）", text(room.findViewById(R.id.member_count)));
        sweetAlert().findViewById(R.id.confirm_button).performClick();
        assertEquals(View.GONE, room.findViewById(R.id.cover_view).getVisibility());
        pass(2);
        int polls = server.calls("darwin_chat_message_difference");
        pass(20);
        assertEquals(4, server.calls("darwin_chat_message_difference") - polls);

        ChatRoomActivity applying = openRoom(main, "2002");
        applying.findViewById(R.id.add_layout).performClick();
        settle();
        Intent apply = shadowOf(applying).getNextStartedActivity();
        assertEquals(ShowHtmlWithMenuActivity.class.getName(), apply.getComponent().getClassName());
        assertEquals("index_group.html#group/member/2002", apply.getStringExtra("messageUrl"));
    }

    @Test
    public void opensTheGroupsDetailSettingsAndShareAndReloadsTheGroupOnReturn() throws Exception {
        MainActivity main = signedIn("1001");
        TestApp.send(main.web_view, "showGroupChat", new JSONObject().put("groupId", "2001"));
        ActivityController<ChatRoomActivity> controller = Robolectric.buildActivity(ChatRoomActivity.class,
                shadowOf(main).getNextStartedActivity()).setup();
        ChatRoomActivity room = controller.get();
        settle();
        room.findViewById(R.id.title).performClick();
        settle();
        Intent detail = shadowOf(room).getNextStartedActivity();
        assertEquals(ShowHtmlWithMenuActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("index_group.html#detail/2001", detail.getStringExtra("messageUrl"));
        int loads = server.calls("darwin_chat_group_detail");
        controller.pause().stop().restart().start().resume();
        settle();
        assertEquals(loads + 1, server.calls("darwin_chat_group_detail"));

        UserDAO dao = new UserDAO(room);
        room.findViewById(R.id.right_support).performClick();
        assertEquals(ShowPageActivity.class.getName(), shadowOf(room).getNextStartedActivity().getComponent().getClassName());
        assertEquals(TestApp.urlHead() + "index_group.html#edit/1/2001", dao.readKey(room.getString(R.string.show_page_url)));

        room.findViewById(R.id.share_layout).performClick();
        View follower = ShadowDialog.getLatestDialog().findViewById(R.id.follower_share_layout);
        assertEquals(View.VISIBLE, follower.getVisibility());
        follower.performClick();
        assertEquals(ShowPageActivity.class.getName(), shadowOf(room).getNextStartedActivity().getComponent().getClassName());
        assertEquals(TestApp.urlHead() + "index_group.html#shareGroup/2001/街拍小组", dao.readKey(room.getString(R.string.show_page_url)));
    }

    @Test
    public void settingsTappedWhileTheGroupCannotLoadDoNothing() throws Exception {
        MainActivity main = signedIn("1001");
        server.stop();
        TestApp.send(main.web_view, "showGroupChat", new JSONObject().put("groupId", "2001"));
        ChatRoomActivity room = Robolectric.buildActivity(ChatRoomActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        settle();
        shadowOf(room).clearNextStartedActivities();
        room.findViewById(R.id.right_support).performClick();
        assertEquals(null, shadowOf(room).getNextStartedActivity());
    }

    @Test
    public void backStepsThePageBackWhenOpenedFromItAndOnlyClosesWhenOpenedFromAPush() throws Exception {
        MainActivity main = signedIn("1001");
        ChatRoomActivity room = openRoom(main, "2001");
        int backs = TestApp.page(main.web_view).getGoBackInvocations();
        TestApp.page(main.web_view).setCanGoBack(true);
        room.findViewById(R.id.back_button).performClick();
        settle();
        assertTrue(room.isFinishing());
        assertEquals(backs + 1, TestApp.page(main.web_view).getGoBackInvocations());

        ActivityController<MainActivity> running = Robolectric.buildActivity(MainActivity.class).setup();
        running.newIntent(new Intent().putExtra("messageUrl", "ChatRoomActivity/2001"));
        MainActivity pushed = running.get();
        Intent intent = shadowOf(pushed).getNextStartedActivity();
        assertEquals("2001", intent.getStringExtra("groupId"));
        room = Robolectric.buildActivity(ChatRoomActivity.class, intent).setup().get();
        settle();
        TestApp.page(pushed.web_view).setCanGoBack(true);
        backs = TestApp.page(pushed.web_view).getGoBackInvocations();
        room.findViewById(R.id.back_button).performClick();
        settle();
        assertTrue(room.isFinishing());
        assertEquals(backs, TestApp.page(pushed.web_view).getGoBackInvocations());
    }

    private static Dialog sweetAlert() {
        List<Dialog> dialogs = ShadowDialog.getShownDialogs();
        for (int i = dialogs.size() - 1; i >= 0; i--) {
            if (dialogs.get(i) instanceof SweetAlertDialog && dialogs.get(i).isShowing()) {
                return dialogs.get(i);
            }
        }
        return null;
    }
}
