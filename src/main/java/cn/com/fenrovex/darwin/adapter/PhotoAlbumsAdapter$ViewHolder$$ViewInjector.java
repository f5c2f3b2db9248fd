/*
 * Finds the two views of a PhotoAlbumsAdapter.ViewHolder by id in a source and stores them in its
 * fields, and clears both fields to null on reset.
 */
package cn.com.fenrovex.darwin.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import butterknife.ButterKnife;

import cn.com.fenrovex.darwin.R;

public class PhotoAlbumsAdapter$ViewHolder$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final PhotoAlbumsAdapter.ViewHolder target, Object source) {
    View view;
    // findRequiredView fails instead of returning null when the id is missing, so the layout must
    // contain both ids.
    view = finder.findRequiredView(source, R.id.rel_item, "field 'rel_item'");
    target.rel_item = (RelativeLayout) view;
    view = finder.findRequiredView(source, R.id.photo_imageview, "field 'photo_imageview'");
    target.photo_imageview = (ImageView) view;
  }

  public static void reset(PhotoAlbumsAdapter.ViewHolder target) {
    target.rel_item = null;
    target.photo_imageview = null;
  }
}
