/*
 * Recognises routes of news-related web pages by checking whether a URL contains any of a set of
 * fixed route fragments. KeyBackHelper uses the result to decide whether back finishes the
 * activity instead of returning to the timeline.
 */
package cn.com.fenrovex.darwin.helper;

public class NewsRouterHelper {
    private NewsRouterHelper() {}

    //我的页面
    private final static String home_status = "index_mypage.html#main-native/-/gallery?profile";
    //照片详情界面1
    private final static String photo_detail = "index_mypage.html#photo-native/";
    //课程界面
    private final static String evaluation_list = "index_classevaluation.html#main-native/";
    //挑战状态界面
    private final static String challenge_detail = "index_challenge.html#detail-native/";
    //站内信界面
    private final static String news_detail = "index_message.html#native";
    //个人页面界面
    private final static String kojinpage_status = "index_mypage.html#main-native/";
    /**
     * Counts only together with kojinpage_status: a URL needs both fragments to match the personal
     * gallery rule.
     */
    private final static String kojinpage_gallery = "/gallery";
    //个人页面界面
    private final static String home_my_group = "/index_mypage.html#main-native/-/gallery?fromGroup";
    //个人页面未关注的好友列表
    private final static String unfollow_fans_list = "index_friends.html#showUnFollowFans";
    //大家的页面
    private final static String popular_list = "index_mypage.html#popular-gallery-native";
    //主题详情页面
    private final static String group_detail = "/index_group.html#detail/";
    /**
     * Counts only together with group_detail: a group detail URL matches only when it also carries
     * this marker.
     */
    private final static String group_detail_from_timeline = "?fromTimeLine";//标记来自于最新动态的主题
    //图片搜索界面
    private final static String gallery_search = "?from=gallerySearch";
    /**
     * Returns true as soon as any test matches; because every branch that matches returns true,
     * the order changes nothing. Fragments may match anywhere in the string, including the hash or
     * query. Example: ".../index_group.html#detail/12?fromTimeLine" matches the group rule, while
     * ".../index_group.html#detail/12" returns false. A null argument throws NullPointerException.
     */
    public static Boolean checkRouterNewsName(String router_name){
        if(router_name.contains(home_status)){
            return true;//判断界面是否为我的页面
        }else if(router_name.contains(photo_detail)){
            return true;//判断界面是否为照片详情页面1
        }else if(router_name.contains(evaluation_list)){
            return true;//判断界面是否为课程界面
        }else if(router_name.contains(challenge_detail)){
            return true;//判断界面是否为挑战状态界面
        }else if(router_name.contains(news_detail)){
            return true;//判断界面是否为站内信界面
        }else if(router_name.contains(kojinpage_status) && router_name.contains(kojinpage_gallery)){
            return true;//判断界面是否为个人页面界面
        }else if(router_name.contains(unfollow_fans_list)){
            return true;//判断界面是否为未关注的好友
        }else if(router_name.contains(popular_list)){
            return true;//判断界面是否为大家的页面
        }else if(router_name.contains(home_my_group)){
            return true;//判断界面是否为个人页面界面
        }else if((router_name.contains(group_detail) && router_name.contains(group_detail_from_timeline))){
            return true;//判断是否来自于最新动态的主题
        }else if((router_name.contains(gallery_search))){
            return true;
        }else {
            return false;
        }
    }
}
