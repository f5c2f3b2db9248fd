/*
 * Looks up each view of the chat room layout by resource id and stores it in the matching field of
 * ChatRoomActivity, cast to that field's type. reset sets every one of those fields back to null.
 * The layout must already be in place when inject runs, because each lookup is required and fails
 * when its id is absent.
 */
package cn.com.fenrovex.darwin;

import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import cn.com.fenrovex.darwin.group.view.MyListView;

public class ChatRoomActivity$$ViewInjector {
  /**
   * The third argument only labels the field in the failure message. Fields declared as a plain
   * View, such as coverView, inputContainer and groupMemberLayout, take the result uncast, so any
   * view type fits them.
   */
  public static void inject(ButterKnife.Finder finder, final cn.com.fenrovex.darwin.ChatRoomActivity target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.change_layout, "field 'changeLayout'");
    target.changeLayout = (FrameLayout) view;
    view = finder.findRequiredView(source, R.id.error_container, "field 'error_container'");
    target.error_container = (FrameLayout) view;
    view = finder.findRequiredView(source, R.id.title_layout, "field 'titleBar'");
    target.titleBar = (LinearLayout) view;
    view = finder.findRequiredView(source, R.id.head_layout, "field 'headLayout'");
    target.headLayout = (RelativeLayout) view;
    view = finder.findRequiredView(source, R.id.lv_layout, "field 'lvLayout'");
    target.lvLayout = (RelativeLayout) view;
    view = finder.findRequiredView(source, R.id.iv, "field 'imageView'");
    target.imageView = (ImageView) view;
    view = finder.findRequiredView(source, R.id.title, "field 'title'");
    target.title = (TextView) view;
    view = finder.findRequiredView(source, R.id.member_count, "field 'memberCount'");
    target.memberCount = (TextView) view;
    view = finder.findRequiredView(source, R.id.group_catagory, "field 'groupCatagory'");
    target.groupCatagory = (TextView) view;
    view = finder.findRequiredView(source, R.id.add_layout, "field 'add'");
    target.add = (LinearLayout) view;
    view = finder.findRequiredView(source, R.id.detail_layout, "field 'detailLayout'");
    target.detailLayout = (LinearLayout) view;
    view = finder.findRequiredView(source, R.id.share_layout, "field 'shareLayout'");
    target.shareLayout = (LinearLayout) view;
    view = finder.findRequiredView(source, R.id.lv, "field 'listView'");
    // listView is cast to MyListView, so the lv id must be that widget in the layout or the cast
    // fails.
    target.listView = (MyListView) view;
    view = finder.findRequiredView(source, R.id.no_message, "field 'no_message'");
    target.no_message = (TextView) view;
    view = finder.findRequiredView(source, R.id.et, "field 'inputView'");
    target.inputView = (EditText) view;
    view = finder.findRequiredView(source, R.id.upload_photo, "field 'uploadPhoto'");
    target.uploadPhoto = (ImageView) view;
    view = finder.findRequiredView(source, R.id.send, "field 'send'");
    target.send = (TextView) view;
    view = finder.findRequiredView(source, R.id.cover_view, "field 'coverView'");
    target.coverView = view;
    view = finder.findRequiredView(source, R.id.bg_black_layout, "field 'bgBlackLayout'");
    target.bgBlackLayout = (FrameLayout) view;
    view = finder.findRequiredView(source, R.id.chatroom_input_container, "field 'inputContainer'");
    target.inputContainer = view;
    view = finder.findRequiredView(source, R.id.bottom_layout, "field 'bottomLayout'");
    // bottomLayout is cast only to ViewGroup, so any container type can back this id.
    target.bottomLayout = (ViewGroup) view;
    view = finder.findRequiredView(source, R.id.tv_no_read_message, "field 'tv_no_read_message'");
    target.tv_no_read_message = (ImageView) view;
    view = finder.findRequiredView(source, R.id.group_memeber_layout, "field 'groupMemberLayout'");
    target.groupMemberLayout = view;
  }

  /**
   * Nulls exactly the fields that inject sets, so the views can be released while the activity
   * object lives on. Any later use of these fields throws NullPointerException until inject runs
   * again.
   */
  public static void reset(cn.com.fenrovex.darwin.ChatRoomActivity target) {
    target.changeLayout = null;
    target.error_container = null;
    target.titleBar = null;
    target.headLayout = null;
    target.lvLayout = null;
    target.imageView = null;
    target.title = null;
    target.memberCount = null;
    target.groupCatagory = null;
    target.add = null;
    target.detailLayout = null;
    target.shareLayout = null;
    target.listView = null;
    target.no_message = null;
    target.inputView = null;
    target.uploadPhoto = null;
    target.send = null;
    target.coverView = null;
    target.bgBlackLayout = null;
    target.inputContainer = null;
    target.bottomLayout = null;
    target.tv_no_read_message = null;
    target.groupMemberLayout = null;
  }
}
