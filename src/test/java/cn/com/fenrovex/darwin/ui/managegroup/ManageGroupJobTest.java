package cn.com.fenrovex.darwin.ui.managegroup;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import cn.com.fenrovex.darwin.ChatRoomActivity;
import cn.com.fenrovex.darwin.MainActivity;
import cn.com.fenrovex.darwin.R;
import cn.com.fenrovex.darwin.ShowHtmlWithMenuActivity;
import cn.com.fenrovex.darwin.TestApp;
import cn.com.fenrovex.darwin.modules.service.api.ApiManager;
import cn.com.fenrovex.darwin.modules.service.api.response.result.GroupMemberResult;
import cn.com.fenrovex.darwin.sns.teamlab.TouchTeamLab;
import darwinserver.DarwinServer;

import static cn.com.fenrovex.darwin.GroupJobs.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Member management and join applications, opened by the page, against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ManageGroupJobTest {
    private DarwinServer server;
    private MainActivity main;

    /** 17 more users, members of group 2001 and applicants to group 2002. */
    @Before
    public void setUp() throws Exception {
        server = startServer(seed -> {
            JsonArray users = seed.getAsJsonArray("users");
            JsonObject group = seed.getAsJsonArray("groups").get(0).getAsJsonObject();
            for (int i = 4; i <= 20; i++) {
                JsonObject user = users.get(1).getAsJsonObject().deepCopy();
                user.addProperty("userId", String.valueOf(1000 + i));
                user.addProperty("nickName", "成员" + i);
                users.add(user);
                group.getAsJsonArray("members").add(String.valueOf(1000 + i));
                JsonObject apply = seed.getAsJsonArray("applications").get(0).getAsJsonObject().deepCopy();
                apply.addProperty("applyUserId", String.valueOf(1000 + i));
                seed.getAsJsonArray("applications").add(apply);
            }
        });
        main = signedIn("1001");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private static List<String> members(String groupId) {
        List<String> names = new ArrayList<>();
        for (GroupMemberResult.GroupMemberPo member : ApiManager.groupMember(TouchTeamLab.getAuthCd("DARWIN_API_1028", "1001"),
                "token-1001", "1001", groupId, 1, 100, "", null, null).toBlocking().first().results.list) {
            names.add(member.userName);
        }
        return names;
    }

    private static void loadMore(RecyclerView list) throws Exception {
        list.scrollToPosition(list.getAdapter().getItemCount() - 1);
        settle();
        drag(list, -300);
    }

    private static TextView rowView(RecyclerView list, int row, int id) {
        return (TextView) list.findViewHolderForAdapterPosition(row + 1).itemView.findViewById(id);
    }

    @Test
    public void listsMembersFifteenAPageSearchesRemovesOneAndBackReloadsThePage() throws Exception {
        TestApp.send(main.web_view, "showManageGroupMemberList", new JSONObject().put("groupId", "2001"));
        ManageGroupActivity manage = Robolectric.buildActivity(ManageGroupActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        final RecyclerView list = (RecyclerView) manage.findViewById(R.id.lv_group);
        await(() -> list.getAdapter().getItemCount() == 14 + 2);
        loadMore(list);
        await(() -> list.getAdapter().getItemCount() == 18 + 2);

        EditText search = (EditText) manage.findViewById(R.id.et_search);
        search.setText("成员1");
        await(() -> list.getAdapter().getItemCount() == 10 + 2);
        search.setText("成员2");
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        await(() -> list.getAdapter().getItemCount() == 1 + 2);
        assertEquals("成员20", rowView(list, 0, R.id.tv_nick_name).getText().toString());

        rowView(list, 0, R.id.tv_out_group).performClick();
        await(() -> list.getAdapter().getItemCount() == 2);
        assertEquals(View.VISIBLE, manage.findViewById(R.id.tv_null_info).getVisibility());
        assertTrue(members("2001").contains("成员19"));
        assertTrue(!members("2001").contains("成员20"));

        int reloads = TestApp.page(main.web_view).getReloadInvocations();
        manage.findViewById(R.id.titlebar_back).performClick();
        assertTrue(manage.isFinishing());
        assertEquals(reloads + 1, TestApp.page(main.web_view).getReloadInvocations());
    }

    @Test
    public void listsJoinApplicationsAgreesToOneAndOpensTheApplicantOrTheGroupsChatRoom() throws Exception {
        TestApp.send(main.web_view, "showJoinGroupMemberList", null);
        ManageJoinGroupMemActivity joins = Robolectric.buildActivity(ManageJoinGroupMemActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        final RecyclerView list = (RecyclerView) joins.findViewById(R.id.lv_group);
        await(() -> list.getAdapter().getItemCount() == 15 + 2);
        loadMore(list);
        await(() -> list.getAdapter().getItemCount() == 18 + 2);

        list.scrollToPosition(0);
        settle();
        assertEquals("小雨", rowView(list, 0, R.id.tv_nick_name).getText().toString());
        rowView(list, 0, R.id.tv_agree).performClick();
        await(() -> "已同意".equals(rowView(list, 0, R.id.tv_agree).getText().toString()));
        assertTrue(members("2002").contains("小雨"));

        rowView(list, 0, R.id.tv_nick_name).performClick();
        Intent applicant = shadowOf(joins).getNextStartedActivity();
        assertEquals(ShowHtmlWithMenuActivity.class.getName(), applicant.getComponent().getClassName());
        assertEquals("index_mypage.html#main-native/1002/gallery?from=GroupApply", applicant.getStringExtra("messageUrl"));

        rowView(list, 0, R.id.tv_group_name).performClick();
        Intent chat = shadowOf(joins).getNextStartedActivity();
        assertEquals("2002", chat.getStringExtra("groupId"));
        ChatRoomActivity room = Robolectric.buildActivity(ChatRoomActivity.class, chat).setup().get();
        settle();
        int backs = TestApp.page(main.web_view).getGoBackInvocations();
        room.findViewById(R.id.back_button).performClick();
        assertTrue(room.isFinishing());
        assertEquals(backs, TestApp.page(main.web_view).getGoBackInvocations());
    }
}
