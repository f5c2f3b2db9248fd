/*
 * Decides after each page change whether the activity's bottom menu is shown. onPageChange drops
 * web-originated changes while the controller is native and skips URLs that excludedUrl rejects.
 * It then looks up a menu item by matching the URL against the static regex table. No match hides
 * the menu; any match, including NONE, shows it unless the interceptor vetoes that item. The URL
 * prefix is read from UserDAO once, at construction.
 */
package cn.com.fenrovex.darwin.helper;

import android.text.TextUtils;
import android.util.Log;

import cn.com.fenrovex.darwin.R;
import cn.com.fenrovex.darwin.activity.IWJSActivity;
import cn.com.fenrovex.darwin.database.UserDAO;
import cn.com.fenrovex.darwin.exception.CustomReportException;
import cn.com.fenrovex.darwin.ui.challenge.ChallengeFragment;
import cn.com.fenrovex.darwin.ui.menu.BottomMenu;
import cn.com.fenrovex.darwin.ui.news.NewsFragment;
import cn.com.fenrovex.darwin.ui.photoalbums.PhotoAlbumsFragment;
import cn.com.fenrovex.darwin.ui.timeline.TimelineFragment;

import com.tencent.bugly.crashreport.CrashReport;

import java.util.LinkedHashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.regex.Pattern;

/**
 * 底部菜单显示辅助类
 */
public class BottomMenuVisibilityHelper {
    private int menuController=MENU_CONTROLLER_WEB;//decide which judges whether show bottom menu,the default is web
    private IWJSActivity wjsActivity;
    /**
     * This map is static and shared by all helpers. Keys are iterated in registration order and the
     * last pattern that matches wins, so a page registered after its general pattern gets its own item.
     */
    private static Map<String,BottomMenu.MenuItem> container=new LinkedHashMap<>();
    /**
     * Read once in the constructor; if it is empty, only the four router names get past
     * excludedUrl.
     */
    private String urlPrefix;
    public static final int MENU_CONTROLLER_NATIVE=1;
    public static final int MENU_CONTROLLER_WEB=2;

    static {
        // Router names are stored as patterns, so they are matched as regular expressions, not as
        // literal text.
        register(TimelineFragment.getRouterName(), BottomMenu.MenuItem.TIMELINE);
        register(NewsFragment.getRouterName(), BottomMenu.MenuItem.NONE);
        register(PhotoAlbumsFragment.getRouterName(), BottomMenu.MenuItem.NONE);
        register(".*index_mypage\\.html#main-native/-/gallery.*$", BottomMenu.MenuItem.USER_PROFILE);
        register(".*index_group\\.html#timeline.*$", BottomMenu.MenuItem.NONE);
        register(".*index_message\\.html.*$", BottomMenu.MenuItem.NONE);
        register(".*index_mypage\\.html#gallery.*$",BottomMenu.MenuItem.GALLERY);
        register(".*index_mypage\\.html#main/.*$",BottomMenu.MenuItem.NONE);
        register(".*index_mypage\\.html#main-native/\\d+/gallery.*$",BottomMenu.MenuItem.NONE);
        register(".*index_mypage\\.html#main/\\d+/.*$",BottomMenu.MenuItem.NONE);
        register(".*index_mypage\\.html#photo-native/\\d+.*$",BottomMenu.MenuItem.NONE);
        register(".*index_mypage\\.html#main/\\d+/gallery.*$",BottomMenu.MenuItem.NONE);
        register(".*index_friends\\.html.*$",BottomMenu.MenuItem.FRIENDS);
        // Registered after the general friends pattern, so a "#recommend" URL matches both and
        // ends as NONE.
        register(".*index_friends\\.html#recommend.*$",BottomMenu.MenuItem.NONE);
        register(".*index_teacher\\.html.*$", BottomMenu.MenuItem.TEACHER_LIST);
        register(".*index_teacher\\.html#teacher/.*$",BottomMenu.MenuItem.NONE);
        register(".*index_friends\\.html#unfollow_fans_list.*$",BottomMenu.MenuItem.NONE);
        register(".*index_friends\\.html#showUnFollowFans.*$",BottomMenu.MenuItem.NONE);
        register(".*index_mypage.html#popular-gallery.*$",BottomMenu.MenuItem.NONE);
    }
    private MenuInterceptor interceptor;

    public BottomMenuVisibilityHelper(IWJSActivity wjsActivity){
        this.wjsActivity=wjsActivity;
        UserDAO dao=new UserDAO(wjsActivity.getActivity());
        // The key is the url_head string resource; the value stored under it is the prefix that
        // excludedUrl strips.
        this.urlPrefix = dao.readKey(wjsActivity.getActivity().getString(R.string.url_head));
        interceptor=new BottomMenuInterceptor(wjsActivity.getActivity());
    }

    public static void register(String regex,BottomMenu.MenuItem target){
        // Re-registering an existing pattern replaces its item but, in a LinkedHashMap, keeps its
        // original position in the match order.
        container.put(regex,target);
    }

    /**
     * open menu
     */
    public void openMenu(){
        wjsActivity.showBottomMenu(true);
    }

    public void offMenu(){
        wjsActivity.showBottomMenu(false);
    }

    /**
     * notify page changes
     */
    public void onPageChange(PageChangeFrom from,String url){
        // 如果menu control是原生控制则拦截： 1.web 2.提供的URL地址
        if(from==PageChangeFrom.WEB&&menuController==MENU_CONTROLLER_NATIVE){
            // Native changes always pass this check; web changes pass while the controller is web.
            return;
        }

        // An empty or excluded URL leaves the menu as it is.
        if(!TextUtils.isEmpty(url)&&!excludedUrl(url)){
            BottomMenu.MenuItem item=retrieveMenuItemFromUrl(url);
            Log.i("bottommenuvisibility",url+",findMenu:"+item);
            // Only null hides the menu here; NONE is non-null, so a NONE match still shows the
            // menu unless it is intercepted.
            if(item!=null){
                boolean isIntercepted=false;
                if(interceptor!=null){
                    isIntercepted=interceptor.interceptor(wjsActivity,item);
                }
                if(!isIntercepted) {
                    wjsActivity.showBottomMenu(true);
                }
            }else{
                wjsActivity.showBottomMenu(false);
            }
        }
    }

    /**
     * set menu control
     */
	public void setMenuController(int controller) {
		// Any value other than MENU_CONTROLLER_NATIVE behaves like web in onPageChange.
		this.menuController=controller;
	}

    private boolean excludedUrl(String url) {
        try {
            // Only a URL under urlPrefix can be excluded by its path: with prefix P, P +
            // "/index.html" is excluded while P + "/index_friends.html" is not.
            if (url != null && !TextUtils.isEmpty(url)
                    && !TextUtils.isEmpty(urlPrefix)
                    && url.startsWith(urlPrefix)) {
                // replace removes every occurrence of the prefix, not only the leading one.
                String realUrl = url.replace(urlPrefix, "");
                if (realUrl.equals("/index.html")
                        || realUrl.equals("index.html")) {
                    return true;
                } else {
                    return false;
                }
            } else if (url != null
                    && !TextUtils.isEmpty(url)
                    && (TimelineFragment.getRouterName().equals(url)
                    || ChallengeFragment.getRouterName().equals(url)
                    || NewsFragment.getRouterName().equals(url) || PhotoAlbumsFragment
                    .getRouterName().equals(url))) {
                // A router name passes; any other URL outside urlPrefix falls to the final return
                // and is excluded.
                return false;
            }
        }catch (NullPointerException e){
            // A NullPointerException is reported to Bugly with the activity name, and the URL is
            // then treated as excluded.
            String className = wjsActivity.getActivity().getLocalClassName();
            CrashReport.postCatchedException(new CustomReportException("当前页面:" + className + "错误信息:" + e.getMessage()));
        }
        return true;
    }

    private BottomMenu.MenuItem retrieveMenuItemFromUrl(String url) {
        BottomMenu.MenuItem item=null;
        Iterator<String> it=container.keySet().iterator();
        while (it.hasNext()){
            String key=it.next();
            // Pattern.matches compiles the key on each call and needs the whole URL to match.
            // Every key is tried, and the last match wins.
            if(Pattern.matches(key,url)){
                item=container.get(key);
            }
        }
        return item;
    }

    /**
     * Returns true when it has handled the item and the menu must not be shown.
     */
    public interface MenuInterceptor{
        boolean interceptor(IWJSActivity wjsActivity,BottomMenu.MenuItem item);
    }

    public enum PageChangeFrom{
        NATIVE,WEB
    }
}
