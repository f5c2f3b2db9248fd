/*
 * Binds the list, the title bar container and the empty-data text of FoldersActivity by looking up
 * each id through the finder and casting the view. reset sets the same three fields back to null.
 */
package cn.com.fenrovex.darwin;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.ButterKnife;

public class FoldersActivity$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final FoldersActivity target, Object source) {
    View view;
    // The quoted field name is the label ButterKnife uses in its error if no view with this id is
    // found.
    view = finder.findRequiredView(source, R.id.listview, "field 'mListView'");
    target.mListView = (ListView) view;
    view = finder.findRequiredView(source, R.id.local_album_title_bar_layout, "field 'titleBar'");
    target.titleBar = (LinearLayout) view;
    view = finder.findRequiredView(source, R.id.no_data_tv, "field 'mNoDataTv'");
    target.mNoDataTv = (TextView) view;
  }

  public static void reset(FoldersActivity target) {
    target.mListView = null;
    target.titleBar = null;
    target.mNoDataTv = null;
  }
}
