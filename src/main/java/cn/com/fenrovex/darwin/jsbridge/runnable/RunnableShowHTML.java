/*
 * Opens a page chosen by the bridge request's "type". It resolves the URL for that type and
 * records the type, title and URL in UserDAO. It then starts ShowPageActivity, ShowPhotoActivity
 * or an external ACTION_VIEW intent, or, for requests that carry "tmall", hands off to the Tmall
 * app. Picture requests also record exposure details through initExif. An unknown type only posts
 * a toast and stores nothing.
 */
package cn.com.fenrovex.darwin.jsbridge.runnable;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import cn.com.fenrovex.darwin.R;
import cn.com.fenrovex.darwin.ShowPageActivity;
import cn.com.fenrovex.darwin.ShowPhotoActivity;
import cn.com.fenrovex.darwin.database.UserDAO;
import cn.com.fenrovex.darwin.model.stack.ListenToBackStack;
import cn.com.fenrovex.darwin.utils.DefaultConfigUtils;
import cn.com.fenrovex.darwin.utils.UrlUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class RunnableShowHTML implements Runnable {
	private String url = "";		//要显示的url
	private String app_url = "";
	private UserDAO dao;
	private JSONObject params;
	private String packageName;
	private String exif_url = "";
	private boolean hasExif = false;
	boolean instancePage = false;
    private Activity activity;

	/**
	 * The string becomes the "type" value, not a URL, so it must be one of the type names handled
	 * in run, such as "userHelp".
	 */
	public RunnableShowHTML(Activity activity, String url) {
        this.activity = activity;
		params = new JSONObject();
		try {
			params.put("type", url);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	public RunnableShowHTML(Activity activity, JSONObject params) {
        this.activity = activity;
		this.params = params;
	}

	@Override
	public void run() {
		dao = new UserDAO(activity);
		try {
			switch (params.getString("type")) {
				case "userPolicy":
					// Each help or policy page URL is read from UserDAO first, and the bundled
					// default config is used when that value is null or empty.
					url = dao.readKey(activity.getString(R.string.use_policy_page_url_app));
					if (TextUtils.isEmpty(url)) {
						url = DefaultConfigUtils.readKey(activity, activity.getString(R.string.use_policy_page_url_app));
					}
					break;
				case "userPrivacy":
					url = dao.readKey(activity.getString(R.string.private_policy_page_url_app));
					if (TextUtils.isEmpty(url)) {
						url = DefaultConfigUtils.readKey(activity, activity.getString(R.string.private_policy_page_url_app));
					}
					break;
				case "userHelp":
					url = dao.readKey(activity.getString(R.string.help_page_url_app));
					if (TextUtils.isEmpty(url)) {
						url = DefaultConfigUtils.readKey(activity, activity.getString(R.string.help_page_url_app));
					}
					break;
				case "pictureUrl":
					url = params.getString("url");
					// UrlUtils rewrites the URL before it is stored, so the saved and shown URL is
					// the rewritten one.
					url = UrlUtils.replaceStripAndType(url);
					initExif();
					break;
				case "normalUrl":
				case "safariUrl":
					url = params.getString("url");
					// "app_url" is required whenever a "tmall" key is present, whatever its value;
					// without it the JSONException aborts the run.
					if (params.has("tmall")) {
						app_url = params.getString("app_url");
					}
					break;
				case "nativeUrl":
					// The stored url_head is prepended, so "url" here is a path relative to it.
					url = dao.readKey(activity.getString(R.string.url_head)) + params.getString("url");
					Log.e("nativeUrl", url);
					break;
				case "browerUrl":
					url = params.getString("url");
					url = (url.startsWith("http://") || url.startsWith("https://")) ? url : "http://" + url;
					break;
				default:
					// Returns before any key is saved, so the previous page's stored values
					// remain.
					activity.runOnUiThread(new RunnableToast(activity, "no such url to show"));
					return;
			}
			dao.saveKey("params_type", params.getString("type"));
			//获取title参数
			String title = params.optString("title");
			if (title != null) {
				dao.saveKey(activity.getString(R.string.show_page_title), title);
			}
			dao.saveKey(activity.getString(R.string.show_page_url), url);
			//url含challeng_exif时，显示模拟曝光条
			if (url.contains("challeng_exif")) {
				dao.saveKey("exif_bar", "1");
			}
			//天猫url转换
			if (params.has("tmall")) {
				// When "tmall" is present but false, nothing is opened, although the keys above
				// have still been saved.
				if (params.getBoolean("tmall")) {
					isTmallInstalled();
				}
			} else {
				//不是天猫则打开页面
				Intent intent = new Intent();
				// Browser URLs leave the app through an implicit VIEW intent; every other type
				// opens an in-app activity.
				if ("browerUrl".equals(params.optString("type"))) {
					intent.setAction("android.intent.action.VIEW");
					Uri content_url = Uri.parse(url);
					intent.setData(content_url);
				} else {
					intent.setClass(activity, ShowPageActivity.class);
					if ("pictureUrl".equals(params.optString("type"))) {
						intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
						intent.setClass(activity, ShowPhotoActivity.class);
					} else {
						// For non-picture pages the current back-permission value is pushed onto
						// ListenToBackStack, and the extra asks the page to restore it.
						String backStatus = dao.readKey("key_allowBack");
						ListenToBackStack.getInstance().put(backStatus);
						intent.putExtra("extra_should_restore_back_status", true);
					}
					intent.putExtra("type", "pictureUrl");
					//native page must be shown with toolbar,and the else page determine which needs toolbar by params
					if (params.getString("type").equals("nativeUrl")) {
						// Native pages always get a toolbar; other pages use the boolean from
						// params, which is false when absent.
						intent.putExtra(activity.getString(R.string.show_page_has_toolbar), true);
					} else {
						intent.putExtra(activity.getString(R.string.show_page_has_toolbar), params.optBoolean(activity.getString(R.string.show_page_has_toolbar)));
					}
				}
				activity.startActivity(intent);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 初始化曝光相关信息
	 */
    private void initExif() {
        try {
            if (params.has("hasExif")) {
                // Both keys are saved only when present in params; otherwise the values from an
                // earlier picture request remain.
                hasExif = params.getBoolean("hasExif");
                if (hasExif) {
                    dao.saveKey("hasExif", "true");
                } else {
                    dao.saveKey("hasExif", "false");
                }
            }
            if (params.has("exifUrl")) {
                exif_url = params.getString("exifUrl");
                dao.saveKey("exifUrl", dao.readKey(activity.getString(R.string.url_head)) + exif_url);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

	/**
	 * 判断当前的Tmall客户端是否安装，已安装则用其打开app_url
	 */
	private void isTmallInstalled() {
		try {
			packageName = "com.tmall.wireless";
			// getPackageInfo throws NameNotFoundException when the Tmall package is absent, which
			// lands in the catch; any failure to start the app intent falls back the same way.
			if (activity.getPackageManager().getPackageInfo(packageName, 0) != null) {
				Uri uri = Uri.parse(app_url);
				Intent it = new Intent(Intent.ACTION_VIEW, uri);
				activity.startActivity(it);
			}
		} catch (Exception e) {
			notInstallTmall();
		}
	}

	private void notInstallTmall() {
		// The fallback opens the already resolved url in an external viewer, posted to the UI
		// thread.
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Uri uri = Uri.parse(url);
				Intent it = new Intent(Intent.ACTION_VIEW, uri);
				activity.startActivity(it);
			}
		});
	}
}
