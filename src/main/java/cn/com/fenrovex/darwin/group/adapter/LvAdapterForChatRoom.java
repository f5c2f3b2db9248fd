/*
 * Binds a list of group chat messages to ListView rows and routes taps on those rows back to the
 * owning ChatRoomActivity or to other screens. Every row inflates both an own-message layout and
 * an other-member layout. getView shows one of them by comparing the message's user id with the id
 * given to the constructor, then fills in the name with a coloured level suffix, either text or a
 * photo, a level-coloured avatar, and a spinner or resend icon. Opening photo detail or a member
 * page first hides the keyboard and then acts in a delayed Handler post. Photo detail gets its
 * data through static fields on ChatPhotoDetailActivity that are set just before the activity
 * starts, and every image loads through the shared ImageLoader singleton.
 */
package cn.com.fenrovex.darwin.group.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Handler;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.fenrovex.darwin.ChatPhotoDetailActivity;
import cn.com.fenrovex.darwin.ChatRoomActivity;
import cn.com.fenrovex.darwin.MainActivity;
import cn.com.fenrovex.darwin.R;
import cn.com.fenrovex.darwin.database.UserDAO;
import cn.com.fenrovex.darwin.group.bean.ChatGroupMessageObject;
import cn.com.fenrovex.darwin.group.view.RoundedImageView;
import cn.com.fenrovex.darwin.modules.service.api.eventbus.ShowScene;
import cn.com.fenrovex.darwin.utils.PhotoUrlFormatUtil;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.socks.library.KLog;

import de.hdodenhof.circleimageview.CircleImageView;

import java.math.BigInteger;
import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;

public class LvAdapterForChatRoom extends BaseAdapter {
    private ArrayList<ChatGroupMessageObject> list;
    private Context context;
    private String userId;
    private LayoutInflater inflater = null;
    /**
     * Index 0 is the width and index 1 the height in pixels. setPhoto uses them both to size every
     * photo view and to ask PhotoUrlFormatUtil for that size. The constructor replaces this
     * initial array with the caller's array.
     */
    private int[] imgViewCrop = new int[2]; // 相册图片截取尺寸大小
    /**
     * Set to false when an original-photo load starts and to true when it completes, both inside
     * downloadOriginPhoto's listener.
     */
    private boolean isComplete = false;
    /**
     * Time in milliseconds of the last photo tap that was accepted. It is one field for the whole
     * adapter, so the debounce covers taps on any row, not only the same row.
     */
    private long LAST_CLICKED = 0;
    /**
     * Used both as the minimum gap between accepted photo taps and as the delay before the photo
     * detail screen opens.
     */
    private final int FAST_CLICK_DELAY_TIME = 1500;

    // 这个回调，让聊天界面刷新数据。
    public interface SetData {
        /**
         * Called inside the delayed post in gotoChatPhotoDetail, right before
         * ChatPhotoDetailActivity is started.
         */
        void isRefreshData();
    }

    /**
     * Stays null until setSetData is called; gotoChatPhotoDetail checks for null before using it.
     */
    SetData setData;
    private ChatRoomActivity chatRoomActivity;

    /**
     * The list is kept by reference, so the caller's later changes appear once the adapter is told
     * to refresh. userId must be a decimal integer string, because getView parses it with
     * BigInteger for every row.
     */
    public LvAdapterForChatRoom(ChatRoomActivity chatRoomActivity, ArrayList<ChatGroupMessageObject> list,
                                Context context, String userId, int[] imgViewCrop) {
        this.context = context;
        this.list = list;
        this.userId = userId;
        this.imgViewCrop = imgViewCrop;
        this.inflater = LayoutInflater.from(context);
        this.chatRoomActivity = chatRoomActivity;
    }

    @Override
    public int getCount() {
        // A null list counts as empty, so the ListView asks for no rows.
        return list == null ? 0 : list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so it does not stay with a message when items are inserted
        // or removed.
        return position;
    }

    @Override
    public View getView(final int position, View view, ViewGroup parent) {
        ViewHolder holder;
        if (view == null) {
            holder = new ViewHolder();
            view = inflater.inflate(R.layout.activity_chat_room_cell_layout, null);
            // 自己信息
            holder.layout_me = (RelativeLayout) view.findViewById(R.id.layout_me);
            holder.head_img_me = (CircleImageView) view.findViewById(R.id.head_img_me);
            holder.name_me = (TextView) view.findViewById(R.id.name_me);
            holder.photo_me = (RoundedImageView) view.findViewById(R.id.photo_me);
            holder.message_me = (TextView) view.findViewById(R.id.message_me);
            holder.loading_me = (ProgressBar) view.findViewById(R.id.loading_me);
            holder.resend_me = (ImageView) view.findViewById(R.id.resend_me);

            // 对方信息
            holder.layout_you = (RelativeLayout) view.findViewById(R.id.layout_you);
            holder.head_img_you = (CircleImageView) view.findViewById(R.id.head_img_you);
            holder.name_you = (TextView) view.findViewById(R.id.name_you);
            holder.photo_you = (RoundedImageView) view.findViewById(R.id.photo_you);
            holder.message_you = (TextView) view.findViewById(R.id.message_you);
            holder.loading_you = (ProgressBar) view.findViewById(R.id.loading_you);
            holder.resend_you = (ImageView) view.findViewById(R.id.resend_you);

            holder.last = view.findViewById(R.id.last);

            // Stores the holder on the view so a recycled row can skip the findViewById lookups.
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }

        final ChatGroupMessageObject obj = list.get(position);

        // Shows the spacer only on the final row. The else branch is needed because a recycled
        // view that used to be the last row would otherwise keep its spacer.
        if (position == list.size() - 1) {
            holder.last.setVisibility(View.VISIBLE);
        } else {
            holder.last.setVisibility(View.GONE);
        }
        // Parses this.userId again on every call; a value that is not numeric throws
        // NumberFormatException here. Only an exact numeric match counts as the current user's
        // message.
        if (obj.getUserId().compareTo(new BigInteger(this.userId)) == 0) {
            holder.layout_me.setVisibility(View.VISIBLE);
            holder.layout_you.setVisibility(View.GONE);
            holder.name_me.setText(obj.getUserName() + " | " + obj.getUserLevelName());
            // 设置用户等级字颜色
            SpannableStringBuilder style_content = new SpannableStringBuilder(holder.name_me.getText());
            // The span starts at the name length plus 2, which is the space just after the bar.
            // Example: "Ann | Gold" has name length 3, so the span runs from index 5 to 10 and
            // colours " Gold". Reading the text back from name_me keeps the end index equal to the
            // full string.
            style_content.setSpan(new ForegroundColorSpan(context.getResources()
                            .getColor(R.color.user_level_color)),
                    obj.getUserName().length() + 2, holder.name_me.getText().length(),
                    Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
            holder.name_me.setText(style_content);
            // 聊天消息
            if ("0".equals(obj.getChatKbn())) {
                holder.message_me.setVisibility(View.VISIBLE);
                holder.photo_me.setVisibility(View.GONE);
                holder.message_me.setText(obj.getComment());
            } else {
                holder.photo_me.setVisibility(View.VISIBLE);
                holder.message_me.setVisibility(View.GONE);
                // Photo rows take the fixed crop size set up in setPhoto, whatever the picture's
                // own shape.
                setPhoto(obj.getPhotoUrl(), holder.photo_me);
            }
            // 头像
            setHeadImg(obj.getUserIcon(), holder.head_img_me, obj.getUserLevel());

            // resend 0 hides both views, 1 shows the sending spinner, and -1 shows the resend
            // icon. Any other value leaves both views as the recycled row had them.
            if(obj.getResend() == 0){
                holder.loading_me.setVisibility(View.GONE);
                holder.resend_me.setVisibility(View.GONE);
            }else if(obj.getResend() == 1){
                holder.loading_me.setVisibility(View.VISIBLE);
                holder.resend_me.setVisibility(View.GONE);
            }else if(obj.getResend() == -1){
                holder.loading_me.setVisibility(View.GONE);
                holder.resend_me.setVisibility(View.VISIBLE);
            }

            // Listeners are set again on every bind so that a recycled view acts on this row's
            // message and position, not on an earlier one.
            holder.head_img_me.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    // Long pressing an avatar asks the activity to mention that user by name.
                    chatRoomActivity.atUser(obj.getUserName());
                    return true;
                }
            });
            holder.head_img_me.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    gotoMemberHomepage(String.valueOf(obj.getUserId()), String.valueOf(obj.getGroupId()));
                }
            });
            holder.photo_me.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    gotoChatPhotoDetail(obj);
                }
            });

            holder.resend_me.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Passes the position captured when the row was bound; the activity looks up
                    // the message by that index.
                    chatRoomActivity.resend(position);
                }
            });

            // 相片信息copypopwin
            holder.photo_me.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    if (chatRoomActivity != null) {
                        // The second argument is 1 for the current user's own messages and 0 on
                        // the other branch.
                        chatRoomActivity.showCopyPopwin(v, 1, position);
                    }
                    return true;
                }
            });

            holder.message_me.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    if (chatRoomActivity != null) {
                        chatRoomActivity.showCopyPopwin(v, 1, position);
                    }

                    // Returns false, unlike the photo handler, so the long press is not marked as
                    // consumed after the popup is requested.
                    return false;
                }
            });

        } else {
            // Mirrors the own-message branch using the _you views. Here the avatar is loaded
            // before the name, and the popup flag is 0.
            holder.layout_you.setVisibility(View.VISIBLE);
            holder.layout_me.setVisibility(View.GONE);

            setHeadImg(obj.getUserIcon(), holder.head_img_you, obj.getUserLevel());
            holder.name_you.setText(obj.getUserName() + " | " + obj.getUserLevelName());
            // 设置用户等级字颜色
            SpannableStringBuilder style_content = new SpannableStringBuilder(holder.name_you.getText());
            // Same span arithmetic as the own-message branch: it colours from the space after the
            // bar to the end.
            style_content.setSpan(new ForegroundColorSpan(context.getResources()
                            .getColor(R.color.user_level_color)),
                    obj.getUserName().length() + 2, holder.name_you.getText().length(),
                    Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
            holder.name_you.setText(style_content);

            // 聊天消息
            if ("0".equals(obj.getChatKbn())) {
                holder.message_you.setVisibility(View.VISIBLE);
                holder.photo_you.setVisibility(View.GONE);
                holder.message_you.setText(obj.getComment());
            } else {
                holder.photo_you.setVisibility(View.VISIBLE);
                holder.message_you.setVisibility(View.GONE);
                setPhoto(obj.getPhotoUrl(), holder.photo_you);
            }

            // Uses the same resend-state mapping as the own-message branch.
            if(obj.getResend() == 0){
                holder.loading_you.setVisibility(View.GONE);
                holder.resend_you.setVisibility(View.GONE);
            }else if(obj.getResend() == 1){
                holder.loading_you.setVisibility(View.VISIBLE);
                holder.resend_you.setVisibility(View.GONE);
            }else if(obj.getResend() == -1){
                holder.loading_you.setVisibility(View.GONE);
                holder.resend_you.setVisibility(View.VISIBLE);
            }

            holder.head_img_you.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    chatRoomActivity.atUser(obj.getUserName());
                    return true;
                }
            });
            holder.head_img_you.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    gotoMemberHomepage(String.valueOf(obj.getUserId()), String.valueOf(obj.getGroupId()));
                }
            });
            holder.photo_you.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    gotoChatPhotoDetail(obj);
                }
            });

            holder.resend_you.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    chatRoomActivity.resend(position);
                }
            });

            holder.photo_you.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    if (chatRoomActivity != null) {
                        // Flag 0 marks the message as another member's in the activity's copy
                        // popup.
                        chatRoomActivity.showCopyPopwin(v, 0, position);
                    }

                    return true;
                }
            });

            holder.message_you.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    if (chatRoomActivity != null) {
                        chatRoomActivity.showCopyPopwin(v, 0, position);
                    }

                    return false;
                }
            });
        }
        return view;
    }

    /**
     * Caches an image with no target view. When the URL has a query, the query is replaced by
     * "?imageView", so "a.jpg?w=1" becomes "a.jpg?imageView". A URL without "?" is loaded
     * unchanged.
     */
    private void downloadOriginPhoto(String url) {
        if(url.contains("?")){
            url = url.substring(0, url.indexOf("?"))+"?imageView";
        }

        DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder();
        // RGB_565 uses 2 bytes per pixel instead of 4, at the cost of the alpha channel.
        builder.bitmapConfig(Bitmap.Config.RGB_565);
        builder.considerExifParams(true);
        // 内存缓存
        builder.cacheInMemory(true);
        // sd卡缓存
        builder.cacheOnDisk(true);
        builder.imageScaleType(ImageScaleType.IN_SAMPLE_INT);
        DisplayImageOptions defaultOptions = builder.build();

        // 下载原图
        ImageLoader.getInstance().loadImage(url, defaultOptions,
                new ImageLoadingListener() {

                    @Override
                    public void onLoadingStarted(String imageUri, View view) {
                        isComplete = false;
                    }

                    @Override
                    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                    }

                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                        KLog.d("chatRoomAdapter", "download origin photo success:" + imageUri);
                        isComplete = true;
                    }

                    @Override
                    public void onLoadingCancelled(String imageUri, View view) {
                    }
                });
    }

    /**
     * Ignores a photo tap that comes within 1500 ms of the last accepted one. Otherwise it hides
     * the keyboard if it is up and opens the detail screen 1500 ms later. The delay is the same
     * whether or not the keyboard was showing.
     */
    private void gotoChatPhotoDetail(final ChatGroupMessageObject obj) {
        // 短时间内连续点击，第二次点击相片不进入。
        if ((System.currentTimeMillis() - LAST_CLICKED) >= FAST_CLICK_DELAY_TIME) {
            // The timestamp is recorded before the activity null check, so the tap counts toward
            // the debounce even if nothing opens.
            LAST_CLICKED = System.currentTimeMillis();

            if (chatRoomActivity != null) {
                long delaytime = FAST_CLICK_DELAY_TIME;
                if (chatRoomActivity.isKeyBoardOn) {
                    delaytime = FAST_CLICK_DELAY_TIME;
                    chatRoomActivity.setKeyBoard(false);
                }

                // The no-argument Handler is tied to the looper of the thread that handles the
                // click, so the Runnable runs on that same thread.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // The detail screen's inputs are static fields, not Intent extras. They
                        // must be assigned before startActivity and stay set after that screen
                        // closes. chatModel holds the message object itself.
                        ChatPhotoDetailActivity.EXTRA_MORE_FLAG = true; // 设置是否显示更多按钮
                        ChatPhotoDetailActivity.EXTRA_URL = obj.getPhotoUrl();
                        ChatPhotoDetailActivity.EXTRA_GROUP_ID = String.valueOf(obj.getGroupId());
                        ChatPhotoDetailActivity.EXTRA_MESSAGE_ID = String.valueOf(obj.getMessageId());
                        ChatPhotoDetailActivity.EXTRA_CHAT_KBT = obj.getChatKbn();
                        ChatPhotoDetailActivity.EXTRA_PHOTO_ID = obj.getPhotoId();
                        ChatPhotoDetailActivity.chatModel = obj;
                        if (setData != null) {
                            setData.isRefreshData();
                        }
                        Intent intent = new Intent(context, ChatPhotoDetailActivity.class);
                        context.startActivity(intent);
                    }
                }, delaytime);
            }
        }
    }

    /**
     * Removes any query from the URL, then has PhotoUrlFormatUtil build a URL for the crop size.
     * An empty or null URL skips the strip and goes straight to the formatter. The view is resized
     * to the crop before the image is requested.
     */
    private void setPhoto(String url, RoundedImageView roundedImageView) {
        ViewGroup.LayoutParams layoutParams = roundedImageView.getLayoutParams();

        if (!TextUtils.isEmpty(url)) {
            if (url.contains("?")) {
                url = url.substring(0, url.indexOf("?"));
            }
        }

        url = PhotoUrlFormatUtil.photoUrlFormatWidthHeight(context, url, imgViewCrop[0], imgViewCrop[1]);

        layoutParams.width = imgViewCrop[0];
        layoutParams.height = imgViewCrop[1];
        roundedImageView.setLayoutParams(layoutParams);

        DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder();
        builder.bitmapConfig(Bitmap.Config.RGB_565);
        builder.cacheOnDisk(true);
        builder.cacheInMemory(true);
        builder.considerExifParams(true);
        // The same placeholder is used for an empty URL, while loading, and after a failure. It
        // also covers the recycled view's old photo while the new one loads.
        builder.showImageForEmptyUri(R.drawable.challenge_plachholder);
        builder.showImageOnLoading(R.drawable.challenge_plachholder);
        builder.showImageOnFail(R.drawable.challenge_plachholder);
        builder.imageScaleType(ImageScaleType.IN_SAMPLE_INT);
        DisplayImageOptions defaultOptions = builder.build();

        ImageLoader.getInstance().displayImage(url, roundedImageView, defaultOptions);
    }

    /**
     * Every row holds both the own and the other-member view sets. getView hides one layout, so
     * the unused set stays inflated but invisible.
     */
    final class ViewHolder {
        // 我
        RelativeLayout layout_me;
        CircleImageView head_img_me;
        TextView name_me;
        RoundedImageView photo_me;
        TextView message_me;
        ProgressBar loading_me;
        ImageView resend_me;

        // 他人
        RelativeLayout layout_you;
        CircleImageView head_img_you;
        TextView name_you;
        RoundedImageView photo_you;
        TextView message_you;
        ProgressBar loading_you;
        ImageView resend_you;

        // 最后一条信息间距
        View last;

    }

    /**
     * Waits 500 ms when the keyboard is up and 0 ms when it is not. It then saves the group id
     * under CHAT_GROUP_ID, starts MainActivity, and posts a ShowScene event with a page URL. For
     * userId "42" the URL is the stored url_head value followed by
     * "index_mypage.html#main-native/42/gallery?from=chat".
     */
    private void gotoMemberHomepage(final String userId, final String groupId) {
        if (chatRoomActivity != null) {
            long delayTime = 0;
            if (chatRoomActivity.isKeyBoardOn) {
                delayTime = 500;
                chatRoomActivity.setKeyBoard(false);
            }

            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    UserDAO userDAO = new UserDAO(context);
                    userDAO.saveKey("CHAT_GROUP_ID", groupId);
                    // Hides the keyboard again inside the post, including the path where it was
                    // not up when the user tapped.
                    chatRoomActivity.setKeyBoard(false);
                    Intent intent = new Intent(context, MainActivity.class);
                    context.startActivity(intent);
                    // The prefix is read from UserDAO, using the url_head string resource as the
                    // key.
                    String mUrl = userDAO.readKey(context.getString(R.string.url_head)) +
                            "index_mypage.html#main-native/" + userId + "/gallery?from=chat";
                    EventBus.getDefault().post(new ShowScene(mUrl));
                }
            }, delayTime);
        }
    }

    /**
     * Requests a 40 dp square, converted to pixels; at density 3.0 that is 120 by 120 px. Any
     * query is removed first, the border colour is set from the level, and ARGB_8888 with the
     * anonymous placeholder is used for the circular avatar.
     */
    private void setHeadImg(String url, CircleImageView view, int userLevel) {
        float fDensity = context.getResources().getDisplayMetrics().density;
        int size = (int) (40 * fDensity);
        if (!TextUtils.isEmpty(url)) {
            if (url.contains("?")) {
                url = url.substring(0, url.indexOf("?"));
            }
        }

        url = PhotoUrlFormatUtil.photoUrlFormatWidthHeight(context, url, size, size);
        setLevel(view, userLevel);
        DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder();
        builder.bitmapConfig(Bitmap.Config.ARGB_8888);
        builder.cacheOnDisk(true);
        builder.cacheInMemory(true);
        builder.considerExifParams(false);
        builder.showImageForEmptyUri(R.drawable.anonymous);
        builder.showImageOnLoading(R.drawable.anonymous);
        builder.showImageOnFail(R.drawable.anonymous);
        builder.imageScaleType(ImageScaleType.IN_SAMPLE_INT);
        DisplayImageOptions defaultOptions = builder.build();

        ImageLoader.getInstance().displayImage(url, view, defaultOptions);

    }

    /**
     * Levels 1 to 6 map to the level1 through level6 colour resources. -1 maps to a fixed ARGB
     * literal, and any other value falls back to the level1 colour.
     */
    private void setLevel(CircleImageView circleImageView, int userLevel) {
        switch (userLevel) {
            case 1:
                circleImageView.setBorderColor(context.getResources().getColor(R.color.level1));
                break;
            case 2:
                circleImageView.setBorderColor(context.getResources().getColor(R.color.level2));
                break;
            case 3:
                circleImageView.setBorderColor(context.getResources().getColor(R.color.level3));
                break;
            case 4:
                circleImageView.setBorderColor(context.getResources().getColor(R.color.level4));
                break;
            case 5:
                circleImageView.setBorderColor(context.getResources().getColor(R.color.level5));
                break;
            case 6:
                circleImageView.setBorderColor(context.getResources().getColor(R.color.level6));
                break;
            case -1:
                circleImageView.setBorderColor(0xFF363636);
                break;
            default:
                circleImageView.setBorderColor(context.getResources().getColor(R.color.level1));

                break;
        }
    }

    /**
     * Registers the callback run before the photo detail screen opens; passing null turns it off.
     */
    public void setSetData(SetData setData) {
        this.setData = setData;
    }
}
