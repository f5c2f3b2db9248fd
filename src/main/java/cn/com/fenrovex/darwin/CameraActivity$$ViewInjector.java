/*
 * inject binds CameraActivity.imageView to the view with id R.id.img through the finder's required
 * lookup, whose message names the field. reset sets that field back to null.
 */
package cn.com.fenrovex.darwin;

import android.view.View;
import android.widget.ImageView;

import butterknife.ButterKnife;

public class CameraActivity$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final cn.com.fenrovex.darwin.CameraActivity target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.img, "field 'imageView'");
    target.imageView = (ImageView) view;
  }

  public static void reset(cn.com.fenrovex.darwin.CameraActivity target) {
    target.imageView = null;
  }
}
