/*
 * Binds the view with id no_data_tv into PhotoActivity.mNoDataTv through the finder, which
 * requires that view to exist; reset sets the field back to null.
 */
package cn.com.fenrovex.darwin;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

public class PhotoActivity$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final PhotoActivity target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.no_data_tv, "field 'mNoDataTv'");
    target.mNoDataTv = (TextView) view;
  }

  public static void reset(PhotoActivity target) {
    target.mNoDataTv = null;
  }
}
