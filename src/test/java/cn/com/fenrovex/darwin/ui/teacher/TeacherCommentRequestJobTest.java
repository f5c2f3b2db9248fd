package cn.com.fenrovex.darwin.ui.teacher;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;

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

import java.util.concurrent.Callable;

import cn.com.fenrovex.darwin.ContainerActivity;
import cn.com.fenrovex.darwin.MainActivity;
import cn.com.fenrovex.darwin.R;
import cn.com.fenrovex.darwin.TestApp;
import cn.pedant.SweetAlert.SweetAlertDialog;
import darwinserver.DarwinServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class TeacherCommentRequestJobTest {
    private DarwinServer server;
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        server = TestApp.startServerWithPhotos(17);
        TestApp.signIn();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)
                .putExtra(MainActivity.SCENE_WEBVIEW_URL, TestApp.urlHead() + "index_teacher.html");
        main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private RequestTeacherCommentFragment open(final int count) throws Exception {
        TestApp.send(main.web_view, "requestTeacherComment", new JSONObject().put("teacherId", "1003"));
        ContainerActivity container = Robolectric.buildActivity(ContainerActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        final RequestTeacherCommentFragment request = (RequestTeacherCommentFragment) container.getFragmentManager().findFragmentById(R.id.container);
        loaded(request, count);
        return request;
    }

    private static void loaded(final RequestTeacherCommentFragment request, final int count) throws Exception {
        TestApp.await(new Callable<Boolean>() {
            public Boolean call() {
                return request.gridview.getAdapter() != null && request.gridview.getAdapter().getItemCount() == count + 2;
            }
        });
        ShadowLooper.idleMainLooper();
    }

    private static View cell(RequestTeacherCommentFragment request, int index) {
        return request.gridview.findViewHolderForAdapterPosition(index + 1).itemView;
    }

    @Test
    public void aChosenPhotoWithACommentIsSentAndThePageShowsTheRequestFinished() throws Exception {
        RequestTeacherCommentFragment request = open(15);
        assertEquals(View.GONE, request.commentContainer.getVisibility());
        cell(request, 0).findViewById(R.id.rel_item).performClick();
        assertEquals(View.VISIBLE, request.commentContainer.getVisibility());
        request.commentInputView.setText(" 请看看 构图 ");
        TestApp.tap(request.getView().findViewById(R.id.comment_add));
        TestApp.await(new Callable<Boolean>() {
            public Boolean call() {
                return (TestApp.urlHead() + "index_teacher.html#request-finish").equals(TestApp.page(main.web_view).getLastLoadedUrl());
            }
        });
        assertTrue(request.getActivity().isFinishing());
        assertEquals("请看看 构图", server.records("teacherRequests").get(0).get("comment").getAsString());

        // the photo sent is now dimmed, and a tap gives the server's reason
        final RequestTeacherCommentFragment again = open(15);
        TestApp.await(new Callable<Boolean>() {
            public Boolean call() {
                return cell(again, 0).findViewById(R.id.photo_imageview).getAlpha() == 0.5f;
            }
        });
        cell(again, 0).findViewById(R.id.photo_imageview).performClick();
        assertEquals("已申请点评", ((android.widget.TextView) ShadowDialog.getLatestDialog().findViewById(R.id.title_text)).getText().toString());
        assertEquals(1f, cell(again, 1).findViewById(R.id.photo_imageview).getAlpha(), 0f);
    }

    @Test
    public void photosCome15APageAndNothingIsSentWithoutAPhotoOrAComment() throws Exception {
        RequestTeacherCommentFragment request = open(15);
        request.gridview.scrollToPosition(16);
        ShadowLooper.idleMainLooper();
        request.gridview.onScrollStateChanged(RecyclerView.SCROLL_STATE_IDLE);
        loaded(request, 19);

        request.commentInputView.setText("请看看构图");
        request.getView().findViewById(R.id.comment_add).performClick();
        ShadowLooper.idleMainLooper();
        assertNull(ShadowToast.getTextOfLatestToast());

        request.gridview.scrollToPosition(0);
        ShadowLooper.idleMainLooper();
        cell(request, 0).findViewById(R.id.rel_item).performClick();
        request.commentInputView.setText("   ");
        request.getView().findViewById(R.id.comment_add).performClick();
        assertEquals(request.getString(R.string.request_teacher_comment_null), ShadowToast.getTextOfLatestToast());
        Thread.sleep(300);
        ShadowLooper.idleMainLooper();
        assertFalse(request.getActivity().isFinishing());
    }
}
