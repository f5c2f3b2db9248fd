/*
 * Binds ErrorPage's three annotated view fields to views looked up by id in the given source, and
 * clears them again in reset.
 */
package cn.com.fenrovex.darwin;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import butterknife.ButterKnife;

public class ErrorPage$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final cn.com.fenrovex.darwin.ErrorPage target, Object source) {
    View view;
    // The description string names the field in the error raised when the view is not found; each
    // view is then cast to its field's type.
    view = finder.findRequiredView(source, R.id.test_view, "field 'mTestView'");
    target.mTestView = (ImageView) view;
    view = finder.findRequiredView(source, R.id.share, "field 'mShare'");
    target.mShare = (Button) view;
    view = finder.findRequiredView(source, R.id.local_album_title_bar_layout, "field 'titleBar'");
    target.titleBar = (LinearLayout) view;
  }

  public static void reset(cn.com.fenrovex.darwin.ErrorPage target) {
    target.mTestView = null;
    target.mShare = null;
    target.titleBar = null;
  }
}
