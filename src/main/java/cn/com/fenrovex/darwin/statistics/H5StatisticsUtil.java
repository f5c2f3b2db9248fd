package cn.com.fenrovex.darwin.statistics;

import android.content.Context;

import com.baidu.mobstat.StatService;

/**
 * Page statistics for web pages and native scenes: each page shown ends the previous one and
 * starts its own, under a page name.
 */
public class H5StatisticsUtil {
    private static String currentPage;

    public static void addStatistic(Context context, String pageName) {
        if (currentPage != null) {
            StatService.onPageEnd(context, currentPage);
        }
        currentPage = pageName;
        StatService.onPageStart(context, pageName);
    }

    /**
     * Counts a loaded web page under its file and first route segment, e.g.
     * ".../index_mypage.html#photo-native/12?from=timeline" as "index_mypage.html#photo-native".
     */
    public static void processStatis(Context context, String url) {
        addStatistic(context, getPageName(url));
    }

    private static String getPageName(String url) {
        int hash = url.indexOf('#');
        String file = (hash < 0 ? url : url.substring(0, hash)).split("\\?")[0];
        file = file.substring(file.lastIndexOf('/') + 1);
        return hash < 0 ? file : file + "#" + url.substring(hash + 1).split("[/?]")[0];
    }
}
