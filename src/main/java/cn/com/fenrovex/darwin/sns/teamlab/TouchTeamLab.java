package cn.com.fenrovex.darwin.sns.teamlab;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import cn.com.fenrovex.darwin.R;
import cn.com.fenrovex.darwin.application.MyApplication;
import cn.com.fenrovex.darwin.constant.DaoKeys;
import cn.com.fenrovex.darwin.database.UserDAO;
import cn.com.fenrovex.darwin.utils.Fileutils;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.math.BigInteger;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;

import org.json.JSONObject;

/**
 * The server calls that do not go through Retrofit. Each get…URL builds the GET URL of one call:
 * the stored url_head, the endpoint, its authCd, token and userId (ticket and sessionId when a
 * ticket is stored, as ApiManager does) and its own fields. send performs it.
 */
public class TouchTeamLab {
    private Context context;
    private String splashJPGURL;
    private int skipTime;

    /**
     * activity may be null (push receivers); the application context is used then.
     */
    public TouchTeamLab(Activity activity) {
        this.context = activity != null ? activity : MyApplication.context;
    }

    /**
     * The request code of an endpoint: the MD5 hex of its API id followed by the user id.
     */
    public static String getAuthCd(String apiCd, String userId) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest((apiCd + userId).getBytes("UTF-8"));
            return String.format("%032x", new BigInteger(1, digest));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    public static String getAuthCd(String apiCd) {
        return getAuthCd(apiCd, "");
    }

    public String getSNSTokenURL(String token, String userId, String snsType) {
        return buildUrl("darwin_sns_token.do", "DARWIN_API_0040", token, userId, "snsType", snsType);
    }

    public String getStoragePhotoList(String token, String userId, int start, int count) {
        return buildUrl("darwin_storage_photo_list.do", "DARWIN_API_0041", token, userId,
                "start", String.valueOf(start), "count", String.valueOf(count));
    }

    public String getMyphotoList(String token, String userId, int start, int count) {
        return buildUrl("darwin_my_photo_list.do", "DARWIN_API_0042", token, userId,
                "start", String.valueOf(start), "count", String.valueOf(count));
    }

    public String getClearedPhotoList(String token, String userId, int start) {
        return buildUrl("darwin_cleared_photo_list.do", "DARWIN_API_0043", token, userId, "start", String.valueOf(start));
    }

    /**
     * token and userId come from shareToApi; accessToken is the Quarorix token, null when the
     * server holds the binding.
     */
    public String getQuarorixSharePhotoURL(JSONObject photoInfo, JSONObject shareToApi, String shareText, String accessToken) {
        return buildUrl("darwin_quarorix_share.do", "DARWIN_API_0044", shareToApi.optString("token"), shareToApi.optString("userId"),
                "photoId", photoInfo.optString("photoId"), "shareText", shareText, "snsAccessToken", accessToken);
    }

    public String getPhotoShareURL(String token, String userId, String uuid, String photoId, String snsShare,
                                   String targetUserId, String challengeId, String challengeNo) {
        return buildUrl("darwin_photo_share.do", "DARWIN_API_0045", token, userId, "uuid", uuid, "photoId", photoId,
                "snsShare", snsShare, "targetUserId", targetUserId, "challengeId", challengeId, "challengeNo", challengeNo);
    }

    public String getUserShareURL(String token, String userId, String uuid, String shareUserId, String snsShare) {
        return buildUrl("darwin_user_share.do", "DARWIN_API_0046", token, userId, "uuid", uuid,
                "shareUserId", shareUserId, "snsShare", snsShare);
    }

    public String getGroupShareURL(String token, String userId, String uuid, String groupId, String snsShare) {
        return buildUrl("darwin_group_share.do", "DARWIN_API_1062", token, userId, "uuid", uuid,
                "groupId", groupId, "snsShare", snsShare);
    }

    public String getChatPhotoShareURL(String token, String userId, String uuid, String messageId, String snsShare) {
        return buildUrl("darwin_chat_photo_share.do", "DARWIN_API_1063", token, userId, "uuid", uuid,
                "messageId", messageId, "snsShare", snsShare);
    }

    public String getChallengeShareURL(String token, String userId, String uuid, String challengeId, String snsShare,
                                       String challengeNo, String challengeKbn) {
        return buildUrl("darwin_challenge_share.do", "DARWIN_API_0049", token, userId, "uuid", uuid,
                "challengeId", challengeId, "snsShare", snsShare, "challengeNo", challengeNo, "challengeKbn", challengeKbn);
    }

    public String getChallengeClearShareURL(String token, String userId, String uuid, String challengeId, String snsShare) {
        return buildUrl("darwin_challenge_clear_share.do", "DARWIN_API_0050", token, userId, "uuid", uuid,
                "challengeId", challengeId, "snsShare", snsShare);
    }

    public String getReportURL(String token, String userId, String photoId, String reason) {
        return buildUrl("darwin_photo_report.do", "DARWIN_API_0054", token, userId, "photoId", photoId, "reason", reason);
    }

    public String getMessageStatusUpdateActionUrl(String token, String userId, String messageId) {
        return buildUrl("darwin_message_status_update.do", "DARWIN_API_0037", token, userId, "messageId", messageId);
    }

    /**
     * The calls below are made for the signed-in user (the stored "user" JSON).
     */
    public String getFrstChallengeCompletePvURL() {
        return buildUrl("darwin_first_challenge_pv.do", "DARWIN_API_0022", user("accessToken"), user("userId"));
    }

    public String getAliUploadInit() {
        return buildUrl("darwin_lofer_gen_token.do", "DARWIN_API_0023", user("accessToken"), user("userId"));
    }

    public String getSplashURL(String imei) {
        UserDAO dao = new UserDAO(context);
        return buildUrl("darwin_splash_image.do", "DARWIN_API_0001", null, user("userId"), "uuid", "0", "androidId", imei,
                "isFirst", dao.readKey(DaoKeys.Splash.FIRST_LAUNCH), "channelCd", dao.readKey(DaoKeys.Splash.CHANNEL));
    }

    /**
     * GETs url and returns its JSON, or null when the call or the parse fails. A splash answer
     * also sets getSplashJPGURL and getSkipTime.
     */
    public JSONObject send(String url) {
        try {
            JSONObject json = new JSONObject(request(url, "GET"));
            JSONObject results = json.optJSONObject("results");
            if (results != null && results.has("splashImageUrl")) {
                splashJPGURL = results.optString("splashImageUrl");
                skipTime = results.optInt("skipTime");
            }
            return json;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * POSTs a URL built earlier (a stored action URL); the answer is not read.
     */
    public void postUrlWithContext(Context context, String url) {
        if (!Fileutils.isOnline(context)) {
            return;
        }
        try {
            request(url, "POST");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public String getSplashJPGURL() {
        return splashJPGURL;
    }

    public int getSkipTime() {
        return skipTime;
    }

    private String user(String key) {
        try {
            return new JSONObject(new UserDAO(context).readKey("user")).optString(key);
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * fields are name/value pairs; a null value is left out.
     */
    private String buildUrl(String endpoint, String apiCd, String token, String userId, String... fields) {
        UserDAO dao = new UserDAO(context);
        Uri.Builder builder = Uri.parse(dao.readKey(context.getString(R.string.url_head)) + endpoint).buildUpon()
                .appendQueryParameter("authCd", getAuthCd(apiCd, userId));
        if (token != null) {
            builder.appendQueryParameter("token", token);
        }
        if (userId != null) {
            builder.appendQueryParameter("userId", userId);
        }
        String ticket = dao.readKey(DaoKeys.SessionId.TICKET);
        if (!TextUtils.isEmpty(ticket)) {
            builder.appendQueryParameter("ticket", ticket)
                    .appendQueryParameter("sessionId", dao.readKey(DaoKeys.SessionId.SESSION_ID));
        }
        for (int i = 0; i + 1 < fields.length; i += 2) {
            if (fields[i + 1] != null) {
                builder.appendQueryParameter(fields[i], fields[i + 1]);
            }
        }
        return builder.build().toString();
    }

    private static String request(String url, String method) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        connection.setRequestMethod(method);
        connection.setConnectTimeout(15 * 1000);
        connection.setReadTimeout(15 * 1000);
        try {
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            for (int n; (n = in.read(buffer)) != -1; ) {
                out.write(buffer, 0, n);
            }
            in.close();
            return out.toString("UTF-8");
        } finally {
            connection.disconnect();
        }
    }
}
