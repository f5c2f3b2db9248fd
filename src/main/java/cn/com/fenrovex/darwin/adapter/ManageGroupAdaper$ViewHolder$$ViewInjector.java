/*
 * Binds the five view fields of ManageGroupAdaper.ViewHolder to the row's views by their IDs.
 * ButterKnife.inject in the holder's constructor reaches inject below, and reset clears the same
 * fields again.
 */
package cn.com.fenrovex.darwin.adapter;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import cn.com.fenrovex.darwin.R;

import de.hdodenhof.circleimageview.CircleImageView;

public class ManageGroupAdaper$ViewHolder$$ViewInjector {
  /**
   * findRequiredView throws, naming the quoted field, if an ID is absent from source, so every ID
   * here must exist in the row layout. view_bottom_line needs no cast because its field is a plain
   * View.
   */
  public static void inject(ButterKnife.Finder finder, final ManageGroupAdaper.ViewHolder target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.head_img_me, "field 'head_img_me'");
    target.head_img_me = (CircleImageView) view;
    view = finder.findRequiredView(source, R.id.tv_nick_name, "field 'tv_nick_name'");
    target.tv_nick_name = (TextView) view;
    view = finder.findRequiredView(source, R.id.tv_user_level, "field 'tv_user_level'");
    target.tv_user_level = (TextView) view;
    view = finder.findRequiredView(source, R.id.tv_out_group, "field 'tv_out_group'");
    target.tv_out_group = (TextView) view;
    view = finder.findRequiredView(source, R.id.view_bottom_line, "field 'view_bottom_line'");
    target.view_bottom_line = view;
  }

  /**
   * Nulls each field that inject assigned, dropping the holder's references to the row's views.
   */
  public static void reset(ManageGroupAdaper.ViewHolder target) {
    target.head_img_me = null;
    target.tv_nick_name = null;
    target.tv_user_level = null;
    target.tv_out_group = null;
    target.view_bottom_line = null;
  }
}
