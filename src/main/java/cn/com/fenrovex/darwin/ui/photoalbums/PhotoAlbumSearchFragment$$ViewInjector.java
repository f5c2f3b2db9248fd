/*
 * Copies six views of the search screen's layout into the fields of PhotoAlbumSearchFragment by
 * resource id, and nulls them again on reset, so inject only works once that layout has been set.
 */
package cn.com.fenrovex.darwin.ui.photoalbums;

import android.view.View;

import butterknife.ButterKnife;

import cn.com.fenrovex.darwin.R;

public class PhotoAlbumSearchFragment$$ViewInjector {
    /**
     * Each findRequiredView call fails, naming the quoted field in its error, if source lacks the
     * id. Each result is cast to the field's declared type, so a different view class at that id
     * fails with a ClassCastException.
     */
    public static void inject(ButterKnife.Finder finder, final cn.com.fenrovex.darwin.ui.photoalbums.PhotoAlbumSearchFragment target, Object source) {
        View view;
        view = finder.findRequiredView(source, R.id.lin_root, "field 'lin_root'");
        target.lin_root = (android.widget.LinearLayout) view;
        view = finder.findRequiredView(source, R.id.lin_search_recommand, "field 'lin_search_recommand'");
        target.lin_search_recommand = (android.widget.LinearLayout) view;
        view = finder.findRequiredView(source, R.id.titlebar_back, "field 'backView'");
        target.backView = (android.widget.ImageView) view;
        view = finder.findRequiredView(source, R.id.et_search, "field 'et_search'");
        target.et_search = (android.widget.EditText) view;
        view = finder.findRequiredView(source, R.id.flowRadioGroup, "field 'flowRadioGroup'");
        target.flowRadioGroup = (cn.com.fenrovex.darwin.widget.FlowRadioGroup) view;
        view = finder.findRequiredView(source, R.id.recycler_search, "field 'recycler_search'");
        target.recycler_search = (com.jcodecraeer.xrecyclerview.XRecyclerView) view;
    }

    /**
     * Drops every view reference that inject set, so the target holds no views afterwards.
     */
    public static void reset(cn.com.fenrovex.darwin.ui.photoalbums.PhotoAlbumSearchFragment target) {
        target.lin_root = null;
        target.lin_search_recommand = null;
        target.backView = null;
        target.et_search = null;
        target.flowRadioGroup = null;
        target.recycler_search = null;
    }
}
