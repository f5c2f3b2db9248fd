/*
 * Binds ErrorContainerView's errorView field and forwards clicks on the reload button to
 * onReloadClick. The button is looked up only to attach the listener, so reset clears errorView
 * alone and the listener stays on the button.
 */
package cn.com.fenrovex.darwin.ui.widget;

import android.view.View;

import butterknife.ButterKnife;

import cn.com.fenrovex.darwin.R;

public class ErrorContainerView$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final cn.com.fenrovex.darwin.ui.widget.ErrorContainerView target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.error_view, "field 'errorView'");
    target.errorView = (android.view.ViewGroup) view;
    view = finder.findRequiredView(source, R.id.error_reload_btn, "method 'onReloadClick'");
    view.setOnClickListener(
      new View.OnClickListener() {
        @Override public void onClick(
          android.view.View p0
        ) {
          target.onReloadClick(p0);
        }
      });
  }

  public static void reset(cn.com.fenrovex.darwin.ui.widget.ErrorContainerView target) {
    target.errorView = null;
  }
}
