/*
 * Finds the six views of a PhotoCommentAdapter.ViewHolder by id in a source and stores them in its
 * fields, casting the text views to TextView and the avatar to CircleImageView; reset sets all six
 * back to null.
 */
package cn.com.fenrovex.darwin.adapter;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import cn.com.fenrovex.darwin.R;

import de.hdodenhof.circleimageview.CircleImageView;

public class PhotoCommentAdapter$ViewHolder$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final PhotoCommentAdapter.ViewHolder target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.comment, "field 'commentView'");
    target.commentView = (TextView) view;
    view = finder.findRequiredView(source, R.id.comment_user_name, "field 'usernameView'");
    target.usernameView = (TextView) view;
    view = finder.findRequiredView(source, R.id.comment_submit_time, "field 'submitTimeView'");
    target.submitTimeView = (TextView) view;
    view = finder.findRequiredView(source, R.id.head_img_me, "field 'headView'");
    target.headView = (CircleImageView) view;
    // The delete and teacher-mark views are stored as plain View, because the adapter only changes
    // their visibility and click handling.
    view = finder.findRequiredView(source, R.id.comment_delete, "field 'deleteView'");
    target.deleteView = view;
    view = finder.findRequiredView(source, R.id.head_comment_zan, "field 'teacherMarkView'");
    target.teacherMarkView = view;
  }

  public static void reset(PhotoCommentAdapter.ViewHolder target) {
    target.commentView = null;
    target.usernameView = null;
    target.submitTimeView = null;
    target.headView = null;
    target.deleteView = null;
    target.teacherMarkView = null;
  }
}
