/*
 * Looks up the three views of a photo grid item by resource id inside the given source and stores
 * them in the holder's fields; the finder reports an error when a required id is absent. reset
 * sets the same three fields back to null so the holder stops referencing those views.
 */
package cn.com.fenrovex.darwin.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import butterknife.ButterKnife;

import cn.com.fenrovex.darwin.R;

public class RequestTeacherCommentUserPhotoListAdapter$ViewHolder$$ViewInjector {
    public static void inject(ButterKnife.Finder finder, final RequestTeacherCommentUserPhotoListAdapter.ViewHolder target, Object source) {
        View view;
        view = finder.findRequiredView(source, R.id.rel_item, "field 'rel_item'");
        target.rel_item = (RelativeLayout) view;
        view = finder.findRequiredView(source, R.id.photo_imageview, "field 'photoImgView'");
        target.photoImgView = (ImageView) view;
        view = finder.findRequiredView(source, R.id.selected_view, "field 'selectedView'");
        target.selectedView = view;
    }

    public static void reset(RequestTeacherCommentUserPhotoListAdapter.ViewHolder target) {
        target.rel_item = null;
        target.photoImgView = null;
        target.selectedView = null;
    }
}
