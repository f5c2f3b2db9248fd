/*
 * Resolves a page URL to the name of the route to go back to by testing it against an ordered
 * table of regular expressions. The static block fills the table when the class loads, and
 * register adds or replaces entries. retrieveBackurl returns the value of the first pattern that
 * matches the whole URL, or null if none does.
 */
package cn.com.fenrovex.darwin.utils;

import android.text.TextUtils;

import cn.com.fenrovex.darwin.ChatRoomActivity;
import cn.com.fenrovex.darwin.PhotoCommentActivity;
import cn.com.fenrovex.darwin.ui.challenge.ChallengeFragment;
import cn.com.fenrovex.darwin.ui.managegroup.ManageJoinGroupMemActivity;
import cn.com.fenrovex.darwin.ui.photoalbums.PhotoAlbumsFragment;
import cn.com.fenrovex.darwin.ui.timeline.TimelineFragment;

import java.util.LinkedHashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.regex.Pattern;

public class RouteBackUtils {

    /**
     * Keys are regex strings and values are route names. Registration order is kept, so when
     * patterns overlap, e.g. "index_group.html#setting/1/2/3" against both the "#setting.*" and
     * the three-number pattern, the pattern registered first wins.
     */
    private static Map<String, String> container = new LinkedHashMap<>();

    /**
     * This field is not final. Its value is copied into the table at registration, so reassigning
     * it later changes no existing entry.
     */
    public static String SIGNGLE_PAGE = "singlePage";

    static {
        register(".*index_challenge\\.html#detail-native/\\d*\\?from=challengeList$", ChallengeFragment.getRouterName());
        register(".*index_message\\.html#native\\?from=challengeList$", ChallengeFragment.getRouterName());
        register(".*index_friends\\.html#recommend-native$", ChallengeFragment.getRouterName());

        register(".*index_challenge\\.html#detail-native/\\d*\\?from=timeline$", TimelineFragment.getRouterName());
        register(".*index_message\\.html#native\\?from=timeline$", TimelineFragment.getRouterName());

        register(".*index_mypage\\.html#photo-native/\\d*\\?from=timeline$", TimelineFragment.getRouterName());
        register(".*index_mypage\\.html#photo/\\d*\\?from=galleryList.*", PhotoAlbumsFragment.getRouterName());
        register(".*index_mypage\\.html#main-native/\\d*/gallery\\?from=timeline$", TimelineFragment.getRouterName());
        register(".*index_mypage\\.html#main-native/-/gallery\\?profile$",TimelineFragment.getRouterName());
        register(".*index_group\\.html#detail/\\d*\\?fromTimeLine$", TimelineFragment.getRouterName());

        register(".*index_mypage\\.html#main-native/\\d*/gallery\\?from=chat", ChatRoomActivity.getRouterName());
        // Because matching covers the whole string, "#setting/1/2" hits this pattern.
        // "#setting/1/2/3" leaves "/3" unmatched and falls through to the "groupSetting" entry
        // below.
        register(".*index_group\\.html#setting/\\d*/\\d*", ChatRoomActivity.getRouterName());

        register(".*index_mypage\\.html#equipmentDetail/\\d*\\?from=challeng_exif.*", "equipment");
        register(".*index_group\\.html#setting.*", "groupSetting");

        // This pattern has no trailing wildcard, so the URL must end exactly in "?from=comment". A
        // URL ending in "?from=comment&x=1" does not match.
        register(".*\\?from=comment", PhotoCommentActivity.getRouterName());

        register(".*\\?from=GroupApply", ManageJoinGroupMemActivity.getRouterName());

        register(".*/statichtml/index_useNew\\.html.*", SIGNGLE_PAGE);
        register(".*/statichtml/index_agreementNew\\.html.*", SIGNGLE_PAGE);
        register(".*/statichtml/index_privacy\\.html.*", SIGNGLE_PAGE);
        register(".*/index_group\\.html#setting/\\d*/\\d*/\\d*", SIGNGLE_PAGE);
        register(".*/index_setting\\.html#error.*", SIGNGLE_PAGE);
    }

    public static void register(String reg, String pageName) {
        // Re-registering an existing regex replaces its route but keeps its original place in the
        // order. A new regex is checked after every built-in pattern.
        container.put(reg, pageName);
    }

    public static String retrieveBackurl(String url) {
        if (!TextUtils.isEmpty(url)) {
            Iterator<String> it = container.keySet().iterator();
            while (it.hasNext()) {
                String key = it.next();
                // Pattern.matches compiles the regex on every call and requires the whole URL to
                // match, not just a substring.
                if (Pattern.matches(key, url)) return container.get(key);
            }
        }
        return null;
    }

}
