/*
 * Builds a left slide-out menu on top of an activity and keeps its highlighted row in step with
 * navigation done elsewhere. setMenuItem, called from the constructor, creates the ResideMenu and
 * adds a profile header, one row per entry of the parallel titles/iconFiles/url arrays, and a
 * close row. It then fills the header from profile data stored in UserDAO and highlights row 0.
 * Clicks on rows or the header post ShowScene and MenuChangeEvent through EventBus, and
 * onMenuChanged maps events from other menus back onto the highlight. The selection state is held
 * in selectedMenuPosition and selectedBgColor, and the profile's level can change that colour.
 */
package cn.com.fenrovex.darwin.model;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import cn.com.fenrovex.darwin.R;
import cn.com.fenrovex.darwin.activity.IWJSActivity;
import cn.com.fenrovex.darwin.database.UserDAO;
import cn.com.fenrovex.darwin.event.MenuChangeEvent;
import cn.com.fenrovex.darwin.helper.SidebarControllerHelper;
import cn.com.fenrovex.darwin.jsbridge.runnable.RunnableToast;
import cn.com.fenrovex.darwin.modules.service.api.eventbus.ShowScene;
import cn.com.fenrovex.darwin.residemenu.ResideMenu;
import cn.com.fenrovex.darwin.residemenu.ResideMenuCloseView;
import cn.com.fenrovex.darwin.residemenu.ResideMenuItem;
import cn.com.fenrovex.darwin.residemenu.ResideMenuProfile;
import cn.com.fenrovex.darwin.ui.challenge.ChallengeFragment;
import cn.com.fenrovex.darwin.ui.menu.BottomMenu;
import cn.com.fenrovex.darwin.ui.photoalbums.PhotoAlbumsFragment;
import cn.com.fenrovex.darwin.ui.timeline.TimelineFragment;
import cn.com.fenrovex.darwin.utils.AppUtils;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

public class ISidebar {

    /**
     * 左侧侧滑条
     */
    public ResideMenu resideMenu;
    /**
     * Holds the ResideMenuItem rows in titles order, so list index i is also the item's own index
     * i. setMenuItemSelected casts each element back to ResideMenuItem.
     */
    private List<LinearLayout> menuItems;

    /**
     * Starts as white and is replaced by the avatar's border colour once setSidebarProfile
     * receives a level.
     */
    private int selectedBgColor = Color.WHITE; //选中的背景色

    /**
     * Position in menuItems of the highlighted row, or -1 for none. It is kept so the highlight
     * can be repainted when selectedBgColor changes.
     */
    private int selectedMenuPosition = -1;

    protected IWJSActivity containerActivity;

    protected Activity activity;

    public ResideMenuProfile user_item; //头像
    /**
     * titles, iconFiles and url are read with the same index in setMenuItem, so all three must
     * keep the same length and order. MenuIndex and onMenuChanged also hard-code these positions,
     * for example 2 for the user page and 6 for the group page.
     */
    public static final String[] titles = {"影家首页", "挑战晋级", "我的主页", "我的影友",
            "影家相册", "影家名师", "群的主页", "个人设置"};
    private UserDAO dao;

    public static final int[] iconFiles = {
            R.drawable.menu_item_timeline,
            R.drawable.menu_item_challenge,
            R.drawable.menu_item_user,
            R.drawable.menu_item_friend,
            R.drawable.menu_item_photo,
            R.drawable.menu_item_teacher,
            R.drawable.menu_item_group,
            R.drawable.menu_item_setting
    };

    /**
     * Each entry is either a fragment router name, which onMenuClicked posts as is, or a page path
     * that gets the stored URL prefix in front of it.
     */
    public static String[] url = {TimelineFragment.getRouterName(),
            ChallengeFragment.getRouterName(), "index_mypage.html#main-native/-/gallery",
            "index_friends.html", PhotoAlbumsFragment.getRouterName(), "index_teacher.html",
            "index_group.html#timeline", "index_setting.html"};

    /**
     * activity must be assigned before UserDAO and setMenuItem use it.
     */
    public ISidebar(IWJSActivity ma) {

        containerActivity = ma;
        activity = ma.getActivity();
        dao = new UserDAO(activity);
        setMenuItem();//设定menuItem
        // Registers the container so that onHeaderViewClicked can later fetch the topmost one
        // through getTopActivity.
        SidebarControllerHelper.getInstance().put(ma);
    }

    public List<LinearLayout> getMenuItems() {
        return menuItems;
    }

    public ResideMenu getSideBar() {
        return resideMenu;
    }

    public ResideMenuProfile getUserItem() {
        return user_item;
    }

    public boolean isNull() {
        return resideMenu == null;
    }

    /**
     * Rows are added in display order: the header, the eight items, then the close row. Afterwards
     * cached profile data is applied and row 0 is highlighted.
     */
    public void setMenuItem() {

        resideMenu = new ResideMenu(activity);
        resideMenu.setBackgroundColor(Color.WHITE);
        resideMenu.attachToActivity(activity);
        resideMenu.setTranslationXValue(0.5813f);
        DisplayMetrics dm = new DisplayMetrics();
        // The scale factor passed to the profile is densityDpi / 160.0, so a 480 dpi screen gives
        // 3.0.
        activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
        try {
            String userStr = dao.readKey("user");
            // When no user is stored, a default JSON is parsed instead so the header can still be
            // built. Only nickName is read from it here.
            if (TextUtils.isEmpty(userStr)) {
                userStr = "{nickName:\"未能获取昵称\",photoUrl:\"null\","
                        + "userStage:{stageId:\"1\",clearChallenges:0,nextChallenge:1}}";
            }

            JSONObject jsObj = new JSONObject(userStr);
            user_item = new ResideMenuProfile(activity, jsObj.getString("nickName"), resideMenu.getScreenHeight(),
                    resideMenu.getScreenWidth(), dm.densityDpi / 160.0);
        } catch (JSONException e) {
            e.printStackTrace();
            user_item = new ResideMenuProfile(activity, "未能获取昵称", resideMenu.getScreenHeight(),
                    resideMenu.getScreenWidth(), dm.densityDpi / 160.0);
        }
        user_item.getImageView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onHeaderViewClicked();
            }
        });
        user_item.setGravity(Gravity.CENTER_HORIZONTAL);
        resideMenu.addMenuItem(user_item, 1);

        // Each item goes into menuItems and into the menu within the same iteration, which keeps
        // list positions equal to item indexes.
        menuItems = new ArrayList<LinearLayout>();
        for (int i = 0; i < titles.length; i++) {
            ResideMenuItem item = new ResideMenuItem(activity, iconFiles[i], titles[i], url[i], i);
            item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onMenuClicked(v);
                }
            });
            menuItems.add(item);
            resideMenu.addMenuItem(item, 1);
        }

        cn.com.fenrovex.darwin.residemenu.ResideMenuCloseView close = new ResideMenuCloseView(activity);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                resideMenu.closeMenu();
            }
        });
        resideMenu.addMenuItem(close, 1);
        // Must run after user_item exists, because setSidebarProfile writes into it. The following
        // setMenuItemSelected(0) then highlights the first row.
        loadUserData();
        setMenuItemSelected(0);
    }

    /**
     * Reads "userParams", not "user". An empty value does nothing. A parse error or a missing
     * nickName is printed, and the header keeps the name set in setMenuItem. stageId is passed
     * only when present, so without it the level and highlight colour stay as they were.
     */
    private void loadUserData() {
        String userParamsStr = dao.readKey("userParams");
        if (!TextUtils.isEmpty(userParamsStr)) {
            try {
                JSONObject userObj = new JSONObject(userParamsStr);
                String photoUrl = userObj.optString("photoUrl");
                String nickName = userObj.getString("nickName");
                Integer stageId = null;
                if (userObj.has("stageId")) {
                    stageId = userObj.getInt("stageId");
                }
                setSidebarProfile(stageId, nickName, photoUrl);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Sets the name first. The avatar is loaded only when the device is online and photoUrl is
     * neither empty nor the literal "null"; otherwise the anonymous drawable is shown. When
     * offline, a toast is posted to the UI thread and the image is left as it was. A non-null
     * level sets the profile's level, adopts its border colour for the highlight and repaints the
     * current selection.
     */
    public void setSidebarProfile(Integer level, String nickname, String photoUrl) {
        getUserItem().setName(nickname);
        if (AppUtils.isOnline(activity)) {
            if (!TextUtils.isEmpty(photoUrl) && !photoUrl.equals("null") && !photoUrl.equals("")) {
                // The image is cached on disk and in memory, and the anonymous drawable is shown
                // for an empty URI, while loading and on failure.
                DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder();
                builder.bitmapConfig(Bitmap.Config.ARGB_8888);
                builder.cacheOnDisk(true);
                builder.cacheInMemory();
                builder.considerExifParams(true);
                builder.showImageForEmptyUri(R.drawable.anonymous);
                builder.showImageOnLoading(R.drawable.anonymous);
                builder.showImageOnFail(R.drawable.anonymous);
                builder.imageScaleType(ImageScaleType.EXACTLY);
                DisplayImageOptions options = builder.build();
                ImageLoader.getInstance().displayImage(photoUrl, getUserItem().getImage(), options);
            } else {
                getUserItem().getImage().setImageResource(R.drawable.anonymous);
            }
        } else {
            activity.runOnUiThread(new RunnableToast(activity, "请检查网络连接"));
        }
        if (level != null) {
            getUserItem().setLevel(level);
            selectedBgColor = getUserItem().getImageView().getBorderColor();
            setMenuItemSelected(selectedMenuPosition);
        }
    }

    /**
     * Same as the three-argument form but without a level, so the highlight colour never changes
     * here.
     */
    public void setSidebarProfile(String nickname, String photoUrl) {
        getUserItem().setName(nickname);
        if (AppUtils.isOnline(activity)) {
            if (!TextUtils.isEmpty(photoUrl) && !photoUrl.equals("null") && !photoUrl.equals("")) {
                DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder();
                builder.bitmapConfig(Bitmap.Config.ARGB_8888);
                builder.cacheOnDisk(true);
                builder.cacheInMemory();
                builder.considerExifParams(true);
                builder.showImageForEmptyUri(R.drawable.anonymous);
                builder.showImageOnLoading(R.drawable.anonymous);
                builder.showImageOnFail(R.drawable.anonymous);
                builder.imageScaleType(ImageScaleType.EXACTLY);
                DisplayImageOptions options = builder.build();
                ImageLoader.getInstance().displayImage(photoUrl, getUserItem().getImage(), options);
            } else {
                getUserItem().getImage().setImageResource(R.drawable.anonymous);
            }
        } else {
            activity.runOnUiThread(new RunnableToast(activity, "请检查网络连接"));
        }
    }

    public void openMenu() {
        resideMenu.openMenu(1, menuItems);
    }

    /**
     * Does nothing when the menu was never built or is already closed.
     */
    public void closeMenu() {
        if (resideMenu != null && resideMenu.isOpened()) {
            resideMenu.closeMenu();
        }
    }

    /**
     * Unlike closeMenu, this assumes resideMenu has been built.
     */
    public boolean getMenuState() {
        return resideMenu.isOpened();
    }

    /**
     * Acts on the topmost registered activity rather than this sidebar's own container, and does
     * nothing if there is none. Official accounts only get a toast. Otherwise it opens the user
     * page, tells the activity a menu was chosen, and posts a FROM_NONE event so that
     * onMenuChanged also highlights row 2. The menu is closed in both cases.
     */
    protected void onHeaderViewClicked() {
        IWJSActivity activity = SidebarControllerHelper.getInstance().getTopActivity();
        if (activity != null) {
            if (isOfficalAccount()) {
                Toast.makeText(activity.getActivity(),
                        activity.getActivity()
                                .getString(R.string.error_offical_account), Toast.LENGTH_SHORT)
                        .show();
            } else {
                // The prefix is read from UserDAO under the key held in R.string.url_head.
                String url = dao.readKey(activity.getActivity()
                        .getResources().getString(R.string.url_head))
                        + "index_mypage.html#main-native/-/gallery";
                EventBus.getDefault().post(new ShowScene(url, true));
                activity.onMenuSelected();
                MenuIndex menuIndex = MenuIndex.USER_PROFILE;
                MenuChangeEvent event = new MenuChangeEvent(MenuChangeEvent.FROM_NONE,
                        menuIndex.getChangeItem());
                EventBus.getDefault().post(event);
            }
            activity.closeMenu();
        }
    }

    /**
     * Highlights the tapped row before any checks, so the highlight moves even when navigation is
     * refused below.
     */
    protected void onMenuClicked(View v) {
        ResideMenuItem item = (ResideMenuItem) v;
        setMenuItemSelected(v);
        JSONObject jsonObject = new JSONObject();
        try {
            JSONObject titleParams = new JSONObject();
            titleParams.put("title", "notitle");
            jsonObject.put("titleParams", titleParams);
            jsonObject.put("url", item.getUrl());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Official accounts are blocked from row 2 (user page) and row 1 (challenge), each with
        // its own toast. The menu then closes without navigating or posting a MenuChangeEvent.
        if (isOfficalAccount()) {
            if (item.getIndex() == 2 || item.getIndex() == 1) {
                if (item.getIndex() == 2) {
                    Toast.makeText(activity, activity.getString(R.string.error_offical_account),
                            Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(activity,
                            activity.getString(R.string.error_offical_account_challenge),
                            Toast.LENGTH_SHORT).show();
                }
                resideMenu.closeMenu();
                return;
            }
        }
        // The route comes from the static url array by item index. Fragment routes are posted as
        // the bare router name with true; other routes get the stored prefix and "?from=timeline",
        // so row 3 gives prefix + "index_friends.html?from=timeline".
        String routeUrl = url[item.getIndex()];
        if (TimelineFragment.getRouterName().equals(routeUrl)) {
            EventBus.getDefault().post(new ShowScene(TimelineFragment.getRouterName(), true));
        } else if (ChallengeFragment.getRouterName().equals(routeUrl)) {
            EventBus.getDefault().post(new ShowScene(ChallengeFragment.getRouterName(), true));
        } else if (PhotoAlbumsFragment.getRouterName().equals(routeUrl)) {
            EventBus.getDefault().post(new ShowScene(PhotoAlbumsFragment.getRouterName(), true));
        } else {
            String url = dao.readKey(activity.getString(R.string.url_head))
                    + routeUrl + "?from=timeline";
            EventBus.getDefault().post(new ShowScene(url));
        }
        containerActivity.onMenuSelected();
        // FROM_RIGHT_MENU marks the event as coming from this menu, so onMenuChanged ignores it.
        // findByIndex covers 0 to 7, so the result is null only for an index outside that range.
        MenuIndex menuIndex = MenuIndex.findByIndex(item.getIndex());
        if (menuIndex != null) {
            MenuChangeEvent event = new MenuChangeEvent(MenuChangeEvent.FROM_RIGHT_MENU, menuIndex.getChangeItem());
            EventBus.getDefault().post(event);
        }
        resideMenu.closeMenu();

    }


    /**
     * Finds the row by identity. A view that is not in menuItems leaves the selection unchanged.
     */
    public void setMenuItemSelected(View v) {
        for (int i = 0; i < menuItems.size(); i++) {
            View view = menuItems.get(i);
            if (v == view) {
                setMenuItemSelected(i);
                break;
            }
        }
    }

    /**
     * Repaints every row: the row at position is marked selected with selectedBgColor and all
     * others are white. Passing -1, or any value outside the list, clears the highlight.
     */
    public void setMenuItemSelected(int position) {
        selectedMenuPosition = position;
        for (int i = 0; i < menuItems.size(); i++) {
            ResideMenuItem menuItem = (cn.com.fenrovex.darwin.residemenu.ResideMenuItem) menuItems.get(i);
            if (i == position) {
                menuItem.setItemSelected(true);
                menuItems.get(i).setBackgroundColor(selectedBgColor);
            } else {
                menuItem.setItemSelected(false);
                menuItems.get(i).setBackgroundColor(Color.WHITE);
            }
        }
    }

    public void resetMenuSelectStatus() {
        setMenuItemSelected(-1);
    }

    /**
     * Official means "officialFlag" equals 1 in the stored userParams. A null value, a missing
     * flag or unparseable JSON, including an empty string, counts as not official.
     */
    private boolean isOfficalAccount() {
        String userParams = dao.readKey("userParams");
        if (userParams != null) {
            try {
                JSONObject paramsObj = new JSONObject(userParams);
                return paramsObj.optInt("officialFlag") == 1;
            } catch (Exception e) {
                Log.e("sidebar", "", e);
            }
        }
        return false;
    }

    /**
     * Maps selections made elsewhere to fixed rows: timeline 0, challenge 1, user profile 2, chat
     * group 6. Any other selection clears the highlight.
     */
    public void onMenuChanged(MenuChangeEvent event) {
        if (event.getFrom() == MenuChangeEvent.FROM_RIGHT_MENU) {
            return; //不处理来自自身菜单项的事件
        }
        switch (event.getSelectedMenu()) {
            case TIMELINE:
                setMenuItemSelected(0);
                break;
            case CHALLENGE:
                setMenuItemSelected(1);
                break;
            case USER_PROFILE:
                setMenuItemSelected(2);
                break;
            case CHAT_GROUP:
                setMenuItemSelected(6);
                break;
            default:
                setMenuItemSelected(-1);
                break;
        }
    }

    /**
     * Pairs each sidebar position with the bottom-menu item it corresponds to. Rows with no
     * bottom-menu counterpart map to NONE.
     */
    private enum MenuIndex {
        TIMELINE(0, BottomMenu.MenuItem.TIMELINE),
        CHALLENGE(1, BottomMenu.MenuItem.CHALLENGE),
        USER_PROFILE(2, BottomMenu.MenuItem.USER_PROFILE),
        FRIENDS(3, BottomMenu.MenuItem.NONE),
        DARWIN_PHOTOS(4, BottomMenu.MenuItem.NONE),
        TEACHER(5, BottomMenu.MenuItem.NONE),
        CHAT_GROUP(6, BottomMenu.MenuItem.CHAT_GROUP),
        SETTING(7, BottomMenu.MenuItem.NONE);

        private int index;
        private BottomMenu.MenuItem changeItem;

        MenuIndex(int index, BottomMenu.MenuItem item) {
            this.index = index;
            this.changeItem = item;
        }

        public int getIndex() {
            return index;
        }

        public BottomMenu.MenuItem getChangeItem() {
            return changeItem;
        }

        /**
         * Scans the constants in order and returns null when no index matches.
         */
        public static MenuIndex findByIndex(int index) {
            for (MenuIndex mi : MenuIndex.values()) {
                if (mi.getIndex() == index) {
                    return mi;
                }
            }
            return null;
        }
    }
}
