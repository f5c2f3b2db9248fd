/*
 * Binds seven view fields of PhotoAlbumsFragment to the views found in a source by resource id,
 * and clears them again. The fragment's view setup calls inject before it uses any of these
 * fields, and reset once those views are gone. The quoted field name passed to each lookup is the
 * text ButterKnife puts in its error when a required view is missing.
 */
package cn.com.fenrovex.darwin.ui.photoalbums;

import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import cn.com.fenrovex.darwin.R;

import com.jcodecraeer.xrecyclerview.XRecyclerView;

public class PhotoAlbumsFragment$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final PhotoAlbumsFragment target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.toolbar, "field 'toolbar'");
    target.toolbar = (Toolbar) view;
    view = finder.findRequiredView(source, R.id.titlebar_back, "field 'backView'");
    target.backView = (ImageView) view;
    view = finder.findRequiredView(source, R.id.tv_null_info, "field 'tv_null_info'");
    target.tv_null_info = (TextView) view;
    view = finder.findRequiredView(source, R.id.photos_list, "field 'photosList'");
    target.photosList = (XRecyclerView) view;
    view = finder.findRequiredView(source, R.id.img_search, "field 'img_search'");
    target.img_search = (ImageView) view;
    view = finder.findRequiredView(source, R.id.rel_guid, "field 'rel_guid'");
    target.rel_guid = (RelativeLayout) view;
    view = finder.findRequiredView(source, R.id.btn_tochoose, "field 'btn_tochoose'");
    target.btn_tochoose = (Button) view;
  }

  /**
   * Sets all seven fields back to null so the fragment keeps no references to the old view
   * hierarchy.
   */
  public static void reset(PhotoAlbumsFragment target) {
    target.toolbar = null;
    target.backView = null;
    target.tv_null_info = null;
    target.photosList = null;
    target.img_search = null;
    target.rel_guid = null;
    target.btn_tochoose = null;
  }
}
