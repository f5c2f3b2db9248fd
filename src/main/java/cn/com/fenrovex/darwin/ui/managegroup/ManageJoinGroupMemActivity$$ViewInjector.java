/*
 * Binds the activity's view fields and click handlers. inject looks up each id in source through
 * the finder, casts the view to the field's type and stores it, then routes the title-bar back and
 * menu buttons to backstore and showMenuInGroup; reset later nulls the stored views.
 */
package cn.com.fenrovex.darwin.ui.managegroup;

import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import cn.com.fenrovex.darwin.R;

import com.jcodecraeer.xrecyclerview.XRecyclerView;

public class ManageJoinGroupMemActivity$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final cn.com.fenrovex.darwin.ui.managegroup.ManageJoinGroupMemActivity target, Object source) {
    View view;
    // Each lookup is required, so a layout lacking one of these ids fails here with the quoted
    // field or method description instead of leaving a null field.
    view = finder.findRequiredView(source, R.id.tv_title, "field 'tv_title'");
    target.tv_title = (TextView) view;
    view = finder.findRequiredView(source, R.id.lv_group, "field 'lv_group'");
    target.lv_group = (XRecyclerView) view;
    view = finder.findRequiredView(source, R.id.et_search, "field 'et_search'");
    target.et_search = (EditText) view;
    view = finder.findRequiredView(source, R.id.lin_search, "field 'lin_search'");
    target.lin_search = (LinearLayout) view;
    view = finder.findRequiredView(source, R.id.tv_null_info, "field 'tv_null_info'");
    target.tv_null_info = (TextView) view;
    view = finder.findRequiredView(source, R.id.titlebar_back, "method 'backstore'");
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override public void onClick(
          android.view.View p0
        ) {
          target.backstore();
        }
      });
    view = finder.findRequiredView(source, R.id.titlebar_menu, "method 'showMenuInGroup'");
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override public void onClick(
          android.view.View p0
        ) {
          target.showMenuInGroup();
        }
      });
  }
  /**
   * Only the five view fields are cleared; the two click listeners stay on their views.
   */
  public static void reset(cn.com.fenrovex.darwin.ui.managegroup.ManageJoinGroupMemActivity target) {
    target.tv_title = null;
    target.lv_group = null;
    target.et_search = null;
    target.lin_search = null;
    target.tv_null_info = null;
  }
}
