package cn.com.fenrovex.darwin;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.TextView;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.List;
import java.util.concurrent.Callable;

import cn.com.fenrovex.darwin.modules.service.api.ApiManager;
import cn.com.fenrovex.darwin.modules.service.api.request.PhotoCommentAddReq;
import cn.com.fenrovex.darwin.modules.service.api.request.PhotoCommentListReq;
import cn.com.fenrovex.darwin.modules.service.api.response.bean.PhotoCommentBean;
import cn.com.fenrovex.darwin.sns.teamlab.TouchTeamLab;
import cn.pedant.SweetAlert.SweetAlertDialog;
import darwinserver.DarwinServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The comments of a photo, opened from a page's showComment. */
@RunWith(RobolectricTestRunner.class)
public class PhotoCommentJobTest {
    private DarwinServer server;
    private PhotoCommentActivity comments;
    private RecyclerView list;
    private EditText edit;

    @Before
    public void setUp() throws Exception {
        server = TestApp.startServer();
        TestApp.signIn();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private void open(int count) throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)
                .putExtra(MainActivity.SCENE_WEBVIEW_URL, TestApp.urlHead() + "index_mypage.html#photo-native/5001?from=timeline");
        MainActivity main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        TestApp.send(main.web_view, "showComment", new JSONObject().put("photoId", "5001"));
        comments = Robolectric.buildActivity(PhotoCommentActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        list = (RecyclerView) comments.findViewById(R.id.photo_comment_list);
        edit = (EditText) comments.findViewById(R.id.photo_comment_edit);
        shown(count);
    }

    /** Waits until the list shows count comments (it wraps them in a refresh header and a footer). */
    private void shown(final int count) throws Exception {
        TestApp.await(new Callable<Boolean>() {
            public Boolean call() {
                return list.getAdapter().getItemCount() == count + 2;
            }
        });
        ShadowLooper.idleMainLooper();
    }

    private String text(int row) {
        return ((TextView) list.findViewHolderForAdapterPosition(row + 1).itemView.findViewById(R.id.comment)).getText().toString();
    }

    private void send(String text, int count) throws Exception {
        edit.setText(text);
        comments.findViewById(R.id.photo_comment_send).performClick();
        shown(count);
    }

    private static List<PhotoCommentBean> onServer() {
        PhotoCommentListReq req = new PhotoCommentListReq();
        req.userId = "1001";
        req.token = "token-1001";
        req.authCd = TouchTeamLab.getAuthCd("DARWIN_API_0047", "1001");
        req.photoId = "5001";
        req.count = 20;
        return ApiManager.getApiService().photoCommentList(req.toMap()).toBlocking().single().results.evaluation;
    }

    @Test
    public void commentsAreListedAddedRepliedToDeletedAndMentionAUser() throws Exception {
        open(2);
        assertEquals("谢谢", text(0));
        assertEquals("光线真好", text(1));

        send("好看", 3);
        assertEquals("好看", text(0));
        assertEquals(comments.getString(R.string.comment_add_success), ShadowToast.getTextOfLatestToast());

        list.findViewHolderForAdapterPosition(3).itemView.performClick();
        assertEquals("回复小雨:", edit.getHint().toString());
        send("同意", 4);
        PhotoCommentBean reply = onServer().get(0);
        assertEquals("同意", reply.comment);
        assertEquals("1002", reply.atUserId);
        assertEquals("1", reply.atCommentSeq);

        list.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.comment_delete).performClick();
        SweetAlertDialog ask = (SweetAlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(ask != null && ask.isShowing());
        ask.findViewById(R.id.confirm_button).performClick();
        shown(3);
        assertEquals("好看", text(0));
        assertEquals(3, onServer().size());

        final RecyclerView atList = (RecyclerView) comments.findViewById(R.id.photo_comment_at_list);
        edit.setText("");
        edit.append("@小");
        TestApp.await(new Callable<Boolean>() {
            public Boolean call() {
                return atList.isShown() && atList.getAdapter().getItemCount() == 3;
            }
        });
        ShadowLooper.idleMainLooper();
        atList.findViewHolderForAdapterPosition(1).itemView.performClick();
        assertEquals("@小雨 ", edit.getText().toString());
    }

    @Test
    public void commentsCome10APageAndAnEmptyOrBlankCommentIsNotSent() throws Exception {
        for (int i = 1; i <= 9; i++) {
            PhotoCommentAddReq req = new PhotoCommentAddReq();
            req.userId = "1002";
            req.token = "token-1002";
            req.authCd = TouchTeamLab.getAuthCd("DARWIN_API_0051", "1002");
            req.photoId = "5001";
            req.comment = "第" + i + "条";
            ApiManager.getApiService().photoCommentAdd(req.toMap()).toBlocking().single();
        }
        open(10);
        assertEquals("第9条", text(0));
        list.scrollToPosition(10);
        ShadowLooper.idleMainLooper();
        list.onScrollStateChanged(RecyclerView.SCROLL_STATE_IDLE);
        shown(11);
        list.scrollToPosition(11);
        ShadowLooper.idleMainLooper();
        assertEquals("光线真好", text(10));

        edit.setText("");
        comments.findViewById(R.id.photo_comment_send).performClick();
        assertEquals(comments.getString(R.string.comment_add_empty), ShadowToast.getTextOfLatestToast());
        edit.setText("   ");
        comments.findViewById(R.id.photo_comment_send).performClick();
        assertEquals(comments.getString(R.string.comment_add_blank), ShadowToast.getTextOfLatestToast());
        assertEquals(11, onServer().size());
    }
}
