/*
 * Builds one Retrofit client from a base URL and turns each server operation into an Rx Observable
 * by packing its arguments into a form-field map and handing that map to an ApiService proxy. init
 * must run before any other method, because createService and getApiService read the static
 * retrofit field directly. Most wrappers follow one pattern: ticket and sessionId go in only when
 * ticket is non-empty, then authCd, token and userId, then the call's own fields. The map type,
 * String or Object values, follows the matching ApiService signature. The reply is a typed
 * response or raw text, as that signature declares.
 */
package cn.com.fenrovex.darwin.modules.service.api;

import android.text.TextUtils;
import android.util.Log;

import cn.com.fenrovex.darwin.modules.service.api.converter.JsonAndStringConverter;
import cn.com.fenrovex.darwin.modules.service.api.interceptor.HttpLoggingInterceptor;
import cn.com.fenrovex.darwin.modules.service.api.request.DawrinPhotoUploadRequest;
import cn.com.fenrovex.darwin.modules.service.api.response.BaseResp;
import cn.com.fenrovex.darwin.modules.service.api.response.CampaignResp;
import cn.com.fenrovex.darwin.modules.service.api.response.ChallengeResp;
import cn.com.fenrovex.darwin.modules.service.api.response.GroupJoinMemberResp;
import cn.com.fenrovex.darwin.modules.service.api.response.GroupMemberResp;
import cn.com.fenrovex.darwin.modules.service.api.response.MemberStatusResp;
import cn.com.fenrovex.darwin.modules.service.api.response.result.DarwinPhotoUploadResult;
import cn.com.fenrovex.darwin.modules.service.api.response.result.PhotoAlbumResult;
import cn.com.fenrovex.darwin.modules.service.api.response.result.PhotoAlbumTagResult;

import com.google.gson.Gson;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import retrofit.GsonConverterFactory;
import retrofit.Retrofit;
import retrofit.RxJavaCallAdapterFactory;

import rx.Observable;

/**
 * 网络请求
 */
public class ApiManager {
    /**
     * Resolves to "ApiManager", well under Android's log tag length limit, so full HTTP logging is
     * switched on with the system property log.tag.ApiManager set to DEBUG before init runs.
     */
    private static final String TAG = ApiManager.class.getSimpleName();
    /**
     * Null until init runs. Calling init again replaces it, and proxies made earlier keep the old
     * instance.
     */
    private static Retrofit retrofit;
    /**
     * Cache consulted first by getApiService. While it is null, every call builds a fresh proxy.
     */
    private static ApiService apiService;

    /**
     * Must be called once, before any request wrapper or createService. baseUrl is the root that
     * each relative path in ApiService, such as darwin_initialize.do, is resolved against.
     */
    public static void init(String baseUrl) {
        // Retrofit asks converter factories in the order they were added. JsonAndStringConverter
        // therefore gets the first chance at each type, and Gson handles whatever it declines. The
        // Rx adapter is what lets ApiService methods return Observable.
        retrofit = new Retrofit.Builder()
                .baseUrl(baseUrl)
                .addConverterFactory(new JsonAndStringConverter())
                .addConverterFactory(GsonConverterFactory.create(new Gson()))
                .addCallAdapterFactory(RxJavaCallAdapterFactory.create())
                .build();
        // Changes the client Retrofit built by default, so the 15-second connect limit applies to
        // every proxy created from this retrofit. Read and write timeouts are left at the client's
        // defaults.
        retrofit.client().setConnectTimeout(15, TimeUnit.SECONDS);
        // BODY level logs the headers and full bodies of every request and response, so it is only
        // added when DEBUG logging has been enabled explicitly for TAG on the device.
        if (Log.isLoggable(TAG, Log.DEBUG)) {
            retrofit.client().interceptors().add(new HttpLoggingInterceptor()
                    .setLevel(HttpLoggingInterceptor.Level.BODY));
        }
    }

    /**
     * Builds a proxy for any Retrofit-annotated interface, sharing the converters, timeout and
     * interceptors set up in init. Calling it before init fails, since retrofit is still null.
     */
    public static <T> T createService(Class<T> targetClass) {
        return retrofit.create(targetClass);
    }

    /**
     * Returns the cached apiService when one is set. Otherwise it creates a new proxy from
     * retrofit for this call and does not store it, so callers should not rely on getting the same
     * instance twice.
     */
    public static ApiService getApiService() {
        if (null != apiService) {
            return apiService;
        }
        return retrofit.create(ApiService.class);
    }

    /**
     * Posts to the member status endpoint and parses the reply into MemberStatusResp, unlike most
     * wrappers here, which return raw String bodies.
     */
    public static Observable<MemberStatusResp> memberStatus(String token, String userId, String authCode,
                                                            String targetUserId,String ticket,String sessionId) {
        final Map<String, String> param = new HashMap<>();
        // ticket and sessionId travel as a pair, keyed on ticket alone. With a non-empty ticket,
        // sessionId is put as given even if it is empty. With an empty or null ticket, neither
        // field appears.
        if (!TextUtils.isEmpty(ticket)) {
            param.put("ticket", ticket);
            param.put("sessionId", sessionId);
        }
        param.put("token", token);
        param.put("userId", userId);
        // The parameter is named authCode, but the server field is authCd, matching the other
        // wrappers.
        param.put("authCd", authCode);
        // Checked only against null, unlike the isEmpty tests elsewhere, so an empty targetUserId
        // is still sent.
        if (null != targetUserId) {
            param.put("targetUserId", targetUserId);
        }
        return getApiService().memberStatus(param);
    }

    /**
     * Returns the raw body as a String. The caller is left to parse it.
     */
    public static Observable<String> initialize(String version, String syncTime, String authCode, String ticket, String sessionId) {
        final Map<String, String> param = new HashMap<>();
        if (!TextUtils.isEmpty(ticket)) {
            param.put("ticket", ticket);
            param.put("sessionId", sessionId);
        }
        param.put("version", version);
        // device is fixed to the literal "4" for every call, whatever arguments are given.
        param.put("device", "4");
        param.put("authCd", authCode);
        // Unlike targetUserId in memberStatus, syncTime is always put here.
        param.put("syncTime", syncTime);
        return getApiService().initialize(param);
    }

    /**
     * Only ticket, sessionId, searchType, token, userId and authCd are placed in the map.
     */
    public static Observable<ChallengeResp> challengeList(String authCode, String token, String userId, int wantCount,String ticket,String sessionId) {
        final Map<String, String> param = new HashMap<>();
        if (!TextUtils.isEmpty(ticket)) {
            param.put("ticket", ticket);
            param.put("sessionId", sessionId);
        }
        // searchType is fixed to "1".
        param.put("searchType", "1");
        param.put("token", token);
        param.put("userId", userId);
        param.put("authCd", authCode);
        return getApiService().challengeList(param);
    }

    /**
     * chat 现在群的详细 (群信息与群成员)
     *
     * @param authCd
     * @param token
     * @param userId
     * @param groupId
     * @param atMeFlg  userid的@列表
     * @param ticket
     * @param sessionId
     * @param chatMessageFlg
     * @return
     */
    public static Observable<String> chatGroupDetail(String authCd, String token, String userId, String groupId, String atMeFlg, String ticket, String sessionId, String chatMessageFlg) {
        final Map<String, String> param = new HashMap<>();
        if (!TextUtils.isEmpty(ticket)) {
            param.put("ticket", ticket);
            param.put("sessionId", sessionId);
        }
        param.put("authCd", authCd);
        param.put("token", token);
        param.put("userId", userId);
        param.put("groupId", groupId);
        // atMeFlg is left out of the request when it is null or empty. chatMessageFlg, on the next
        // line, is always put, even when null.
        if (!TextUtils.isEmpty(atMeFlg))
            param.put("atMeFlg", atMeFlg);
        param.put("chatMessageFlg",chatMessageFlg);
        return getApiService().chatGroupDetail(param);
    }

    public static Observable<String> chatMessageList(String authCd, String token, String userId, String groupId, String start, String ticket, String sessionId,String count) {
        final Map<String, String> param = new HashMap<>();
        if (!TextUtils.isEmpty(ticket)) {
            param.put("ticket", ticket);
            param.put("sessionId", sessionId);
        }
        param.put("authCd", authCd);
        param.put("token", token);
        param.put("userId", userId);
        param.put("groupId", groupId);
        // start and count are paging fields that are dropped entirely when null or empty, not sent
        // as blank values. For example, start "" with count "20" sends only count=20.
        if (!TextUtils.isEmpty(start))
            param.put("start", start);
        if (!TextUtils.isEmpty(count))
            param.put("count", count);
        return getApiService().chatMessageList(param);
    }

    /**
     * All nine call-specific fields are put unconditionally, so a message without a photo still
     * sends photoUrl and photoId with whatever value the caller passed.
     */
    public static Observable<String> chatMessageAdd(String authCd, String token, String userId, String groupId, String chatKbn, String comment, String photoUrl, String updateTime, String photoId, String ticket, String sessionId) {
        final Map<String, String> param = new HashMap<>();
        if (!TextUtils.isEmpty(ticket)) {
            param.put("ticket", ticket);
            param.put("sessionId", sessionId);
        }
        param.put("authCd", authCd);
        param.put("token", token);
        param.put("userId", userId);
        param.put("groupId", groupId);
        param.put("chatKbn", chatKbn);
        param.put("comment", comment);
        param.put("photoUrl", photoUrl);
        param.put("updateTime", updateTime);
        param.put("photoId", photoId);
        return getApiService().chatMessageAdd(param);
    }

    public static Observable<String> chatGroupMemberAdd(String authCd, String token, String userId, String groupId, int version,String ticket,String sessionId) {
        final Map<String, String> param = new HashMap<>();
        if (!TextUtils.isEmpty(ticket)) {
            param.put("ticket", ticket);
            param.put("sessionId", sessionId);
        }
        param.put("authCd", authCd);
        param.put("token", token);
        param.put("userId", userId);
        param.put("groupId", groupId);
        // The int version becomes text through string concatenation, so version 3 is sent as "3".
        param.put("version", version+"");
        return getApiService().chatGroupMemberAdd(param);
    }

    /**
     * updateTime is always sent and is the only field besides the group and identity fields.
     */
    public static Observable<String> chatMessageDifference(String authCd, String token, String userId, String groupId, String updateTime, String ticket, String sessionId) {
        final Map<String, String> param = new HashMap<>();
        if (!TextUtils.isEmpty(ticket)) {
            param.put("ticket", ticket);
            param.put("sessionId", sessionId);
        }
        param.put("authCd", authCd);
        param.put("token", token);
        param.put("userId", userId);
        param.put("groupId", groupId);
        param.put("updateTime", updateTime);
        return getApiService().chatMessageDifference(param);
    }

    /**
     * messageId, count and slide are all put without emptiness checks, unlike chatMessageList,
     * which drops an empty count.
     */
    public static Observable<String> chatGroupPhotoList(String authCd, String token, String userId, String groupId, String messageId, String count, String ticket, String sessionId,String slide) {
        final Map<String, String> param = new HashMap<>();
        if (!TextUtils.isEmpty(ticket)) {
            param.put("ticket", ticket);
            param.put("sessionId", sessionId);
        }
        param.put("authCd", authCd);
        param.put("token", token);
        param.put("userId", userId);
        param.put("groupId", groupId);
        param.put("messageId", messageId);
        param.put("count", count);
        param.put("slide", slide);
        return getApiService().chatGroupPhotoList(param);
    }

    public static Observable<String> chatMessageDel(String authCd, String token, String userId, String groupId, String messageId, String ticket, String sessionId) {
        final Map<String, String> param = new HashMap<>();
        if (!TextUtils.isEmpty(ticket)) {
            param.put("ticket", ticket);
            param.put("sessionId", sessionId);
        }
        param.put("authCd", authCd);
        param.put("token", token);
        param.put("userId", userId);
        param.put("groupId", groupId);
        param.put("messageId", messageId);
        return getApiService().chatMessageDel(param);
    }

    public static Observable<String> photoLikeAdd(String authCd, String token, String userId,
                                                  String photoId, String likeScenes, boolean isChatNormalPhoto,
                                                  String ticket, String sessionId) {
        final Map<String, String> param = new HashMap<>();
        if (!TextUtils.isEmpty(ticket)) {
            param.put("ticket", ticket);
            param.put("sessionId", sessionId);
        }
        param.put("authCd", authCd);
        param.put("token", token);
        param.put("userId", userId);
        // The same id goes under exactly one key. If isChatNormalPhoto is true, photoId "42" is
        // sent as messageId=42. If it is false, it is sent as photoId=42.
        if (isChatNormalPhoto) {
            param.put("messageId", photoId);
        } else {
            param.put("photoId", photoId);
        }
        param.put("likeScenes", likeScenes);
        return getApiService().photoLikeAdd(param);
    }

    public static Observable<String> photoLikeCancel(String authCd, String token, String userId,
                                                     String photoId, boolean isChatNormalPhoto,
                                                     String ticket, String sessionId) {
        final Map<String, String> param = new HashMap<>();
        if (!TextUtils.isEmpty(ticket)) {
            param.put("ticket", ticket);
            param.put("sessionId", sessionId);
        }
        param.put("authCd", authCd);
        param.put("token", token);
        param.put("userId", userId);
        // Uses the same key choice as photoLikeAdd, so a cancel names the id under the same field
        // the like was added with.
        if (isChatNormalPhoto) {
            param.put("messageId", photoId);
        } else {
            param.put("photoId", photoId);
        }
        return getApiService().photoLikeCancel(param);
    }

    public static Observable<String> photoDetail(String authCd, String token, String userId,
                                                 String photoId, String ticket, String sessionId) {
        final Map<String, String> param = new HashMap<>();
        if (!TextUtils.isEmpty(ticket)) {
            param.put("ticket", ticket);
            param.put("sessionId", sessionId);
        }
        param.put("authCd", authCd);
        param.put("token", token);
        param.put("userId", userId);
        param.put("photoId", photoId);
        // The one photoId value is sent twice, under photoId and under uuid.
        param.put("uuid", photoId);
        return getApiService().photoDetail(param);
    }

    /**
     * 获取群成员
     * @param authCd
     * @param token
     * @param userId
     * @param groupId
     * @param page
     * @param count
     * @param searchText
     * @return
     */
    public static Observable<GroupMemberResp> groupMember(String authCd, String token, String userId,
                                                          String groupId, Integer page, Integer count,
                                                          String searchText,String ticket,String sessionId) {
        // Object values let the Integer page and count go in without conversion. Retrofit writes
        // each value out in its string form when it form-encodes the map.
        final Map<String, Object> param = new HashMap<>();
        if (!TextUtils.isEmpty(ticket)) {
            param.put("ticket", ticket);
            param.put("sessionId", sessionId);
        }
        param.put("authCd", authCd);
        param.put("token", token);
        param.put("userId", userId);
        param.put("groupId", groupId);
        param.put("page", page);
        param.put("count", count);
        // searchText is put even when null or empty, unlike searchTag in the gallery wrappers,
        // which is skipped when empty.
        param.put("searchText", searchText);
        return getApiService().groupMembers(param);
    }

    /**
     * 获取入群申请
     * @param authCd
     * @param token
     * @param userId
     * @param page
     * @param count
     * @return
     */
    public static Observable<GroupJoinMemberResp> groupJoinMember(String authCd, String token, String userId,
                                                          int page, int count,String ticket,String sessionId) {
        // No groupId is sent. page and count are boxed ints, so 0 is sent as "0" rather than left
        // out.
        final Map<String, Object> param = new HashMap<>();
        if (!TextUtils.isEmpty(ticket)) {
            param.put("ticket", ticket);
            param.put("sessionId", sessionId);
        }
        param.put("authCd", authCd);
        param.put("token", token);
        param.put("userId", userId);
        param.put("page", page);
        param.put("count", count);
        return getApiService().groupJoinMembers(param);
    }

    /**
     * 退群
     * @param authCd
     * @param token
     * @param userId
     * @param groupId
     * @param targetUserId
     * @return
     */
    public static Observable<String> quitFromGroup(String authCd, String token, String userId,
                                                          String groupId, long targetUserId,String ticket,String sessionId) {
        final Map<String, Object> param = new HashMap<>();
        if (!TextUtils.isEmpty(ticket)) {
            param.put("ticket", ticket);
            param.put("sessionId", sessionId);
        }
        param.put("authCd", authCd);
        param.put("token", token);
        param.put("userId", userId);
        param.put("groupId", groupId);
        // targetUserId is a long here and is boxed into the map. agreeApply takes the same field
        // as a String.
        param.put("targetUserId", targetUserId);
        return getApiService().quitFromGroup(param);
    }

    /**
     * 承认入群
     * @param authCd
     * @param token
     * @param userId
     * @param groupId
     * @param targetUserId
     * @return
     */
    public static Observable<String> agreeApply(String authCd, String token, String userId,
                                                String groupId, String targetUserId,String ticket,String sessionId) {
        final Map<String, Object> param = new HashMap<>();
        if (!TextUtils.isEmpty(ticket)) {
            param.put("ticket", ticket);
            param.put("sessionId", sessionId);
        }
        param.put("authCd", authCd);
        param.put("token", token);
        param.put("userId", userId);
        param.put("groupId", groupId);
        // targetUserId is passed through as a String, with no null or emptiness check.
        param.put("targetUserId", targetUserId);
        return getApiService().agreeGroupApply(param);
    }

    /**
     * 获取手册Banner
     * @param pages
     * @param authCd
     * @param token
     * @param userId
     * @return
     */
    public static Observable<CampaignResp> getCampaigns(String pages, String authCd, String token, String userId,String ticket,String sessionId) {
        final Map<String, Object> param = new HashMap<>();
        if (!TextUtils.isEmpty(ticket)) {
            param.put("ticket", ticket);
            param.put("sessionId", sessionId);
        }
        param.put("authCd", authCd);
        param.put("token", token);
        param.put("userId", userId);
        // pages is a String put as given. The reply is parsed into CampaignResp.
        param.put("pages", pages);
        return getApiService().getCampaign(param);
    }

    /**
     * 新版图片上传
     * @param request
     * @return
     */
    public static Observable<BaseResp<DarwinPhotoUploadResult>> dawrinUploadPhoto(DawrinPhotoUploadRequest request) {
        // The request object's toMap supplies the whole field map. Nothing is added here, so any
        // ticket, session or identity fields must already be in that map.
        return getApiService().dawrinPhotoUpload(request.toMap());
    }

    /**
     * 获取相册列表
     * @param authCd
     * @param token
     * @param userId
     * @param searchTag
     * @param count
     * @return
     */
    public static Observable<BaseResp<PhotoAlbumResult>> getGalleryList(String authCd, String token,
                                                                        String userId,String searchTag,int start, int count,
                                                                        String ticket,String sessionId) {
        final Map<String, Object> param = new HashMap<>();
        if (!TextUtils.isEmpty(ticket)) {
            param.put("ticket", ticket);
            param.put("sessionId", sessionId);
        }
        param.put("authCd", authCd);
        param.put("token", token);
        param.put("userId", userId);
        // start and count are always sent, so a first page of 20 goes out as start=0 and count=20.
        // searchTag is added only when it is non-empty.
        param.put("count", count);
        param.put("start", start);
        if (!TextUtils.isEmpty(searchTag))
            param.put("searchTag", searchTag);
        return getApiService().getGalleryList(param);
    }

    /**
     * 获取相册列表(只带tag)
     * @param authCd
     * @param token
     * @param userId
     * @param searchTag
     * @param count
     * @return
     */
    public static Observable<BaseResp<PhotoAlbumTagResult>> getGalleryTagList(String authCd, String token,
                                                                        String userId,String searchTag,
                                                                        int count,String ticket,String sessionId) {
        final Map<String, Object> param = new HashMap<>();
        if (!TextUtils.isEmpty(ticket)) {
            param.put("ticket", ticket);
            param.put("sessionId", sessionId);
        }
        param.put("authCd", authCd);
        param.put("token", token);
        param.put("userId", userId);
        // Sends count but no start. Otherwise it follows the same rules as getGalleryList,
        // including an optional searchTag.
        param.put("count", count);
        if (!TextUtils.isEmpty(searchTag))
            param.put("searchTag", searchTag);
        return getApiService().getGalleryTagList(param);
    }

    /**
     * 获取启动动画
     * @param authCd
     * @param userId
     * @param androidId
     * @param isFirst
     * @param channelCd
     * @return
     */
    public static Observable<String> getSplashImage(String authCd, String userId,String androidId,
                                                    String isFirst,String channelCd) {
        // No ticket, sessionId or token goes with this request. uuid is always "0".
        final Map<String, String> param = new HashMap<>();
        param.put("authCd", authCd);
        param.put("uuid", "0");
        param.put("userId", userId);
        param.put("androidId", androidId);
        param.put("isFirst", isFirst);
        param.put("channelCd", channelCd);
        return getApiService().getSplashUrl(param);
    }

    /**
     * 获取阿里云上传数据
     * @param authCd
     * @param userId
     * @param ticket
     * @param sessionId
     * @param token
     * @return
     */
    public static Observable<String> getAliUploadInit(String authCd,String userId,String ticket,String sessionId,String token) {
        // The order of puts does not matter. HashMap iteration, which sets the order the form
        // fields are encoded in, does not follow insertion order.
        final Map<String, String> param = new HashMap<>();
        param.put("authCd", authCd);
        param.put("userId", userId);
        if (!TextUtils.isEmpty(ticket)) {
            param.put("ticket", ticket);
            param.put("sessionId", sessionId);
        }
        param.put("token", token);
        return getApiService().getAliUploadInit(param);
    }

    /**
     * 获得发布环境
     * @param authCd
     * @param userId
     * @param ticket
     * @param sessionId
     * @param token
     * @return
     */
    public static Observable<String> getEnvironmentInit(String authCd,String userId,String ticket,String sessionId,String token) {
        // Sends the same field set as getAliUploadInit, with token always put, to a different
        // endpoint.
        final Map<String, String> param = new HashMap<>();
        param.put("authCd", authCd);
        param.put("userId", userId);
        if (!TextUtils.isEmpty(ticket)) {
            param.put("ticket", ticket);
            param.put("sessionId", sessionId);
        }
        param.put("token", token);
        return getApiService().getEnvironmentInit(param);
    }
}
