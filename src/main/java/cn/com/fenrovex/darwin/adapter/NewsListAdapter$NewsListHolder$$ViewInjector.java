/*
 * Binds the four NewsListHolder fields to the icon, arrow, content and time views of a news row by
 * ID, and nulls them again in reset.
 */
package cn.com.fenrovex.darwin.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import cn.com.fenrovex.darwin.R;

public class NewsListAdapter$NewsListHolder$$ViewInjector {
  /**
   * A missing ID makes findRequiredView throw, naming the quoted field. The field names differ
   * from the IDs; for example, news_icon fills newsIconView.
   */
  public static void inject(ButterKnife.Finder finder, final NewsListAdapter.NewsListHolder target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.news_icon, "field 'newsIconView'");
    target.newsIconView = (ImageView) view;
    view = finder.findRequiredView(source, R.id.news_more, "field 'newsMoreView'");
    target.newsMoreView = (ImageView) view;
    view = finder.findRequiredView(source, R.id.news_content, "field 'newsContentView'");
    target.newsContentView = (TextView) view;
    view = finder.findRequiredView(source, R.id.news_time, "field 'newsTimeView'");
    target.newsTimeView = (TextView) view;
  }

  /**
   * Releases each reference that inject assigned.
   */
  public static void reset(NewsListAdapter.NewsListHolder target) {
    target.newsIconView = null;
    target.newsMoreView = null;
    target.newsContentView = null;
    target.newsTimeView = null;
  }
}
