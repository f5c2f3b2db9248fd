/*
 * Connects a BottomMenu to its inflated layout. inject looks up the five menu item views in source
 * and gives each one a click listener that passes the clicked view to target.onMenuClicked. It
 * then collects the same five views, in a fixed order, into target.menus. reset only drops that
 * list.
 */
package cn.com.fenrovex.darwin.ui.menu;

import android.view.View;
import android.view.ViewGroup;

import butterknife.ButterKnife;

import cn.com.fenrovex.darwin.R;

public class BottomMenu$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final cn.com.fenrovex.darwin.ui.menu.BottomMenu target, Object source) {
    View view;
    // The string names the binding that needs this view, so a missing view id produces a readable
    // error.
    view = finder.findRequiredView(source, R.id.menu_home, "method 'onMenuClicked'");
    view.setOnClickListener(
      new android.view.View.OnClickListener() {
        // All five listeners are identical, so BottomMenu.onMenuClicked must tell the items apart
        // by the view's id.
        @Override
        public void onClick(
          android.view.View p0
        ) {
          target.onMenuClicked(p0);
        }
      });
    view = finder.findRequiredView(source, R.id.menu_chat_group, "method 'onMenuClicked'");
    view.setOnClickListener(
      new android.view.View.OnClickListener() {
        @Override
        public void onClick(
          android.view.View p0
        ) {
          target.onMenuClicked(p0);
        }
      });
    view = finder.findRequiredView(source, R.id.menu_challenge, "method 'onMenuClicked'");
    view.setOnClickListener(
      new android.view.View.OnClickListener() {
        @Override
        public void onClick(
          android.view.View p0
        ) {
          target.onMenuClicked(p0);
        }
      });
    view = finder.findRequiredView(source, R.id.menu_user_profile, "method 'onMenuClicked'");
    view.setOnClickListener(
      new android.view.View.OnClickListener() {
        @Override
        public void onClick(
          android.view.View p0
        ) {
          target.onMenuClicked(p0);
        }
      });
    view = finder.findRequiredView(source, R.id.menu_menu, "method 'onMenuClicked'");
    view.setOnClickListener(
      new android.view.View.OnClickListener() {
        @Override
        public void onClick(
          android.view.View p0
        ) {
          target.onMenuClicked(p0);
        }
      });
    // The order here sets list positions 0 to 4 (home, chat group, challenge, user profile, menu),
    // and these positions are the indices that MenuItem and setMenuSelected rely on. Each view
    // must be a ViewGroup, or the cast fails.
    target.menus = ButterKnife.Finder.listOf(
        (ViewGroup) finder.findRequiredView(source, R.id.menu_home, "menus"),
        (ViewGroup) finder.findRequiredView(source, R.id.menu_chat_group, "menus"),
        (ViewGroup) finder.findRequiredView(source, R.id.menu_challenge, "menus"),
        (ViewGroup) finder.findRequiredView(source, R.id.menu_user_profile, "menus"),
        (ViewGroup) finder.findRequiredView(source, R.id.menu_menu, "menus")
    );
  }

  /**
   * This only releases the list; the click listeners stay attached to the views.
   */
  public static void reset(cn.com.fenrovex.darwin.ui.menu.BottomMenu target) {
    target.menus = null;
  }
}
