/*
 * Builds the app's slide-out menu: a profile row on top and seven page entries, each of which
 * loads a page into the main activity's web view. The constructor stores the activity and opens
 * the user store before calling setMenuItem, which reads both. The activity, menu, profile row and
 * item list are static, so each new SideBar replaces them for every caller. Click handlers read
 * the static url array when the click happens, not when the item is built.
 */
package cn.com.fenrovex.darwin.model;

import android.content.Context;
import android.net.ConnectivityManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

import cn.com.fenrovex.darwin.MainActivity;
import cn.com.fenrovex.darwin.R;
import cn.com.fenrovex.darwin.database.UserDAO;
import cn.com.fenrovex.darwin.residemenu.ResideMenu;
import cn.com.fenrovex.darwin.residemenu.ResideMenuItem;
import cn.com.fenrovex.darwin.residemenu.ResideMenuProfile;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class SideBar {

	
	/**
	 * Shared by the click handlers, which call web_view.load on it; it is set in the constructor
	 * before setMenuItem runs.
	 */
	public static MainActivity activity;
	public static ResideMenu resideMenu;
	public static ResideMenuProfile user_item;
	private static List<LinearLayout> menuItems;

	/**
	 * Relative page paths, indexed in the same order as titles and iconFiles. The click handler
	 * appends the entry at the item's index to the url_head string resource.
	 */
	public static String [] url ={"index_main.html#status","index_challenge.html#?frommenu","index_mypage.html#main/-/gallery","index_friends.html#","index_mypage.html#gallery","index_teacher.html#","index_setting.html#"};
	//首页   挑战晋级  我的主页  我的影友 影家相册 影家名师 个人设置
	private final String[] titles = { "影家首页", "挑战晋级", "我的主页" ,"我的影友","影家相册","影家名师","个人设置"};

	private final int[] iconFiles = {  
			R.mipmap.icon_home, R.mipmap.icon_challenge, R.mipmap.icon_my ,R.mipmap.ico_neighbors,R.mipmap.ico_gallery,R.mipmap.ico_teacher
			,R.mipmap.ico_setting};
	
	private UserDAO dao;

	public SideBar(MainActivity activity) {
		SideBar.activity = activity;
		dao = new UserDAO(activity);
		setMenuItem();

		if(!TextUtils.isEmpty(dao.readKey("userId"))) {
			// Only taken when a userId is stored. The array is replaced, not edited, and handlers
			// look it up by index at click time, so they see this array.
			url = new String[]{
					"index_main.html#status",
					"index_challenge.html#?frommenu",
					"index_mypage.html#main/-/gallery",
					"index_friends.html#",
					"index_mypage.html#gallery","index_teacher.html#","index_setting.html#"};
		}

	}


	/**
	 * Null until the first SideBar is built.
	 */
	public static List<LinearLayout> getMenuItems() {
		return menuItems;
	}

	public static ResideMenu getSideBar() {
		return resideMenu;
	}

	/**
	 * Returns the static profile row, so it gives the row from the most recently built SideBar.
	 */
	public ResideMenuProfile getUserItem() {
		return user_item;
	}

	/**
	 * True until a SideBar constructor has run, since only setMenuItem assigns resideMenu.
	 */
	public static boolean isNull() {
		if(resideMenu == null) {
			return true;
		} else {
			return false;
		}
	}
	public void setMenuItem() {
		resideMenu = new ResideMenu(activity);
		resideMenu.setBackgroundColor(0xff363636);
		resideMenu.attachToActivity(activity);
		resideMenu.setTranslationXValue(0.70f);
		resideMenu.setTranslationYValue(0.125f);
 
		// The screen density sets the profile row's scale factor: densityDpi / 160, for example
		// 480 dpi gives 3.0.
		DisplayMetrics dm = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(dm);

		
		// profile item from the stored user, or a placeholder user when none is stored
		try {
			String userInfo;
			if(TextUtils.isEmpty(dao.readKey("user"))) {
				userInfo = "{nickName:\"未能获取昵称\",photoUrl:\"null\",userStage:{stageId:\"1\",clearChallenges:0,nextChallenge:1}}";
			} else {
				userInfo = dao.readKey("user");
			}
			System.out.println("!!!!!!!! userParams sidebar "+userInfo);
			JSONObject userObject = new JSONObject(userInfo);
			// Only nickName is read from the JSON; a stored user without that key throws
			// JSONException and takes the catch branch.
			user_item = new ResideMenuProfile(activity, userObject.getString("nickName"), resideMenu.getScreenHeight(),resideMenu.getScreenWidth(),dm.densityDpi /160d);		
		} catch (JSONException e) {
			e.printStackTrace();
			user_item = new ResideMenuProfile(activity, "未能获取昵称", resideMenu.getScreenHeight(),resideMenu.getScreenWidth(),dm.densityDpi /160d);
		}
		// If the JSON fails to parse, user_item is a new profile item with the placeholder nickname.
		user_item.setGravity(Gravity.CENTER_HORIZONTAL);
		resideMenu.addMenuItem(user_item,Gravity.CENTER_HORIZONTAL);

		menuItems = new ArrayList<LinearLayout>();
		// titles.length drives the loop, so iconFiles and url need at least as many entries, or
		// the item constructor call throws ArrayIndexOutOfBoundsException.
		for (int i = 0; i < titles.length; i++){
			// Passing i lets the handler find this item's path again through item.getIndex().
			ResideMenuItem item = new ResideMenuItem(activity, iconFiles[i], titles[i], url[i],i);

			item.setOnClickListener(new View.OnClickListener(){
				@Override
				public void onClick(View v) {

					ResideMenuItem item = (ResideMenuItem)v;
					JSONObject jsonObject = new JSONObject();
					try {
						JSONObject titleParams = new JSONObject();
						titleParams.put("title", "notitle");
						jsonObject.put("titleParams", titleParams);
						jsonObject.put("url", item.getUrl());
					} catch (JSONException e) {
						e.printStackTrace();
					}
					System.out.println("!!!click");
					System.out.println("!!!" + item.getIndex());

					System.out.println("!!!!!!!! "+url[item.getIndex()]);
					// For example, index 3 loads url_head followed by "index_friends.html#".
					activity.web_view.load(activity.getString(R.string.url_head) + url[item.getIndex()],null);
					// The menu closes only after the load is started, so a tap always leaves the
					// menu shut.
					resideMenu.closeMenu();
				}
			});
			menuItems.add(item);

			
			resideMenu.addMenuItem(item,Gravity.CENTER_HORIZONTAL);
		}
	}

	private boolean isOnline() {
	    boolean netState = false;
	    try {
	        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
	        netState = cm.getActiveNetworkInfo().isConnectedOrConnecting();
	    } catch (Exception e) {}

	    return netState;
	}
}
