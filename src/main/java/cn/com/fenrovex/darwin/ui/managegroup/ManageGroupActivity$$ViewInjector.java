/*
 * Looks up ManageGroupActivity's views by id in the given source, assigns the list, search box and
 * empty notice to the target's fields, and attaches click listeners to the title bar's back and
 * menu views that call backstore and showMenuInGroup. inject must run before the fields are used,
 * and reset clears them again.
 */
package cn.com.fenrovex.darwin.ui.managegroup;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.ButterKnife;

import cn.com.fenrovex.darwin.R;

import com.jcodecraeer.xrecyclerview.XRecyclerView;

public class ManageGroupActivity$$ViewInjector {
    /**
     * The finder decides where views are searched, so source is whatever that finder accepts. Each
     * lookup passes a description naming the field or method that needs the view.
     */
    public static void inject(ButterKnife.Finder finder, final cn.com.fenrovex.darwin.ui.managegroup.ManageGroupActivity target, Object source) {
        View view;
        view = finder.findRequiredView(source, R.id.lv_group, "field 'lv_group'");
        target.lv_group = (XRecyclerView) view;
        view = finder.findRequiredView(source, R.id.et_search, "field 'et_search'");
        target.et_search = (EditText) view;
        view = finder.findRequiredView(source, R.id.tv_null_info, "field 'tv_null_info'");
        target.tv_null_info = (TextView) view;
        // The back and menu views are looked up only to attach listeners, and no field keeps them.
        view = finder.findRequiredView(source, R.id.titlebar_back, "method 'backstore'");
        view.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(
                            View p0
                    ) {
                        target.backstore();
                    }
                }
        );
        view = finder.findRequiredView(source, R.id.titlebar_menu, "method 'showMenuInGroup'");
        view.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(
                            View p0
                    ) {
                        target.showMenuInGroup();
                    }
                }
        );
    }

    /**
     * Only the three view fields are nulled, and the listeners stay attached to the back and menu
     * views.
     */
    public static void reset(cn.com.fenrovex.darwin.ui.managegroup.ManageGroupActivity target) {
        target.lv_group = null;
        target.et_search = null;
        target.tv_null_info = null;
    }
}
