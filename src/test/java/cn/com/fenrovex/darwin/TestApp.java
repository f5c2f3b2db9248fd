package cn.com.fenrovex.darwin;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowWebView;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.concurrent.Callable;

import cn.com.fenrovex.darwin.database.UserDAO;
import cn.com.fenrovex.darwin.modules.service.api.ApiManager;
import darwinserver.DarwinServer;
import wendu.webviewjavascriptbridge.WVJBWebView;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * What the job tests share: the server stand-in started in-process and the app's settings pointed at
 * it, a signed-in seed user, and a page's bridge call with the reply it gets back.
 */
public final class TestApp {

    private TestApp() {
    }

    /** Starts the server stand-in on a free port and stores it as the app's url_head and API base. */
    public static DarwinServer startServer() throws Exception {
        DarwinServer server = DarwinServer.start(0, DarwinServer.DEFAULT_SEED);
        Context context = RuntimeEnvironment.getApplication();
        new UserDAO(context).saveKey(context.getString(R.string.url_head), server.getBaseUrl());
        ApiManager.init(server.getBaseUrl());
        return server;
    }

    /**
     * Like startServer, with n more photos of user 1001 in the seed, older than the seeded ones:
     * ids 6001 (the oldest) to 6000+n.
     */
    public static DarwinServer startServerWithPhotos(int n) throws Exception {
        JsonObject seed = new JsonParser().parse(new String(Files.readAllBytes(Paths.get(DarwinServer.DEFAULT_SEED)), "UTF-8")).getAsJsonObject();
        for (int i = 1; i <= n; i++) {
            JsonObject photo = seed.getAsJsonArray("photos").get(0).getAsJsonObject().deepCopy();
            photo.addProperty("photoId", String.valueOf(6000 + i));
            photo.addProperty("createTime", String.format("2023-01-%02d 00:00:00.000", i));
            seed.getAsJsonArray("photos").add(photo);
        }
        File file = File.createTempFile("seed", ".json");
        file.deleteOnExit();
        Files.write(file.toPath(), seed.toString().getBytes("UTF-8"));
        DarwinServer server = DarwinServer.start(0, file.getPath());
        Context context = RuntimeEnvironment.getApplication();
        new UserDAO(context).saveKey(context.getString(R.string.url_head), server.getBaseUrl());
        ApiManager.init(server.getBaseUrl());
        return server;
    }

    /** Runs the main looper until the condition holds (a few seconds at most), and asserts it. */
    public static void await(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 100 && !condition.call(); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(30);
        }
        assertTrue(condition.call());
    }

    /** Stores seed user 1001 (token-1001) as the signed-in user under user and userParams, as the page's setUser does. */
    public static JSONObject signIn() throws Exception {
        JSONObject user = new JSONObject().put("userId", "1001").put("accessToken", "token-1001")
                .put("nickName", "达尔文").put("photoUrl", "");
        UserDAO dao = new UserDAO(RuntimeEnvironment.getApplication());
        dao.saveKey("user", user.toString());
        dao.saveKey("userParams", user.toString());
        return user;
    }

    public static String urlHead() {
        Context context = RuntimeEnvironment.getApplication();
        return new UserDAO(context).readKey(context.getString(R.string.url_head));
    }

    /**
     * Sends {"msg": msg, "params": params} to the page's "darwin" handler through the bridge's page
     * entry, runs the main looper, and returns the text of the reply the page got (null if none).
     */
    public static String send(WVJBWebView webView, String msg, JSONObject params) throws Exception {
        ShadowWebView page = page(webView);
        String before = page.getLastEvaluatedJavascript();
        JSONObject data = new JSONObject().put("msg", msg);
        if (params != null) {
            data.put("params", params);
        }
        webView.call("darwin", data.toString(), "cb");
        ShadowLooper.idleMainLooper();
        String script = page.getLastEvaluatedJavascript();
        if (script == null || script.equals(before)) {
            return null;
        }
        // WebViewJavascriptBridge._handleResponse("cb","<reply>")
        String quoted = script.substring(script.indexOf(',') + 1, script.lastIndexOf(')'));
        return new org.json.JSONArray("[" + quoted + "]").getString(0);
    }

    /** The text of the last reply the page got (null if none), for replies that come later. */
    public static String lastReply(WVJBWebView webView) throws Exception {
        String script = page(webView).getLastEvaluatedJavascript();
        if (script == null) {
            return null;
        }
        String quoted = script.substring(script.indexOf(',') + 1, script.lastIndexOf(')'));
        return new org.json.JSONArray("[" + quoted + "]").getString(0);
    }

    /** The text of the last toast, plain or (as RunnableToast shows it) a TextView. */
    public static String lastToast() {
        android.widget.Toast toast = org.robolectric.shadows.ShadowToast.getLatestToast();
        if (toast != null && toast.getView() instanceof android.widget.TextView) {
            return ((android.widget.TextView) toast.getView()).getText().toString();
        }
        return org.robolectric.shadows.ShadowToast.getTextOfLatestToast();
    }

    /** A finger's tap on the middle of view, given to its window where it lands: the topmost view there takes it. */
    public static void tap(View view) {
        ShadowLooper.idleMainLooper();
        int[] at = new int[2];
        view.getLocationInWindow(at);
        float x = at[0] + view.getWidth() / 2f, y = at[1] + view.getHeight() / 2f;
        long t = android.os.SystemClock.uptimeMillis();
        view.getRootView().dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, x, y, 0));
        view.getRootView().dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 50, android.view.MotionEvent.ACTION_UP, x, y, 0));
        ShadowLooper.idleMainLooper();
    }

    /** Runs the main looper until condition holds, for at most five seconds. */
    public static boolean waitFor(java.util.concurrent.Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 100; i++) {
            ShadowLooper.idleMainLooper();
            if (condition.call()) {
                return true;
            }
            Thread.sleep(50);
        }
        return false;
    }

    /** Installs another app (a share or sign-in app the code checks for) on the device. */
    public static void installApp(String packageName, int versionCode) {
        android.content.pm.PackageInfo info = new android.content.pm.PackageInfo();
        info.packageName = packageName;
        info.versionCode = versionCode;
        info.applicationInfo = new android.content.pm.ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
    }

    /** Answers the device's queries to a content authority (contacts, media) with fresh rows each time. */
    public static void provide(String authority, final java.util.function.Function<android.net.Uri, android.database.Cursor> rows) {
        org.robolectric.shadows.ShadowContentResolver.registerProviderInternal(authority, new android.content.ContentProvider() {
            @Override
            public boolean onCreate() {
                return true;
            }

            @Override
            public android.database.Cursor query(android.net.Uri uri, String[] projection, String selection, String[] args, String order) {
                return rows.apply(uri);
            }

            @Override
            public String getType(android.net.Uri uri) {
                return null;
            }

            @Override
            public android.net.Uri insert(android.net.Uri uri, android.content.ContentValues values) {
                return null;
            }

            @Override
            public int delete(android.net.Uri uri, String selection, String[] args) {
                return 0;
            }

            @Override
            public int update(android.net.Uri uri, android.content.ContentValues values, String selection, String[] args) {
                return 0;
            }
        });
    }

    /** The shadow of the system WebView that the X5 WebView falls back to here. */
    public static ShadowWebView page(WVJBWebView webView) {
        return shadowOf(systemWebView(webView));
    }

    private static android.webkit.WebView systemWebView(View view) {
        if (view instanceof android.webkit.WebView) {
            return (android.webkit.WebView) view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                android.webkit.WebView found = systemWebView(group.getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
