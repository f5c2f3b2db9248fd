/*
 * Binds the seven view fields of ManageGroupJoinMemberAdapter.ViewHolder to the views with
 * matching IDs in a join-request row, and clears them again in reset.
 */
package cn.com.fenrovex.darwin.adapter;

import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import butterknife.ButterKnife;

import cn.com.fenrovex.darwin.R;

import de.hdodenhof.circleimageview.CircleImageView;

public class ManageGroupJoinMemberAdapter$ViewHolder$$ViewInjector {
  /**
   * Each lookup throws, naming the quoted field, if its ID is absent from source. Each cast must
   * agree with the declared type of the holder's field.
   */
  public static void inject(ButterKnife.Finder finder, final ManageGroupJoinMemberAdapter.ViewHolder target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.head_img_me, "field 'head_img_me'");
    target.head_img_me = (CircleImageView) view;
    view = finder.findRequiredView(source, R.id.tv_nick_name, "field 'tv_nick_name'");
    target.tv_nick_name = (TextView) view;
    view = finder.findRequiredView(source, R.id.tv_group_name, "field 'tv_group_name'");
    target.tv_group_name = (TextView) view;
    view = finder.findRequiredView(source, R.id.tv_agree, "field 'tv_agree'");
    target.tv_agree = (TextView) view;
    view = finder.findRequiredView(source, R.id.view_bottom_line, "field 'view_bottom_line'");
    target.view_bottom_line = view;
    view = finder.findRequiredView(source, R.id.tv_words, "field 'tv_words'");
    target.tv_words = (TextView) view;
    // The view with ID img_up_down must be a CheckBox or a subclass, or this cast throws
    // ClassCastException.
    view = finder.findRequiredView(source, R.id.img_up_down, "field 'img_up_down'");
    target.img_up_down = (CheckBox) view;
  }

  /**
   * Drops every reference that inject set, so the holder no longer keeps the row's views.
   */
  public static void reset(ManageGroupJoinMemberAdapter.ViewHolder target) {
    target.head_img_me = null;
    target.tv_nick_name = null;
    target.tv_group_name = null;
    target.tv_agree = null;
    target.view_bottom_line = null;
    target.tv_words = null;
    target.img_up_down = null;
  }
}
