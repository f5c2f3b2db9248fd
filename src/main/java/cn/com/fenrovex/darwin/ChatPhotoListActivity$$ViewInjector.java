/*
 * Binds the error container, title bar and photo grid of the photo list layout into
 * ChatPhotoListActivity's fields by resource id, and nulls those three fields again in reset.
 */
package cn.com.fenrovex.darwin;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import butterknife.ButterKnife;

import com.jcodecraeer.xrecyclerview.XRecyclerView;

public class ChatPhotoListActivity$$ViewInjector {
  /**
   * Each lookup fails at once if its id is missing, and the string only names the field in that
   * failure. A view of another type fails at its cast.
   */
  public static void inject(ButterKnife.Finder finder, final cn.com.fenrovex.darwin.ChatPhotoListActivity target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.error_container, "field 'error_container'");
    target.error_container = (FrameLayout) view;
    view = finder.findRequiredView(source, R.id.title_layout, "field 'titleBar'");
    target.titleBar = (LinearLayout) view;
    view = finder.findRequiredView(source, R.id.grid_view, "field 'gridView'");
    target.gridView = (XRecyclerView) view;
  }

  public static void reset(cn.com.fenrovex.darwin.ChatPhotoListActivity target) {
    target.error_container = null;
    target.titleBar = null;
    target.gridView = null;
  }
}
