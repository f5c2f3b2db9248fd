/*
 * The darwin_*.do endpoints of the server stand-in (see DarwinServer): checks authCd, userId and
 * token as the app computes them, then answers from and changes the in-memory state.
 */
package darwinserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.math.BigInteger;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

class Api {
    /** Endpoint → the API ids its authCd may be made from (TouchTeamLab.getAuthCd); empty: any authCd. */
    private static final Map<String, String[]> AUTH = new HashMap<>();
    /** Endpoints the app calls without a signed-in user. */
    private static final Set<String> OPEN = new HashSet<>(Arrays.asList("darwin_initialize", "darwin_campaign", "darwin_splash_image"));

    static {
        String[][] table = {
                {"darwin_member_status", "0038"}, {"darwin_initialize"}, {"darwin_member_challenge_list"},
                {"darwin_chat_group_detail", "1020"}, {"darwin_chat_message_list", "1033"}, {"darwin_chat_message_add", "1014"},
                {"darwin_chat_group_member_add", "1026"}, {"darwin_chat_message_difference", "1013"},
                {"darwin_chat_group_photo_list", "1030"}, {"darwin_chat_message_delete", "1015"}, {"darwin_message_list", "0035"},
                {"darwin_news_detail", "0034"}, {"darwin_member_profile_update", "0055"}, {"darwin_member_profile", "0065"},
                {"darwin_area", "0010"}, {"darwin_photo_comment_list", "0047"}, {"darwin_at_search", "1012"},
                {"darwin_photo_comment_delete", "0052"}, {"darwin_photo_comment_add", "0051"}, {"darwin_banner", "0036"},
                {"darwin_login_user_photo_list", "0033"}, {"darwin_comment_request", "0032"}, {"darwin_gallery_list_new", "1094"},
                {"darwin_gallery_tag_list", "0059"}, {"darwin_photo_detail"}, {"darwin_chat_group_member_list", "1028"},
                {"darwin_chat_group_apply_list", "1060"}, {"darwin_chat_group_quit", "1027"}, {"darwin_chat_group_agree_apply", "1061"},
                {"darwin_chat_group_at_list"}, {"darwin_photo_upload", "0021"}, {"darwin_photo_like_add", "0048"},
                {"darwin_photo_like_cancel", "0053"}, {"darwin_campaign", "0038", "1098"}, {"darwin_splash_image", "0001"},
                {"darwin_lofer_gen_token", "0023"}, {"darwin_ali_environment_flg"}, {"darwin_unread_message_count"},
                {"darwin_member_timeline", "0012"},
                // the calls TouchTeamLab builds
                {"darwin_sns_token", "0040"}, {"darwin_storage_photo_list", "0041"}, {"darwin_my_photo_list", "0042"},
                {"darwin_cleared_photo_list", "0043"}, {"darwin_quarorix_share", "0044"}, {"darwin_photo_share", "0045"},
                {"darwin_user_share", "0046"}, {"darwin_group_share", "1062"}, {"darwin_chat_photo_share", "1063"},
                {"darwin_challenge_share", "0049"}, {"darwin_challenge_clear_share", "0050"}, {"darwin_photo_report", "0054"},
                {"darwin_message_status_update", "0037"}, {"darwin_first_challenge_pv", "0022"}};
        for (String[] row : table) {
            String[] ids = Arrays.copyOfRange(row, 1, row.length);
            for (int i = 0; i < ids.length; i++) {
                ids[i] = "DARWIN_API_" + ids[i];
            }
            AUTH.put(row[0], ids);
        }
    }

    private final JsonObject db;
    private final String baseUrl;
    /** host:port of the HTTPS side that stands in for OSS (DarwinServer) */
    private final String endPoint;
    private final SimpleDateFormat timeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");
    private long lastTime;

    Api(JsonObject seed, String baseUrl, String endPoint) {
        this.db = seed;
        this.baseUrl = baseUrl;
        this.endPoint = endPoint;
        for (String name : new String[]{"shares", "reports", "teacherRequests"}) {
            db.add(name, new JsonArray());
        }
        db.addProperty("firstChallengePv", 0);
    }

    JsonObject call(String name, Map<String, String> p) {
        String[] ids = AUTH.get(name);
        if (ids == null) {
            return error(404, "ERR404", "no such endpoint: " + name);
        }
        String userId = str(p, "userId");
        if (!authCdOk(ids, p.get("authCd"), userId)) {
            return error(400, "ERR002", "authCd is wrong");
        }
        JsonObject me = find("users", "userId", userId);
        if (!OPEN.contains(name) && (me == null || !s(me, "accessToken").equals(p.get("token")))) {
            return error(401, "ERR001", "登录信息已失效，请重新登录");
        }
        switch (name) {
            case "darwin_member_status": {
                JsonObject target = find("users", "userId", str(p, "targetUserId"));
                return ok("userStatus", pub(target != null ? target : me), "advertisings", new JsonArray(), "achivement", new JsonArray());
            }
            case "darwin_initialize":
            case "darwin_ali_environment_flg":
                return ok();
            case "darwin_first_challenge_pv":
                db.addProperty("firstChallengePv", db.get("firstChallengePv").getAsInt() + 1);
                return ok();
            case "darwin_member_challenge_list":
                return challengeList(me);
            case "darwin_chat_group_detail":
                return groupDetail(p, me);
            case "darwin_chat_message_list":
                return messageList(p);
            case "darwin_chat_message_add":
                return messageAdd(p, me);
            case "darwin_chat_message_difference":
                return ok("messageList", renderAll(messagesSince(p.get("groupId"), p.get("updateTime"), null)));
            case "darwin_chat_group_member_add": {
                JsonObject group = find("groups", "groupId", str(p, "groupId"));
                if (group == null) {
                    return fail("群组不存在");
                }
                if ("1".equals(s(group, "isAllowJoined"))) {
                    return fail("加入该群组需要申请");
                }
                addMember(group, userId);
                return ok();
            }
            case "darwin_chat_group_photo_list":
                return chatPhotoList(p, userId);
            case "darwin_chat_message_delete": {
                JsonObject message = find("messages", "messageId", str(p, "messageId"));
                JsonObject group = find("groups", "groupId", str(p, "groupId"));
                if (message == null || group == null || !(userId.equals(s(message, "userId")) || userId.equals(s(group, "ownerUserId")))) {
                    return fail("无法删除该消息");
                }
                message.addProperty("deleteFlg", "1");
                message.addProperty("updateTime", now());
                return ok();
            }
            case "darwin_message_list":
                return newsList(p, userId);
            case "darwin_news_detail": {
                String pageNo = str(p, "pageNo");
                JsonObject banner = find("banners", "bannerId", str(p, "bannerId"));
                if (pageNo.isEmpty() && banner != null) {
                    pageNo = s(banner, "pageNo");
                }
                JsonObject page = find("pages", "pageNo", pageNo);
                return page == null ? fail("页面不存在") : ok("page", page, "previewUser", "0");
            }
            case "darwin_member_profile_update":
                if (str(p, "nickName").trim().isEmpty()) {
                    return fail("请输入昵称");
                }
                if (!str(p, "email").matches("|[^@\\s]+@[^@\\s]+\\.[^@\\s]+")) {
                    return fail("邮箱格式不正确");
                }
                for (String field : new String[]{"photoUrl", "nickName", "description", "sex", "birthday", "areaCd", "email"}) {
                    if (p.containsKey(field)) {
                        me.addProperty(field, p.get(field));
                    }
                }
                return ok();
            case "darwin_member_profile": {
                JsonObject status = new JsonObject();
                for (String field : new String[]{"userId", "nickName", "sex", "birthday", "countryCd", "photoUrl", "email",
                        "mobilephone", "areaCd", "description"}) {
                    status.add(field, me.get(field));
                }
                status.add("userStageId", me.get("stageId"));
                return ok("userStatus", status);
            }
            case "darwin_area": {
                JsonObject results = db.getAsJsonObject("areas").deepCopy();
                String areaCd = s(me, "areaCd");
                results.addProperty("areaCd", areaCd);
                results.addProperty("provinceCd", areaCd.length() >= 2 ? areaCd.substring(0, 2) : "");
                results.addProperty("resultCd", "0");
                return o("status", 200, "results", results);
            }
            case "darwin_photo_comment_list":
                return commentList(p, userId);
            case "darwin_at_search": {
                List<JsonObject> users = new ArrayList<>();
                for (JsonObject user : all("users")) {
                    if (!userId.equals(s(user, "userId")) && s(user, "nickName").contains(str(p, "userName"))) {
                        users.add(o("userId", s(user, "userId"), "nickName", s(user, "nickName"), "photoUrl", s(user, "photoUrl"),
                                "stageId", s(user, "stageId")));
                    }
                }
                return ok("atUserList", page(users, num(p, "start", 1), num(p, "count", 20)));
            }
            case "darwin_photo_comment_delete": {
                JsonObject photo = find("photos", "photoId", str(p, "photoId"));
                for (JsonObject comment : all("comments")) {
                    if (s(comment, "photoId").equals(str(p, "photoId")) && s(comment, "seqNo").equals(str(p, "seqNo"))
                            && (userId.equals(s(comment, "userId")) || (photo != null && userId.equals(s(photo, "userId"))))) {
                        db.getAsJsonArray("comments").remove(comment);
                        return ok();
                    }
                }
                return fail("无法删除该评论");
            }
            case "darwin_photo_comment_add": {
                if (find("photos", "photoId", str(p, "photoId")) == null || str(p, "comment").trim().isEmpty()) {
                    return fail("评论失败");
                }
                long seqNo = 0;
                for (JsonObject comment : all("comments")) {
                    if (s(comment, "photoId").equals(p.get("photoId"))) {
                        seqNo = Math.max(seqNo, comment.get("seqNo").getAsLong());
                    }
                }
                db.getAsJsonArray("comments").add(o("photoId", p.get("photoId"), "seqNo", seqNo + 1, "userId", userId,
                        "comment", p.get("comment"), "atUserId", str(p, "atUserId"), "atCommentSeq", str(p, "atCommentSeq"),
                        "submitTime", now().substring(0, 19)));
                return ok();
            }
            case "darwin_banner":
                return ok("banner", db.get("banners"));
            case "darwin_login_user_photo_list": {
                List<JsonObject> photos = new ArrayList<>();
                for (JsonObject photo : photosOf(userId, false)) {
                    photos.add(pick(photo, "photoId", "photoUrl", "allowRequestTeacher", "rejectRequestTeacherMessage", "challengeStatus", "caption"));
                }
                return ok("photo", page(photos, num(p, "start", 1), num(p, "count", 20)));
            }
            case "darwin_comment_request": {
                JsonObject photo = find("photos", "photoId", str(p, "photoId"));
                if (photo == null || !userId.equals(s(photo, "userId")) || !"1".equals(s(photo, "allowRequestTeacher"))) {
                    return fail("无法申请点评");
                }
                photo.addProperty("allowRequestTeacher", "0");
                photo.addProperty("rejectRequestTeacherMessage", "已申请点评");
                db.getAsJsonArray("teacherRequests").add(o("photoId", p.get("photoId"), "teacherId", str(p, "teacherId"), "comment", str(p, "comment")));
                return ok();
            }
            case "darwin_gallery_list_new":
                return galleryList(p, userId);
            case "darwin_gallery_tag_list": {
                Set<String> names = new HashSet<>();
                JsonArray tags = new JsonArray();
                for (JsonObject photo : all("photos")) {
                    for (JsonElement tag : photo.getAsJsonArray("tags")) {
                        if (tag.getAsString().contains(str(p, "searchTag")) && names.add(tag.getAsString()) && tags.size() < num(p, "count", 10)) {
                            tags.add(o("tagName", tag.getAsString()));
                        }
                    }
                }
                return ok("tag", tags);
            }
            case "darwin_photo_detail": {
                JsonObject photo = find("photos", "photoId", str(p, "photoId"));
                return photo == null ? fail("照片不存在") : ok("photo", timelineItem(photo, userId));
            }
            case "darwin_chat_group_member_list": {
                JsonObject group = find("groups", "groupId", str(p, "groupId"));
                List<JsonObject> members = new ArrayList<>();
                for (JsonObject user : group == null ? new ArrayList<JsonObject>() : members(group)) {
                    if (s(user, "nickName").contains(str(p, "searchText"))) {
                        members.add(o("userId", Long.parseLong(s(user, "userId")), "userName", s(user, "nickName"), "userUrl", s(user, "photoUrl"),
                                "stageId", Integer.parseInt(s(user, "stageId")), "userStageName", s(user, "stageName")));
                    }
                }
                int count = num(p, "count", 20);
                return ok("list", page(members, (num(p, "page", 1) - 1) * count + 1, count));
            }
            case "darwin_chat_group_apply_list": {
                List<JsonObject> list = new ArrayList<>();
                for (JsonObject apply : all("applications")) {
                    JsonObject group = find("groups", "groupId", s(apply, "groupId"));
                    JsonObject applicant = find("users", "userId", s(apply, "applyUserId"));
                    if (group != null && applicant != null && userId.equals(s(group, "ownerUserId"))) {
                        list.add(o("applyUserId", s(apply, "applyUserId"), "groupId", s(apply, "groupId"), "applyUserName", s(applicant, "nickName"),
                                "groupName", s(group, "title"), "applyUserPhoto", s(applicant, "photoUrl"), "applyFlg", s(apply, "applyFlg"),
                                "applyUserStatgeId", s(applicant, "stageId"), "applyMessage", s(apply, "applyMessage")));
                    }
                }
                int count = num(p, "count", 20);
                return ok("list", page(list, (num(p, "page", 1) - 1) * count + 1, count));
            }
            case "darwin_chat_group_quit": {
                JsonObject group = find("groups", "groupId", str(p, "groupId"));
                String target = str(p, "targetUserId");
                if (group == null || target.equals(s(group, "ownerUserId")) || !(userId.equals(target) || userId.equals(s(group, "ownerUserId")))
                        || !group.getAsJsonArray("members").remove(new JsonPrimitive(target))) {
                    return fail("操作失败");
                }
                return ok();
            }
            case "darwin_chat_group_agree_apply": {
                JsonObject group = find("groups", "groupId", str(p, "groupId"));
                for (JsonObject apply : all("applications")) {
                    if (group != null && userId.equals(s(group, "ownerUserId")) && s(apply, "groupId").equals(p.get("groupId"))
                            && s(apply, "applyUserId").equals(p.get("targetUserId")) && "0".equals(s(apply, "applyFlg"))) {
                        apply.addProperty("applyFlg", "1");
                        addMember(group, s(apply, "applyUserId"));
                        return ok();
                    }
                }
                return fail("申请不存在");
            }
            case "darwin_chat_group_at_list": {
                JsonObject group = find("groups", "groupId", str(p, "groupId"));
                List<JsonObject> list = new ArrayList<>();
                for (JsonObject user : group == null ? new ArrayList<JsonObject>() : members(group)) {
                    if (s(user, "nickName").contains(str(p, "searchText"))) {
                        list.add(o("userId", s(user, "userId"), "userName", s(user, "nickName"), "userStageName", s(user, "stageName"),
                                "userStageId", Integer.parseInt(s(user, "stageId")), "userPhotoUrl", s(user, "photoUrl")));
                    }
                }
                // orderType "2": by nickname; otherwise by stage, highest first
                final boolean byName = "2".equals(p.get("orderType"));
                Collections.sort(list, new Comparator<JsonObject>() {
                    @Override
                    public int compare(JsonObject a, JsonObject b) {
                        return byName ? s(a, "userName").compareTo(s(b, "userName"))
                                : Integer.compare(b.get("userStageId").getAsInt(), a.get("userStageId").getAsInt());
                    }
                });
                int count = num(p, "count", 20);
                return ok("list", page(list, (num(p, "page", 1) - 1) * count + 1, count));
            }
            case "darwin_photo_upload":
                return photoUpload(p, me);
            case "darwin_photo_like_add":
            case "darwin_photo_like_cancel": {
                JsonObject liked = p.containsKey("messageId") ? find("messages", "messageId", p.get("messageId"))
                        : find("photos", "photoId", str(p, "photoId"));
                if (liked == null) {
                    return fail("照片不存在");
                }
                JsonArray likes = liked.getAsJsonArray("likes");
                likes.remove(new JsonPrimitive(userId));
                if (name.equals("darwin_photo_like_add")) {
                    likes.add(userId);
                }
                return ok("likes", likes.size());
            }
            case "darwin_campaign":
                return ok("campaigns", db.get("campaigns"));
            case "darwin_splash_image":
                return ok("splashImageUrl", baseUrl + s(db.getAsJsonObject("splash"), "image"),
                        "skipTime", db.getAsJsonObject("splash").get("skipTime"));
            case "darwin_lofer_gen_token":
                return ok("bucket_name", "darwin", "object_name", "upload/" + userId + "/" + System.currentTimeMillis() + ".jpg",
                        "sts_url", baseUrl + "sts", "end_point", endPoint);
            case "darwin_unread_message_count":
                return ok("unreadCount", unread(userId));
            case "darwin_member_timeline": {
                List<JsonObject> timeline = new ArrayList<>();
                for (JsonObject photo : page(byTimeDesc(all("photos"), "createTime"), num(p, "start", 1), num(p, "count", 15))) {
                    timeline.add(timelineItem(photo, userId));
                }
                return ok("timeline", timeline, "banners", db.get("banners"));
            }
            case "darwin_sns_token":
                return s(me, "snsAccessToken").isEmpty() ? fail("未绑定Lofter")
                        : ok("snsInfo", o("snsType", str(p, "snsType"), "snsAccessToken", s(me, "snsAccessToken")));
            case "darwin_storage_photo_list":
            case "darwin_my_photo_list":
            case "darwin_cleared_photo_list": {
                List<JsonObject> photos = new ArrayList<>();
                for (JsonObject photo : photosOf(userId, !name.equals("darwin_storage_photo_list"))) {
                    if (!name.equals("darwin_cleared_photo_list") || "1".equals(s(photo, "challengeStatus"))) {
                        photos.add(pick(photo, "photoId", "photoUrl"));
                    }
                }
                List<JsonObject> page = page(photos, num(p, "start", 1), num(p, "count", 21));
                return ok(name.equals("darwin_storage_photo_list") ? "storagePhoto" : name.equals("darwin_my_photo_list") ? "photo" : "list", page);
            }
            case "darwin_quarorix_share":
            case "darwin_photo_share":
            case "darwin_user_share":
            case "darwin_group_share":
            case "darwin_chat_photo_share":
            case "darwin_challenge_share":
            case "darwin_challenge_clear_share": {
                JsonObject share = new JsonObject();
                share.addProperty("type", name);
                for (Map.Entry<String, String> field : p.entrySet()) {
                    share.addProperty(field.getKey(), field.getValue());
                }
                db.getAsJsonArray("shares").add(share);
                return ok();
            }
            case "darwin_photo_report": {
                if (find("photos", "photoId", str(p, "photoId")) == null) {
                    return fail("照片不存在");
                }
                for (JsonObject report : all("reports")) {
                    if (s(report, "photoId").equals(p.get("photoId")) && s(report, "userId").equals(userId)) {
                        return fail("您已经举报过这张照片");
                    }
                }
                db.getAsJsonArray("reports").add(o("photoId", p.get("photoId"), "userId", userId, "reason", str(p, "reason")));
                return ok();
            }
            case "darwin_message_status_update":
                for (JsonObject news : all("news")) {
                    if (s(news, "notificationId").equals(p.get("messageId")) && s(news, "userId").equals(userId)) {
                        news.addProperty("status", "1");
                    }
                }
                return ok();
            default:
                return error(404, "ERR404", "no such endpoint: " + name);
        }
    }

    /**
     * The Quarorix open API (TouchQuarorix), for the user whose snsAccessToken is access_token; the
     * sign-in's code exchange (oauth2/access_token) takes the code of the user's Quarorix account.
     */
    JsonObject quarorix(String name, Map<String, String> p) {
        if (name.equals("oauth2/access_token")) {
            JsonObject account = str(p, "code").isEmpty() ? null : find("quarorixAccounts", "code", p.get("code"));
            return account == null ? o("error", "invalid code")
                    : o("access_token", s(find("users", "userId", s(account, "userId")), "snsAccessToken"), "uid", s(account, "uid"));
        }
        JsonObject me = str(p, "access_token").isEmpty() ? null : find("users", "snsAccessToken", p.get("access_token"));
        if (me == null) {
            return o("error", "invalid access_token");
        }
        String userId = s(me, "userId");
        if (name.equals("upload/token")) {
            return o("results", o("token", o("upload_token", "nos-" + userId, "bucket_name", "darwin-nos",
                    "object_name", "nos/" + userId + "-" + System.currentTimeMillis() + ".jpg")));
        }
        if (name.equals("user/pics")) {
            List<JsonObject> pics = new ArrayList<>();
            for (JsonObject photo : photosOf(userId, false)) {
                if (str(p, "timestamp").equals("0") || s(photo, "createTime").compareTo(str(p, "timestamp")) < 0) {
                    pics.add(o("url", s(photo, "photoUrl"), "photoId", s(photo, "photoId"), "upload_time", s(photo, "createTime")));
                }
            }
            return o("results", o("data", o("pics", page(pics, 1, num(p, "size", 21)))));
        }
        JsonObject account = find("quarorixAccounts", "userId", userId);
        if (name.equals("user/info") && account != null) {
            return o("results", o("data", o("user", pick(account, "uid", "nickName", "avatar"))));
        }
        if (name.equals("user/follows") && account != null) {
            return o("results", o("data", o("follows", account.get("follows"))));
        }
        return o("error", "no such api: " + name);
    }

    private JsonObject groupDetail(Map<String, String> p, JsonObject me) {
        JsonObject group = find("groups", "groupId", str(p, "groupId"));
        if (group == null) {
            return error(200, "ERR006", "该群组不存在");
        }
        String userId = s(me, "userId");
        JsonObject lastAccess = group.getAsJsonObject("lastAccess");
        String last = lastAccess.has(userId) ? lastAccess.get(userId).getAsString() : now();
        lastAccess.addProperty(userId, now());
        List<JsonObject> messages = messagesIn(s(group, "groupId"));
        boolean unread = false;
        for (JsonObject message : messages) {
            unread |= !userId.equals(s(message, "userId")) && s(message, "updateTime").compareTo(last) > 0;
        }
        JsonObject results = pick(group, "groupId", "ownerUserId", "title", "categoryId", "categoryName", "groupImgUrl", "description",
                "isAllowJoined", "allowChallengePhotoFlg", "receiveChallengePhotoFlg", "receiveMessagesFlg", "adminCareFlg");
        results.addProperty("memberCnt", group.getAsJsonArray("members").size());
        results.addProperty("messageCnt", messages.size());
        results.addProperty("isMember", isMember(group, userId) ? "0" : "1");
        results.addProperty("unreadMessageFlg", unread ? "1" : "0");
        results.addProperty("lastAccessTime", last);
        results.addProperty("resultCd", "0");
        return o("status", 200, "results", results);
    }

    /**
     * count > 0: the latest count messages before start (all when start is empty); count < 0: the
     * first -count messages after start. Oldest first.
     */
    private JsonObject messageList(Map<String, String> p) {
        int count = num(p, "count", 20);
        String start = str(p, "start");
        List<JsonObject> range = new ArrayList<>();
        for (JsonObject message : messagesIn(str(p, "groupId"))) {
            String time = s(message, "updateTime");
            if (start.isEmpty() || (count > 0 ? time.compareTo(start) < 0 : time.compareTo(start) > 0)) {
                range.add(message);
            }
        }
        if (count > 0) {
            range = range.subList(Math.max(0, range.size() - count), range.size());
        } else {
            range = range.subList(0, Math.min(range.size(), -count));
        }
        JsonArray messages = new JsonArray();
        JsonArray deleted = new JsonArray();
        for (JsonObject message : range) {
            ("1".equals(s(message, "deleteFlg")) ? deleted : messages).add(render(message));
        }
        return ok("messageList", messages, "delMessageList", deleted);
    }

    private JsonObject messageAdd(Map<String, String> p, JsonObject me) {
        JsonObject group = find("groups", "groupId", str(p, "groupId"));
        if (group == null || !isMember(group, s(me, "userId"))) {
            return fail("您还不是该群组的成员");
        }
        JsonObject message = addMessage(group, me, str(p, "chatKbn"), str(p, "comment"), str(p, "photoUrl"), str(p, "photoId"));
        return ok("message", render(message), "messageList", renderAll(messagesSince(s(group, "groupId"), p.get("updateTime"), message)));
    }

    private JsonObject addMessage(JsonObject group, JsonObject user, String chatKbn, String comment, String photoUrl, String photoId) {
        long id = 9000;
        for (JsonObject message : all("messages")) {
            id = Math.max(id, Long.parseLong(s(message, "messageId")));
        }
        String time = now();
        JsonObject message = o("messageId", String.valueOf(id + 1), "groupId", s(group, "groupId"), "userId", s(user, "userId"),
                "chatKbn", chatKbn, "comment", comment, "photoUrl", photoUrl, "photoId", photoId, "createTime", time,
                "updateTime", time, "deleteFlg", "0", "likes", new JsonArray());
        db.getAsJsonArray("messages").add(message);
        return message;
    }

    /** Messages changed after time (all when time is empty), deleted ones included, except one. */
    private List<JsonObject> messagesSince(String groupId, String time, JsonObject except) {
        List<JsonObject> since = new ArrayList<>();
        for (JsonObject message : messagesIn(groupId)) {
            boolean changed = time == null || time.isEmpty() ? !"1".equals(s(message, "deleteFlg")) : s(message, "updateTime").compareTo(time) > 0;
            if (changed && message != except) {
                since.add(message);
            }
        }
        return since;
    }

    private JsonObject chatPhotoList(Map<String, String> p, String userId) {
        List<JsonObject> photos = new ArrayList<>();
        int at = -1;
        for (JsonObject message : reverse(byTimeDesc(messagesIn(str(p, "groupId")), "createTime"))) {
            if (!"1".equals(s(message, "deleteFlg")) && ("1".equals(s(message, "chatKbn")) || "2".equals(s(message, "chatKbn")))) {
                if (s(message, "messageId").equals(p.get("messageId"))) {
                    at = photos.size();
                }
                photos.add(message);
            }
        }
        int count = num(p, "count", 15);
        List<JsonObject> range;
        if (at < 0) {
            range = photos.subList(Math.max(0, photos.size() - Math.abs(count)), photos.size());
        } else if (count == 0) {
            // the photo with up to 7 of its neighbours on each side
            range = photos.subList(Math.max(0, at - 7), Math.min(photos.size(), at + 8));
        } else if (count > 0) {
            range = photos.subList(at + 1, Math.min(photos.size(), at + 1 + count));
        } else {
            range = photos.subList(Math.max(0, at + count), at);
        }
        JsonArray list = new JsonArray();
        for (JsonObject message : range) {
            JsonObject photo = find("photos", "photoId", s(message, "photoId"));
            JsonObject liked = "2".equals(s(message, "chatKbn")) && photo != null ? photo : message;
            JsonArray likes = liked.getAsJsonArray("likes");
            list.add(o("messageId", s(message, "messageId"), "photoId", s(message, "photoId"), "photoUrl", s(message, "photoUrl"),
                    "chatKbn", s(message, "chatKbn"), "createDatetime", s(message, "createTime"), "updateDatetime", s(message, "updateTime"),
                    "likeFlg", likes.contains(new JsonPrimitive(userId)) ? "1" : "0", "userLikes", String.valueOf(likes.size()),
                    "width", photo != null ? photo.get("width") : null, "height", photo != null ? photo.get("height") : null,
                    "photoExif", s(photo, "exif"), "photoUserId", s(message, "userId")));
        }
        return ok("list", list);
    }

    /** Newest first; start is the updateTime the last page ended at. */
    private JsonObject newsList(Map<String, String> p, String userId) {
        List<JsonObject> mine = new ArrayList<>();
        for (JsonObject news : byTimeDesc(all("news"), "updateDatetime")) {
            if (s(news, "userId").equals(userId) && (str(p, "start").isEmpty() || s(news, "updateDatetime").compareTo(p.get("start")) < 0)) {
                mine.add(news);
            }
        }
        List<JsonObject> page = page(mine, 1, num(p, "count", 20));
        return ok("message", page, "updateTime", page.isEmpty() ? null : s(page.get(page.size() - 1), "updateDatetime"),
                "unreadCount", unread(userId));
    }

    /** Newest first; start is the seqNo the last page ended at, and maxSeqNo where this one ends. */
    private JsonObject commentList(Map<String, String> p, String userId) {
        JsonObject photo = find("photos", "photoId", str(p, "photoId"));
        if (photo == null) {
            return fail("照片不存在");
        }
        List<JsonObject> comments = new ArrayList<>();
        for (JsonObject comment : all("comments")) {
            if (s(comment, "photoId").equals(p.get("photoId"))) {
                comments.add(comment);
            }
        }
        Collections.sort(comments, new Comparator<JsonObject>() {
            @Override
            public int compare(JsonObject a, JsonObject b) {
                return Long.compare(b.get("seqNo").getAsLong(), a.get("seqNo").getAsLong());
            }
        });
        int total = comments.size();
        JsonArray evaluation = new JsonArray();
        String maxSeqNo = null;
        for (JsonObject comment : comments) {
            if (evaluation.size() < num(p, "count", 20) && (str(p, "start").isEmpty() || comment.get("seqNo").getAsLong() < Long.parseLong(p.get("start")))) {
                JsonObject author = find("users", "userId", s(comment, "userId"));
                evaluation.add(o("seqNo", comment.get("seqNo"), "userKbn", 0, "userId", s(comment, "userId"), "photoUrl", s(author, "photoUrl"),
                        "nickname", s(author, "nickName"), "atUserId", s(comment, "atUserId"), "atCommentSeq", s(comment, "atCommentSeq"),
                        "stageId", s(author, "stageId"), "officialFlag", s(author, "officialFlag"), "submitTime", s(comment, "submitTime"),
                        "comment", s(comment, "comment"),
                        "candelete", userId.equals(s(comment, "userId")) || userId.equals(s(photo, "userId")) ? "1" : "0"));
                maxSeqNo = s(comment, "seqNo");
            }
        }
        return ok("evaluation", evaluation, "photoComments", String.valueOf(total), "maxSeqNo", maxSeqNo);
    }

    private JsonObject galleryList(Map<String, String> p, String userId) {
        String tag = str(p, "searchTag");
        List<JsonObject> photos = new ArrayList<>();
        int row = 0;
        for (JsonObject photo : byTimeDesc(all("photos"), "createTime")) {
            if (tag.isEmpty() || photo.getAsJsonArray("tags").contains(new JsonPrimitive(tag)) || s(photo, "caption").contains(tag)) {
                photos.add(o("photoId", s(photo, "photoId"), "photoUrl", s(photo, "photoUrl"), "userId", s(photo, "userId"),
                        "rowNum", String.valueOf(++row)));
            }
        }
        JsonArray groups = new JsonArray();
        for (JsonObject group : tag.isEmpty() ? new ArrayList<JsonObject>() : all("groups")) {
            if (s(group, "title").contains(tag) || s(group, "categoryName").contains(tag)) {
                JsonObject item = pick(group, "groupId", "ownerUserId", "title", "categoryId", "categoryName", "groupImgUrl", "description", "adminCareFlg");
                List<JsonObject> messages = messagesIn(s(group, "groupId"));
                item.addProperty("memberCnt", group.getAsJsonArray("members").size());
                item.addProperty("messageCnt", messages.size());
                item.addProperty("lastChatTime", messages.isEmpty() ? "" : s(messages.get(messages.size() - 1), "createTime"));
                item.addProperty("isMember", isMember(group, userId) ? 0 : 1);
                groups.add(item);
            }
        }
        return ok("photo", page(photos, Math.max(1, num(p, "start", 1)), num(p, "count", 20)), "group", groups);
    }

    private JsonObject photoUpload(Map<String, String> p, JsonObject me) {
        if (str(p, "photoUrl").isEmpty()) {
            return fail("上传失败");
        }
        String userId = s(me, "userId");
        JsonObject cancelled = find("photos", "photoId", str(p, "cancelPhotoId"));
        if (cancelled != null && userId.equals(s(cancelled, "userId"))) {
            db.getAsJsonArray("photos").remove(cancelled);
        }
        long id = 5000;
        for (JsonObject photo : all("photos")) {
            id = Math.max(id, Long.parseLong(s(photo, "photoId")));
        }
        JsonArray tags = new JsonArray();
        for (String tag : str(p, "photoTags").split(",")) {
            if (!tag.trim().isEmpty()) {
                tags.add(tag.trim());
            }
        }
        JsonObject photo = o("photoId", String.valueOf(id + 1), "userId", userId, "photoUrl", p.get("photoUrl"), "caption", str(p, "caption"),
                "tags", tags, "challengeId", str(p, "challengeId"), "challengeStatus", "0", "copyright", str(p, "copyright"),
                "createTime", now(), "likes", new JsonArray(), "width", 0, "height", 0, "allowRequestTeacher", "1", "rejectRequestTeacherMessage", "");
        db.getAsJsonArray("photos").add(photo);
        clearChallenge(me, str(p, "challengeId"), p.get("photoUrl"));
        for (String groupId : str(p, "groups").split(",")) {
            JsonObject group = find("groups", "groupId", groupId.trim());
            if (group != null && isMember(group, userId)) {
                addMessage(group, me, "2", str(p, "groupMessage"), p.get("photoUrl"), s(photo, "photoId"));
            }
        }
        return ok("photoId", s(photo, "photoId"));
    }

    /**
     * The challenge list is the signed-in user's view. mustFollow 0 asks the app for its force-follow
     * popup (here: while the user follows no one); the recommendation is the first open challenge of
     * the user's stage; the clear and level-up flags are shown once.
     */
    private JsonObject challengeList(JsonObject me) {
        JsonObject challenges = db.getAsJsonObject("challenge");
        JsonObject results = challenges.deepCopy();
        int stageId = Integer.parseInt(s(me, "stageId"));
        results.add("userStatus", o("stageId", stageId, "mustFollow", Integer.parseInt(s(me, "follows")) > 0 ? 1 : 0, "publicStatus", 0));
        results.add("campaigns", db.get("campaigns").deepCopy());
        JsonArray recommend = new JsonArray();
        for (JsonElement stage : challenges.getAsJsonArray("stageList")) {
            stage.getAsJsonObject().addProperty("showLevelUpFlg", 0);
            for (JsonElement challenge : stage.getAsJsonObject().getAsJsonArray("challengeList")) {
                challenge.getAsJsonObject().addProperty("showClearFlg", 0);
                if (recommend.size() == 0 && s(stage.getAsJsonObject(), "stageId").equals(String.valueOf(stageId))
                        && !"1".equals(s(challenge.getAsJsonObject(), "challengeStatus"))) {
                    recommend.add(challenge.deepCopy());
                }
            }
        }
        results.add("recommendChallengeList", recommend);
        results.addProperty("resultCd", "0");
        return o("status", 200, "results", results);
    }

    /** A photo for an open challenge clears it; the last clear the user's stage needs levels the user up. */
    private void clearChallenge(JsonObject me, String challengeId, String photoUrl) {
        for (JsonElement element : db.getAsJsonObject("challenge").getAsJsonArray("stageList")) {
            JsonObject stage = element.getAsJsonObject();
            for (JsonElement inStage : stage.getAsJsonArray("challengeList")) {
                JsonObject challenge = inStage.getAsJsonObject();
                if (s(challenge, "challengeId").equals(challengeId) && !"1".equals(s(challenge, "challengeStatus"))) {
                    challenge.addProperty("challengeStatus", 1);
                    challenge.addProperty("showClearFlg", 1);
                    challenge.addProperty("photoUrl", photoUrl);
                    stage.addProperty("clearChallenges", stage.get("clearChallenges").getAsInt() + 1);
                    if (s(stage, "stageId").equals(s(me, "stageId"))
                            && stage.get("clearChallenges").getAsInt() >= stage.get("clearChallenge").getAsInt()) {
                        stage.addProperty("showLevelUpFlg", 1);
                        me.addProperty("stageId", String.valueOf(Integer.parseInt(s(me, "stageId")) + 1));
                    }
                }
            }
        }
    }

    private JsonObject timelineItem(JsonObject photo, String viewerId) {
        JsonObject author = find("users", "userId", s(photo, "userId"));
        JsonObject challenge = challenge(s(photo, "challengeId"));
        JsonObject group = null;
        for (JsonObject candidate : all("groups")) {
            if (group == null && s(candidate, "ownerUserId").equals(s(photo, "userId"))) {
                group = candidate;
            }
        }
        JsonArray likes = photo.getAsJsonArray("likes");
        return o("photoId", s(photo, "photoId"), "photoUrl", s(photo, "photoUrl"), "userId", s(photo, "userId"),
                "nickName", s(author, "nickName"), "userPhotoUrl", s(author, "photoUrl"), "userStageId", s(author, "stageId"),
                "likedFlg", likes.contains(new JsonPrimitive(viewerId)) ? "1" : "0", "photoLikes", String.valueOf(likes.size()),
                "hasGroup", group != null ? "1" : "0", "chatGroup", group == null ? null : o("groupId", s(group, "groupId")),
                "canChallengeFlg", challenge != null && !"1".equals(s(challenge, "challengeStatus")) ? "1" : "0", "challengeId", s(photo, "challengeId"),
                "challengeName", s(challenge, "name"), "challengeNo", s(challenge, "challengeNoName"),
                "challengeKbn", challenge != null ? 1 : null, "difficultyLevel", challenge != null ? challenge.get("difficultyLevel") : null,
                "stageId", s(challenge, "stageId"), "specialTitle", "", "crop", "", "specialStageColorDeep", "", "specialStageColorLight", "");
    }

    private JsonObject challenge(String challengeId) {
        JsonObject challenges = db.getAsJsonObject("challenge");
        for (String stages : new String[]{"stageList", "specialStages"}) {
            for (JsonElement stage : challenges.getAsJsonArray(stages)) {
                for (String list : new String[]{"challengeList", "specialChallenges"}) {
                    JsonArray inStage = stage.getAsJsonObject().getAsJsonArray(list);
                    for (JsonElement challenge : inStage == null ? new JsonArray() : inStage) {
                        if (s(challenge.getAsJsonObject(), "challengeId").equals(challengeId)) {
                            return challenge.getAsJsonObject();
                        }
                    }
                }
            }
        }
        return null;
    }

    private static boolean authCdOk(String[] ids, String authCd, String userId) {
        if (authCd == null || authCd.isEmpty()) {
            return false;
        }
        for (String id : ids) {
            if (authCd.equals(md5(id + userId)) || authCd.equals(md5(id))) {
                return true;
            }
        }
        return ids.length == 0;
    }

    private static String md5(String text) {
        try {
            return String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"))));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private List<JsonObject> photosOf(String userId, boolean postedOnly) {
        List<JsonObject> photos = new ArrayList<>();
        for (JsonObject photo : byTimeDesc(all("photos"), "createTime")) {
            if (s(photo, "userId").equals(userId) && (!postedOnly || !s(photo, "challengeId").isEmpty())) {
                photos.add(photo);
            }
        }
        return photos;
    }

    private List<JsonObject> messagesIn(String groupId) {
        List<JsonObject> messages = new ArrayList<>();
        for (JsonObject message : all("messages")) {
            if (s(message, "groupId").equals(groupId)) {
                messages.add(message);
            }
        }
        return reverse(byTimeDesc(messages, "updateTime"));
    }

    private JsonObject render(JsonObject message) {
        JsonObject author = find("users", "userId", s(message, "userId"));
        JsonObject challenge = challenge(s(find("photos", "photoId", s(message, "photoId")), "challengeId"));
        return o("messageId", s(message, "messageId"), "userId", s(message, "userId"), "userName", s(author, "nickName"),
                "userIcon", s(author, "photoUrl"), "userLevel", Integer.parseInt(s(author, "stageId")), "userLevelName", s(author, "stageName"),
                "chatKbn", s(message, "chatKbn"), "comment", s(message, "comment"), "photoId", s(message, "photoId"),
                "challengeId", s(challenge, "challengeId"), "challengeName", s(challenge, "name"), "photoUrl", s(message, "photoUrl"),
                "createTime", s(message, "createTime"), "updateTime", s(message, "updateTime"), "deleteFlg", s(message, "deleteFlg"));
    }

    private JsonArray renderAll(List<JsonObject> messages) {
        JsonArray rendered = new JsonArray();
        for (JsonObject message : messages) {
            rendered.add(render(message));
        }
        return rendered;
    }

    private List<JsonObject> members(JsonObject group) {
        List<JsonObject> members = new ArrayList<>();
        for (JsonElement member : group.getAsJsonArray("members")) {
            members.add(find("users", "userId", member.getAsString()));
        }
        return members;
    }

    private static boolean isMember(JsonObject group, String userId) {
        return group.getAsJsonArray("members").contains(new JsonPrimitive(userId));
    }

    private static void addMember(JsonObject group, String userId) {
        if (!isMember(group, userId)) {
            group.getAsJsonArray("members").add(userId);
        }
    }

    private int unread(String userId) {
        int unread = 0;
        for (JsonObject news : all("news")) {
            if (s(news, "userId").equals(userId) && "0".equals(s(news, "status"))) {
                unread++;
            }
        }
        return unread;
    }

    /** A user without the keys only the server knows. */
    private static JsonObject pub(JsonObject user) {
        JsonObject copy = user.deepCopy();
        copy.remove("accessToken");
        copy.remove("snsAccessToken");
        return copy;
    }

    private static JsonObject pick(JsonObject from, String... keys) {
        JsonObject picked = new JsonObject();
        for (String key : keys) {
            picked.add(key, from.get(key));
        }
        return picked;
    }

    /** Milliseconds that never repeat, so updateTime orders the changes. */
    private String now() {
        lastTime = Math.max(System.currentTimeMillis(), lastTime + 1);
        return timeFormat.format(new Date(lastTime));
    }

    List<JsonObject> all(String collection) {
        List<JsonObject> list = new ArrayList<>();
        for (JsonElement element : db.getAsJsonArray(collection)) {
            list.add(element.getAsJsonObject());
        }
        return list;
    }

    private JsonObject find(String collection, String key, String value) {
        for (JsonObject item : all(collection)) {
            if (s(item, key).equals(value)) {
                return item;
            }
        }
        return null;
    }

    private static List<JsonObject> byTimeDesc(List<JsonObject> items, final String key) {
        List<JsonObject> sorted = new ArrayList<>(items);
        Collections.sort(sorted, new Comparator<JsonObject>() {
            @Override
            public int compare(JsonObject a, JsonObject b) {
                return s(b, key).compareTo(s(a, key));
            }
        });
        return sorted;
    }

    private static List<JsonObject> reverse(List<JsonObject> items) {
        Collections.reverse(items);
        return items;
    }

    /** start counts from 1. */
    private static List<JsonObject> page(List<JsonObject> items, int start, int count) {
        int from = Math.min(Math.max(start, 1) - 1, items.size());
        return items.subList(from, Math.min(items.size(), from + Math.max(count, 0)));
    }

    private static int num(Map<String, String> p, String key, int otherwise) {
        try {
            return Integer.parseInt(p.get(key));
        } catch (NumberFormatException e) {
            return otherwise;
        }
    }

    private static String str(Map<String, String> p, String key) {
        String value = p.get(key);
        return value == null ? "" : value;
    }

    private static String s(JsonObject item, String key) {
        JsonElement value = item == null ? null : item.get(key);
        return value == null || value.isJsonNull() ? "" : value.getAsString();
    }

    private static JsonObject ok(Object... keyValues) {
        JsonObject results = o(keyValues);
        results.addProperty("resultCd", "0");
        return o("status", 200, "results", results);
    }

    /** Refused by the rules of the call: status 200, resultCd 1 and the reason. */
    private static JsonObject fail(String errorMsg) {
        return o("status", 200, "results", o("resultCd", "1"), "errorMsg", errorMsg);
    }

    /** results is kept, since the app reads it before it looks at the status. */
    private static JsonObject error(int status, String errorType, String errorMsg) {
        return o("status", status, "errorType", errorType, "errorMsg", errorMsg, "results", o("resultCd", "1"));
    }

    /** Key/value pairs; a null value is left out, a List becomes an array. */
    private static JsonObject o(Object... keyValues) {
        JsonObject object = new JsonObject();
        for (int i = 0; i + 1 < keyValues.length; i += 2) {
            Object value = keyValues[i + 1];
            String key = (String) keyValues[i];
            if (value instanceof JsonElement) {
                object.add(key, (JsonElement) value);
            } else if (value instanceof List) {
                JsonArray array = new JsonArray();
                for (Object item : (List<?>) value) {
                    array.add((JsonElement) item);
                }
                object.add(key, array);
            } else if (value instanceof Number) {
                object.addProperty(key, (Number) value);
            } else if (value != null) {
                object.addProperty(key, value.toString());
            }
        }
        return object;
    }
}
