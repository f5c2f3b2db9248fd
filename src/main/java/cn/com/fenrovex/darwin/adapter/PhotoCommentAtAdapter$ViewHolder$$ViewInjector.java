/*
 * Finds the name TextView and the round avatar CircleImageView of a
 * PhotoCommentAtAdapter.ViewHolder by id in a source, and sets both back to null on reset.
 */
package cn.com.fenrovex.darwin.adapter;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import cn.com.fenrovex.darwin.R;

import de.hdodenhof.circleimageview.CircleImageView;

public class PhotoCommentAtAdapter$ViewHolder$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final PhotoCommentAtAdapter.ViewHolder target, Object source) {
    View view;
    // If the layout lacks this id, findRequiredView fails for the field.
    view = finder.findRequiredView(source, R.id.comment_user_name, "field 'usernameView'");
    target.usernameView = (TextView) view;
    view = finder.findRequiredView(source, R.id.head_img_me, "field 'headView'");
    target.headView = (CircleImageView) view;
  }

  public static void reset(PhotoCommentAtAdapter.ViewHolder target) {
    target.usernameView = null;
    target.headView = null;
  }
}
