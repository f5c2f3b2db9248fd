/*
 * Binds a ChatPhotoListAdapter.ViewHolder's fields to views found by id in source. inject looks up
 * R.id.lin_photo and R.id.photo_imageview through the Finder, which fails if either is absent and
 * names the field in its message, then casts them to FrameLayout and ImageView.
 */
package cn.com.fenrovex.darwin.group.adapter;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import butterknife.ButterKnife;

import cn.com.fenrovex.darwin.R;

public class ChatPhotoListAdapter$ViewHolder$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final cn.com.fenrovex.darwin.group.adapter.ChatPhotoListAdapter.ViewHolder target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.lin_photo, "field 'lin_photo'");
    target.lin_photo = (FrameLayout) view;
    view = finder.findRequiredView(source, R.id.photo_imageview, "field 'mPhotoImageview'");
    target.mPhotoImageview = (ImageView) view;
  }

  /**
   * Drops both references so the holder no longer points at the views.
   */
  public static void reset(cn.com.fenrovex.darwin.group.adapter.ChatPhotoListAdapter.ViewHolder target) {
    target.lin_photo = null;
    target.mPhotoImageview = null;
  }
}
