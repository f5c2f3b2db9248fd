package cn.com.fenrovex.darwin.sns.quarorix;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.quarorix.sdk.openapi.IQuarorixAPI;
import com.quarorix.sdk.openapi.QuarorixAPIImpl;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Scanner;

import cn.com.fenrovex.darwin.R;
import cn.com.fenrovex.darwin.application.MyApplication;
import cn.com.fenrovex.darwin.database.UserDAO;
import cn.com.fenrovex.darwin.model.URLDataPackage;

/**
 * Quarorix：SDK（安装检查、授权登录）和 Quarorix 开放接口。
 * Each get…Package method performs one call of the web API and returns its JSON; a call that
 * fails returns {"error": reason}, which the callers take as a lost token.
 */
public class TouchQuarorix {
    public static final String APP_ID = "YOUR_QUARORIX_APP_ID";
    private static final String REDIRECT_URI = "sample-blog.example";
    private static IQuarorixAPI api;

    /**
     * The SDK is bound to the activity that makes it (MainActivity), which its screens start from.
     */
    public TouchQuarorix(Activity activity) {
        api = null;
        getApi(activity);
    }

    /**
     * Null until a TouchQuarorix or getApi(Context) has made it.
     */
    public static IQuarorixAPI getApi() {
        return api;
    }

    public static IQuarorixAPI getApi(Context context) {
        if (api == null) {
            // The SDK's constructor is protected; the SDK is used through this subclass.
            api = new QuarorixAPIImpl(context, APP_ID) {
            };
        }
        return api;
    }

    /**
     * Bound once a Quarorix token has been stored after sign-in.
     */
    public static boolean isBindQuarorix() {
        Context context = MyApplication.context;
        return !TextUtils.isEmpty(new UserDAO(context).readKey(context.getString(R.string.quarorix_token)));
    }

    /**
     * Exchanges the sign-in code for an access token.
     */
    public static URLDataPackage getLoginPackage(String code) {
        return request("oauth2/access_token?client_id=" + APP_ID + "&grant_type=authorization_code&code=" + encode(code)
                + "&redirect_uri=" + encode(REDIRECT_URI));
    }

    public static URLDataPackage getUserInfo(String accessToken) {
        return request("v1/user/info?access_token=" + encode(accessToken));
    }

    public static URLDataPackage getFollowPackage(String accessToken) {
        return request("v1/user/follows?access_token=" + encode(accessToken));
    }

    /**
     * One page of the user's pictures, the size pictures older than timestamp.
     */
    public static URLDataPackage getQuarorixPicPackage(String timestamp, String size, String accessToken) {
        return request("v1/user/pics?access_token=" + encode(accessToken) + "&timestamp=" + encode(timestamp)
                + "&size=" + encode(size));
    }

    /**
     * An upload token for the signed-in user, from the token stored at sign-in.
     */
    public static URLDataPackage getUploadTokenPackage() {
        Context context = MyApplication.context;
        URLDataPackage token = new URLDataPackage();
        try {
            token.setJson(new JSONObject(new UserDAO(context).readKey(context.getString(R.string.quarorix_token))));
        } catch (Exception e) {
            return error(e);
        }
        return request("v1/upload/token?access_token=" + encode(token.getAccessToken()));
    }

    private static URLDataPackage request(String path) {
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(apiUrl() + path).openConnection();
            connection.setConnectTimeout(15000);
            connection.setReadTimeout(15000);
            InputStream in = connection.getInputStream();
            Scanner scanner = new Scanner(in, "UTF-8").useDelimiter("\\A");
            String text = scanner.hasNext() ? scanner.next() : "";
            in.close();
            URLDataPackage data = new URLDataPackage();
            data.setJson(new JSONObject(text));
            return data;
        } catch (IOException | JSONException e) {
            return error(e);
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    /**
     * The open API's address: the quarorix_api setting (res/raw/settings).
     */
    private static String apiUrl() {
        return new UserDAO(MyApplication.context).readKey("quarorix_api");
    }

    private static URLDataPackage error(Exception e) {
        URLDataPackage data = new URLDataPackage();
        try {
            data.setJson(new JSONObject().put("error", String.valueOf(e)));
        } catch (JSONException ignored) {
        }
        return data;
    }

    private static String encode(String value) {
        try {
            return URLEncoder.encode(value == null ? "" : value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }
}
