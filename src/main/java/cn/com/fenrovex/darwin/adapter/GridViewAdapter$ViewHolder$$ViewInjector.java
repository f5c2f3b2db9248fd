/*
 * Looks up the required photo_imageview in a grid item view and stores it in
 * GridViewAdapter.ViewHolder's image field; a missing id fails with the quoted description, and
 * reset nulls the field.
 */
package cn.com.fenrovex.darwin.adapter;

import android.view.View;

import butterknife.ButterKnife;

import cn.com.fenrovex.darwin.R;

public class GridViewAdapter$ViewHolder$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final cn.com.fenrovex.darwin.adapter.GridViewAdapter.ViewHolder target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.photo_imageview, "field 'mPhotoImageview'");
    target.mPhotoImageview = (android.widget.ImageView) view;
  }

  public static void reset(cn.com.fenrovex.darwin.adapter.GridViewAdapter.ViewHolder target) {
    target.mPhotoImageview = null;
  }
}
