/*
 * Static helpers for an Android app: window and system-bar setup for immersive screens, package
 * and network queries, string comparison and random strings, device IDs, merging two JSONObjects
 * by splicing their text, and dp-to-pixel sizing. The methods share no state apart from the log
 * tag. Each call reads what it needs from the Context, Activity or Window passed in.
 */
package cn.com.fenrovex.darwin.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import java.util.Random;

import org.json.JSONException;
import org.json.JSONObject;

public class AppUtils {

    private static final String TAG = AppUtils.class.getSimpleName();

	/**
	 * Makes the activity lay out behind the status bar. On KitKat and later it sets the stable and
	 * sticky-immersive flags plus extraFlg, and a listener puts them back whenever a visibility
	 * change arrives without SYSTEM_UI_FLAG_FULLSCREEN set. On API 21+ the second block runs after
	 * the first, so the translucent-status flag added above is cleared again and the window draws
	 * its own bar backgrounds instead.
	 */
	public static void setScreenOption(Activity activity, int extraFlg) {
        final int flags = extraFlg | View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
	    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT){
	        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN);
	        activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
	        activity.getWindow().getDecorView().setSystemUiVisibility(flags);
            final View decorView = activity.getWindow().getDecorView();
            decorView.setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
                @Override
                public void onSystemUiVisibilityChange(int visibility) {
                    if ((visibility & View.SYSTEM_UI_FLAG_FULLSCREEN) == 0) {
                        decorView.setSystemUiVisibility(flags);
                    }
                }
            });
	    }
        if(Build.VERSION.SDK_INT >= 21) {
            activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS | WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        }

	}
	/**
	 * Same setup with no extra flags.
	 */
	public static void setScreenOption(Activity activity) {

        setScreenOption(activity, 0);
	}

    /**
     * Android 4.4 以上  状态栏透明  当前版本高度  设置透明状态栏的高度
     */
    public static void adjustUnImmersiveHeight(View statusBar) {
                // Throws ClassCastException if the view's layout params are not margin params, for
                // example when its parent uses plain ViewGroup.LayoutParams.
                ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams)statusBar.getLayoutParams();
                // Pulls the view up by a fixed 22dp through a negative top margin; at density 3.0
                // that is a -66px margin. The requestLayout call below makes the new margin take
                // effect.
                layoutParams.setMargins(0, -(int)(22 * statusBar.getContext().getResources().getDisplayMetrics().density), 0, 0);
                statusBar.requestLayout();
    }

	/**
	 * On KitKat+ the window becomes translucent and may extend past the screen limits, and the
	 * navigation bar is asked to hide through the window attributes. On API 21+ translucency is
	 * cleared again, the content is laid out behind both bars, and both bars are drawn fully
	 * transparent.
	 */
	public static void setImmersive(Window window) {
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
	        window.addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
	    	window.addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN);
	    	window.addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
		}
		WindowManager.LayoutParams attrParams = window.getAttributes();
		attrParams.systemUiVisibility = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
		window.setAttributes(attrParams);
		if(Build.VERSION.SDK_INT >= 21) {
	        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS | WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
	        window.getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN);
	        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
	        window.setStatusBarColor(Color.TRANSPARENT);
	        window.setNavigationBarColor(Color.TRANSPARENT);
	    }
	}

	/**
	 * Counts a package as installed only if it has a launch intent, so an installed package with
	 * no launcher activity yields false.
	 */
	public static boolean isAppInstalled(Context context,String packageName){
		PackageManager packageManager = context.getPackageManager();
		Intent launchIntent = packageManager.getLaunchIntentForPackage(packageName);
		if (launchIntent != null){
			return true;
		}
		return false;
	}

    /**
     * Returns null when the package info cannot be read; the error is only logged.
     */
    public static String getVersionName(Context context) {
        String versionName = null;
        PackageManager packageManager = context.getPackageManager();
        try {
            PackageInfo packInfo= packageManager.getPackageInfo(context.getPackageName(),0);
            versionName = packInfo.versionName;
        } catch (Exception e) {
            Log.e(TAG, "versionError", e);
        }
        return versionName;
    }

    public static boolean isOnline(Context context) {
        boolean isOnline = false;
        try {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo netInfo = cm.getActiveNetworkInfo();
            // When no network is active, getActiveNetworkInfo returns null; the resulting
            // exception is swallowed and false is returned.
            isOnline = netInfo.isConnectedOrConnecting();
        } catch (Exception e) {
        }
        return  isOnline;
    }

    /**
     * A null first string matches a null or whitespace-only second string. A non-null first string
     * uses exact equals, so isEquals("", null) is false while isEquals(null, "") is true.
     */
    public static boolean isEquals(String str1, String str2) {
        if(str1 == null) {
            return str2 == null || str2.trim().length() == 0? true:false;
        } else {
            return str1.equals(str2);
        }
    }

    public static String getRandomString(int length){
        //length为几位数就几位数

        Random random = new Random();
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < length; i++) {
            // Each position picks an uppercase letter, a lowercase letter or a digit with equal
            // chance.
            int number = random.nextInt(3);
            int result = 0;
            switch (number) {
                case 0:
                    // round(random * 25) lies in 0..25, so adding 65 yields 'A' through 'Z', and
                    // adding 97 below yields 'a' through 'z'.
                    result = (int) Math.round(Math.random() * 25) + 65;
                    sb.append(String.valueOf((char) result));
                    break;
                case 1:
                    result = (int) Math.round(Math.random() * 25) + 97;
                    sb.append(String.valueOf((char) result));
                    break;
                case 2:
                    sb.append(String.valueOf(new Random().nextInt(10)));
                    break;
            }
        }
        return sb.toString();
    }
    /**
     * Returns an empty string when there is no telephony service. On Android M+ the IDs of every
     * phone slot are appended back to back with no separator. Older versions append only the
     * single device ID.
     */
    public static String getIMEI(Context context) {
        TelephonyManager tm = ((TelephonyManager) context
                .getSystemService(Context.TELEPHONY_SERVICE));
        StringBuffer sb = new StringBuffer();
        if (tm != null) {
            //Android 6.0 需要动态获取权限
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {

                for (int i = 0; i < tm.getPhoneCount(); i++) {
                    sb.append(tm.getDeviceId(i));
                }
            } else {

                sb.append(tm.getDeviceId());
            }
        }

        return sb.toString();
    }

    /**
     * 合并两个json对象
     * @param jsonObject1
     * @param jsonObject2
     * @return
     */
    public static JSONObject setJson(JSONObject jsonObject1, JSONObject jsonObject2) {
        JSONObject jsonObject = null;
        StringBuilder sb = new StringBuilder();

        String str1 = "";
        String str2 = "";

        // Works on text: toString minus the outer braces gives the member list, so {"a":1} becomes
        // "a":1. If the first object has no members, the second object itself is returned.
        str1 = jsonObject1.toString().substring(1, jsonObject1.toString().length() - 1);

        if (!TextUtils.isEmpty(str1)) {
            if (str1.length() < 1) {
                jsonObject = jsonObject2;
            } else {
                str2 = jsonObject2.toString().substring(1, jsonObject2.toString().length() - 1);
                // Joins both member lists inside new braces and adds the comma only when the
                // second list is non-empty; {"a":1} and {"b":2} become {"a":1,"b":2}.
                sb.append("{").append(str1).append(TextUtils.isEmpty(str2) ? "" : ",").append(str2).append("}");

                try {

                    jsonObject = new JSONObject(sb.toString());

                } catch (JSONException e) {
                    // On a parse failure the stack trace is printed and null is returned.
                    e.printStackTrace();
                }
            }
        } else {
            jsonObject = jsonObject2;
        }

        return jsonObject;
    }

    /**
     * Splits the screen width into equal columns of at least 160dp with 2dp gaps, never fewer than
     * 3 columns.
     */
    public static int getImageItemWidth (Activity activity) {

        int screenWidth = activity.getResources().getDisplayMetrics().widthPixels;
        // 160 * densityDpi / 160 is the pixel width of 160dp; at 480dpi that is 480px.
        int _160dp = 160 * activity.getResources().getDisplayMetrics().densityDpi / 160;
        // 把GridView等分成多列，至少3列
        int columnsNum = screenWidth / _160dp;
        if (columnsNum < 3) {
            columnsNum = 3;
        }

        int spaceX = (int) (2 * activity.getResources().getDisplayMetrics().density);

        // Example: 1080px wide at 480dpi gives 2 columns, raised to 3. Density 3.0 makes spaceX 6,
        // so width = (1080 - 12) / 3 = 356.
        int width = (screenWidth - spaceX * (columnsNum - 1)) / columnsNum;
        return width;
    }

    /**
     * Converts dp to pixels with the display density and truncates the fraction; 10dp at density
     * 2.75 gives 27.
     */
    public static int dp2px(Context context, float dpVal) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
                dpVal, context.getResources().getDisplayMetrics());
    }


}
