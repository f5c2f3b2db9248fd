/*
 * Fills ChatRoomAtUserListAdapter.ViewHolder from an item view: user_header becomes the circular
 * avatar, user_name the name text and stage_level the stage text. Each lookup is required and
 * fails with the quoted description if absent; reset nulls all three fields.
 */
package cn.com.fenrovex.darwin.adapter;

import android.view.View;

import butterknife.ButterKnife;

import cn.com.fenrovex.darwin.R;

public class ChatRoomAtUserListAdapter$ViewHolder$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final cn.com.fenrovex.darwin.adapter.ChatRoomAtUserListAdapter.ViewHolder target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.user_header, "field 'headImgView'");
    target.headImgView = (de.hdodenhof.circleimageview.CircleImageView) view;
    view = finder.findRequiredView(source, R.id.user_name, "field 'nameView'");
    target.nameView = (android.widget.TextView) view;
    view = finder.findRequiredView(source, R.id.stage_level, "field 'stageView'");
    target.stageView = (android.widget.TextView) view;
  }

  public static void reset(cn.com.fenrovex.darwin.adapter.ChatRoomAtUserListAdapter.ViewHolder target) {
    target.headImgView = null;
    target.nameView = null;
    target.stageView = null;
  }
}
