/*
 * Binds GvAdapterForChatPhotoList.ViewHolder.mPhotoImageview to the view with id
 * R.id.photo_imageview in source, failing if it is missing, and reset sets it back to null.
 */
package cn.com.fenrovex.darwin.group.adapter;

import android.view.View;
import android.widget.ImageView;

import butterknife.ButterKnife;

import cn.com.fenrovex.darwin.R;

public class GvAdapterForChatPhotoList$ViewHolder$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final cn.com.fenrovex.darwin.group.adapter.GvAdapterForChatPhotoList.ViewHolder target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.photo_imageview, "field 'mPhotoImageview'");
    target.mPhotoImageview = (ImageView) view;
  }

  public static void reset(cn.com.fenrovex.darwin.group.adapter.GvAdapterForChatPhotoList.ViewHolder target) {
    target.mPhotoImageview = null;
  }
}
