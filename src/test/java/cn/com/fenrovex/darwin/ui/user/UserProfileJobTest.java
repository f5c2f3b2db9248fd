package cn.com.fenrovex.darwin.ui.user;

import android.content.Intent;
import android.widget.TextView;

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

import java.util.Map;
import java.util.concurrent.Callable;

import cn.com.fenrovex.darwin.ContainerActivity;
import cn.com.fenrovex.darwin.MainActivity;
import cn.com.fenrovex.darwin.R;
import cn.com.fenrovex.darwin.TestApp;
import cn.com.fenrovex.darwin.database.UserDAO;
import cn.com.fenrovex.darwin.model.DialogView;
import cn.com.fenrovex.darwin.model.spanview.CameraSpan;
import cn.com.fenrovex.darwin.model.spanview.LocalSpan;
import cn.com.fenrovex.darwin.modules.service.api.ApiManager;
import cn.com.fenrovex.darwin.modules.service.api.request.BaseReq;
import cn.com.fenrovex.darwin.modules.service.api.response.bean.UserStatusBean;
import cn.com.fenrovex.darwin.sns.teamlab.TouchTeamLab;
import cn.pedant.SweetAlert.SweetAlertDialog;
import darwinserver.DarwinServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class UserProfileJobTest {
    private DarwinServer server;
    private MainActivity main;
    private ActivityController<ContainerActivity> container;

    @Before
    public void setUp() throws Exception {
        // spinners report a selection on layout, as on a device, not from inside setSelection
        System.setProperty("robolectric.useRealSpinnerSelection", "true");
        server = TestApp.startServer();
        TestApp.signIn();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)
                .putExtra(MainActivity.SCENE_WEBVIEW_URL, TestApp.urlHead() + "index_mypage.html#main/-/gallery");
        main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
    }

    @After
    public void tearDown() {
        System.clearProperty("robolectric.useRealSpinnerSelection");
        server.stop();
    }


    private UserProfileFragment open() throws Exception {
        TestApp.send(main.web_view, "showUserProfile", new JSONObject().put("isNeedRefresh", "1"));
        container = Robolectric.buildActivity(ContainerActivity.class, shadowOf(main).getNextStartedActivity()).setup();
        final UserProfileFragment profile = (UserProfileFragment) container.get().getFragmentManager().findFragmentById(R.id.container);
        TestApp.await(new Callable<Boolean>() {
            public Boolean call() {
                return "阿光".equals(profile.nicknameView.getText().toString());
            }
        });
        return profile;
    }

    private static void save(UserProfileFragment profile, final String toast) throws Exception {
        ShadowToast.reset();
        profile.getView().findViewById(R.id.profile_save_btn).performClick();
        TestApp.await(new Callable<Boolean>() {
            public Boolean call() {
                return toast.equals(ShadowToast.getTextOfLatestToast());
            }
        });
    }

    private static UserStatusBean onServer() {
        BaseReq req = new BaseReq();
        req.userId = "1001";
        req.token = "token-1001";
        req.authCd = TouchTeamLab.getAuthCd("DARWIN_API_0065", "1001");
        return ApiManager.getApiService().memberProfile(req.getBaseMap()).toBlocking().single().results.userStatus;
    }

    @Test
    public void editedProfileIsSavedToTheServerTheStoredUserTheSideMenuAndThePage() throws Exception {
        UserProfileFragment profile = open();
        assertEquals("a@mail.example", profile.emailView.getText().toString());
        assertEquals("北京", ((Map) profile.provinceSpinner.getSelectedItem()).get("name"));
        assertEquals("东城区", ((Map) profile.areaSpinner.getSelectedItem()).get("name"));

        profile.nicknameView.setText("光影");
        profile.descriptionView.setText("夜景");
        profile.photoView.performClick();
        DialogView sources = (DialogView) ShadowDialog.getLatestDialog();
        assertTrue(sources.isShowing());
        assertTrue(sources.getChild(0) instanceof LocalSpan);
        assertTrue(sources.getChild(1) instanceof CameraSpan);
        String avatar = server.getBaseUrl() + "files/avatar.jpg";
        profile.getActivity().sendBroadcast(new Intent(UserProfileFragment.ACTION_AVATOR_CHANGED).putExtra("photoUrl", avatar));
        ShadowLooper.idleMainLooper();

        save(profile, "资料已保存");
        UserStatusBean saved = onServer();
        assertEquals("光影", saved.nickName);
        assertEquals("夜景", saved.description);
        assertEquals(avatar, saved.photoUrl);
        assertEquals("光影", new JSONObject(new UserDAO(main).readKey("userParams")).getString("nickName"));
        assertEquals("光影", new JSONObject(TestApp.send(main.web_view, "getUser", null)).getString("nickName"));
        assertEquals("光影", ((TextView) main.getSidebar().getUserItem().findViewById(R.id.profile_title)).getText().toString());
        String page = TestApp.page(main.web_view).getLastLoadedUrl();
        assertTrue(page, page.startsWith("javascript:nativeShowUserProfile({") && page.contains("\"nickName\":\"光影\""));
    }

    @Test
    public void anEmptyNicknameOrABadEmailIsRefusedAndBackWithChangesAsksFirst() throws Exception {
        UserProfileFragment profile = open();
        profile.nicknameView.setText("");
        save(profile, "请输入昵称");
        profile.nicknameView.setText("光影");
        profile.emailView.setText("a.mail.example");
        save(profile, "邮箱格式不正确");
        assertEquals("阿光", onServer().nickName);

        profile.getActivity().onBackPressed();
        SweetAlertDialog ask = (SweetAlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(ask.isShowing());
        assertFalse(profile.getActivity().isFinishing());
        ask.findViewById(R.id.confirm_button).performClick();
        assertTrue(profile.getActivity().isFinishing());
    }

    @Test
    public void aSaveAnsweredAfterTheScreenIsClosedIsStillStoredAndShown() throws Exception {
        UserProfileFragment profile = open();
        profile.nicknameView.setText("光影");
        ShadowToast.reset();
        profile.getView().findViewById(R.id.profile_save_btn).performClick();
        container.pause().stop().destroy();
        TestApp.await(new Callable<Boolean>() {
            public Boolean call() {
                return "资料已保存".equals(ShadowToast.getTextOfLatestToast());
            }
        });
        assertEquals("光影", new JSONObject(new UserDAO(main).readKey("userParams")).getString("nickName"));
    }
}
