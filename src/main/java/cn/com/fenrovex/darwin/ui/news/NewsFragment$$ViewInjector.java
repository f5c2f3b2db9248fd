/*
 * Binds the views of a NewsFragment layout to that fragment's package-visible fields, and clears
 * them again. inject looks up each of the seven ids through the ButterKnife finder, casts the view
 * to the field's type and assigns it. reset sets the same seven fields back to null.
 */
package cn.com.fenrovex.darwin.ui.news;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import cn.com.fenrovex.darwin.R;

import com.jcodecraeer.xrecyclerview.XRecyclerView;

public class NewsFragment$$ViewInjector {
    public static void inject(ButterKnife.Finder finder, final NewsFragment target, Object source) {
        View view;
        // Each lookup is required, and the quoted field description names the field in the
        // finder's error if the id is absent.
        view = finder.findRequiredView(source, R.id.news_container, "field 'newsContainer'");
        target.newsContainer = view;
        view = finder.findRequiredView(source, R.id.news_list, "field 'newsList'");
        target.newsList = (XRecyclerView) view;
        view = finder.findRequiredView(source, R.id.titlebar_back, "field 'backView'");
        target.backView = (ImageView) view;
        view = finder.findRequiredView(source, R.id.toolbar_title, "field 'titleView'");
        target.titleView = (TextView) view;
        view = finder.findRequiredView(source, R.id.toolbar_unread, "field 'unReadCountView'");
        target.unReadCountView = (TextView) view;
        view = finder.findRequiredView(source, R.id.banner_pager, "field 'bannerPager'");
        target.bannerPager = (ViewPager) view;
        view = finder.findRequiredView(source, R.id.tv_null_info, "field 'tv_null_info'");
        target.tv_null_info = (TextView) view;
    }

    /**
     * Drops every view reference that inject set, so the fragment no longer holds views it has
     * released.
     */
    public static void reset(NewsFragment target) {
        target.newsContainer = null;
        target.newsList = null;
        target.backView = null;
        target.titleView = null;
        target.unReadCountView = null;
        target.bannerPager = null;
        target.tv_null_info = null;
    }
}
