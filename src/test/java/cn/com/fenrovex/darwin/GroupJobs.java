package cn.com.fenrovex.darwin;

import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.json.JSONArray;
import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

import cn.com.fenrovex.darwin.database.UserDAO;
import cn.com.fenrovex.darwin.modules.service.api.ApiManager;
import cn.com.fenrovex.darwin.sns.teamlab.TouchTeamLab;
import darwinserver.DarwinServer;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** What the group chat and group management job tests share. */
public final class GroupJobs {
    private GroupJobs() {
    }

    /** Starts the server stand-in on a free port with the seed changed by edit, and points the app at it. */
    public static DarwinServer startServer(Consumer<JsonObject> edit) throws Exception {
        JsonObject seed = new JsonParser().parse(new String(Files.readAllBytes(Paths.get(DarwinServer.DEFAULT_SEED)),
                StandardCharsets.UTF_8)).getAsJsonObject();
        edit.accept(seed);
        File file = File.createTempFile("seed", ".json");
        file.deleteOnExit();
        Files.write(file.toPath(), seed.toString().getBytes(StandardCharsets.UTF_8));
        DarwinServer server = DarwinServer.start(0, file.getPath());
        Context context = RuntimeEnvironment.getApplication();
        new UserDAO(context).saveKey(context.getString(R.string.url_head), server.getBaseUrl());
        ApiManager.init(server.getBaseUrl());
        return server;
    }

    /** MainActivity after the page signed a seed user in with setUser, as the login page does. */
    public static MainActivity signedIn(String userId) throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        JSONObject user = new JSONObject().put("userId", userId).put("accessToken", "token-" + userId)
                .put("nickName", "u" + userId).put("stageId", 2).put("stageName", "资深摄影师").put("photoUrl", "");
        TestApp.send(main.web_view, "setUser", user);
        return main;
    }

    /** The chat room the page opens with showGroupChat, once its group detail has arrived. */
    public static ChatRoomActivity openRoom(MainActivity main, String groupId) throws Exception {
        TestApp.send(main.web_view, "showGroupChat", new JSONObject().put("groupId", groupId));
        Intent intent = shadowOf(main).getNextStartedActivity();
        final ChatRoomActivity room = Robolectric.buildActivity(ChatRoomActivity.class, intent).setup().get();
        await(() -> room.findViewById(R.id.title).getVisibility() == View.VISIBLE);
        settle();
        return room;
    }

    public static String text(View view) {
        return ((android.widget.TextView) view).getText().toString();
    }

    /** Runs the main looper until the condition holds (at most 5 s). */
    public static void await(BooleanSupplier condition) throws Exception {
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(50);
        }
        assertTrue(condition.getAsBoolean());
    }

    /** Lets calls in flight come back and their replies run. */
    public static void settle() throws Exception {
        for (int i = 0; i < 10; i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(40);
        }
    }

    /** Lets the given time pass on the main looper, with the calls it starts answered. */
    public static void pass(int seconds) throws Exception {
        for (int i = 0; i < seconds * 4; i++) {
            ShadowLooper.idleMainLooper(250, TimeUnit.MILLISECONDS);
            Thread.sleep(40);
        }
    }

    /** A finger drag by dy pixels (positive: down, which pulls a list at its top). */
    public static void drag(View view, int dy) throws Exception {
        long t = SystemClock.uptimeMillis();
        int x = view.getWidth() / 2;
        int y = dy > 0 ? 10 : view.getHeight() - 10;
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 10; i++) {
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x, y + dy * i / 10, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 110, MotionEvent.ACTION_UP, x, y + dy, 0));
        settle();
    }

    /** Scrolls the list to its top or end and pulls on from there. */
    public static void pull(ListView list, boolean older) throws Exception {
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        list.setSelection(older ? 0 : list.getCount() - 2);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        drag(list, older ? 300 : -300);
    }

    /** The row of the chat list showing message index (0: the first message), scrolled into view. */
    public static View row(ListView list, int index) {
        list.setSelection(index + 1);
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        return list.getChildAt(index + 1 - list.getFirstVisiblePosition());
    }

    /** Taps the clickable view that shows the text, in the window of the latest dialog. */
    public static void tapInDialog(String text) throws Exception {
        ArrayList<View> found = new ArrayList<>();
        ShadowDialog.getLatestDialog().getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        View view = found.get(0);
        while (!view.hasOnClickListeners()) {
            view = (View) view.getParent();
        }
        view.performClick();
        settle();
    }

    /** A message (chatKbn "0": text; "1": the photo at that URL) a member posts from another phone; returns its id. */
    public static String post(String userId, String groupId, String chatKbn, String text) throws Exception {
        String photoUrl = "1".equals(chatKbn) ? text : "";
        JSONObject reply = new JSONObject(ApiManager.chatMessageAdd(TouchTeamLab.getAuthCd("DARWIN_API_1014", userId),
                "token-" + userId, userId, groupId, chatKbn, photoUrl.isEmpty() ? text : "", photoUrl, null, "", null, null)
                .toBlocking().first());
        return reply.getJSONObject("results").getJSONObject("message").getString("messageId");
    }

    public static void delete(String userId, String groupId, String messageId) {
        ApiManager.chatMessageDel(TouchTeamLab.getAuthCd("DARWIN_API_1015", userId), "token-" + userId, userId, groupId,
                messageId, null, null).toBlocking().first();
    }

    /** The group's messages as the server holds them now, oldest first, read as member 1002. */
    public static JSONArray messages(String groupId) throws Exception {
        return new JSONObject(ApiManager.chatMessageList(TouchTeamLab.getAuthCd("DARWIN_API_1033", "1002"), "token-1002",
                "1002", groupId, null, null, null, "100").toBlocking().first()).getJSONObject("results").getJSONArray("messageList");
    }
}
