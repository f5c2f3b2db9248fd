/*
 * Starts shares from the web page's JSON data to Quarorix, QQ, QQ zone, WeChat, WeChat moments and
 * Weibo, opens the group share page, and sends photo reports. The Umeng paths check that the app
 * is installed, except Weibo. They build a UMWeb whose link comes from buildSharePhotoUrl and
 * whose thumbnail comes from setThumbnail, then hand it to ShareAction with a UMShareListener.
 * Quarorix uploads and reports go to the server through TouchTeamLab off the UI thread. The static
 * fields keep the last call's values, and ReportAsyncTask reads teamLab from them, so report must
 * set teamLab before the task runs.
 */
package cn.com.fenrovex.darwin.sns.umeng;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import cn.com.fenrovex.darwin.MainActivity;
import cn.com.fenrovex.darwin.R;
import cn.com.fenrovex.darwin.database.UserDAO;
import cn.com.fenrovex.darwin.jsbridge.runnable.RunnableShowHTML;
import cn.com.fenrovex.darwin.jsbridge.runnable.RunnableToast;
import cn.com.fenrovex.darwin.sns.quarorix.TouchQuarorix;
import cn.com.fenrovex.darwin.sns.qq.TouchQQ;
import cn.com.fenrovex.darwin.sns.teamlab.TouchTeamLab;
import cn.com.fenrovex.darwin.ui.ShareLoadingDialog;
import cn.com.fenrovex.darwin.utils.NetworkUtil;
import cn.com.fenrovex.darwin.utils.PhotoUrlFormatUtil;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.BaseMediaObject;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Umeng社交
 */
public class TouchUmeng {
	/**
	 * The pending share is stored under these four keys before the Quarorix login in
	 * shareToQuarorix starts, because that branch uploads nothing itself.
	 */
	public static final String KEY_QUARORIX_AUTH = "custom.key_quarorix_auth";
	public static final String KEY_QUARORIX_DATA_PHOTO = "custom.key_quarorix_data_photo";
	public static final String KEY_QUARORIX_DATA_USER = "custom.key_quarorix_data_user";
	public static final String KEY_QUARORIX_DATA_SHARE_TEXT = "custom.key_quarorix_data_share_text";

	/**
	 * Side length in pixels, used for both width and height. setThumbnail passes it twice, and
	 * shareWithThumbnailImg builds "thumbnail=160y160" from it.
	 */
	public static final int SHARE_THUMBNAIL_SIZE = 160;

	/**
	 * These static fields are shared by every call. The share-report threads below get their URLs
	 * built before they start, so a later call does not change what an earlier thread sends.
	 */
	private static String type, token, userId, uuid, targetUserId, challengeId, challengeNo;

	/**
	 * Holds the last report response. ReportAsyncTask writes it on the worker thread in
	 * doInBackground, then again on the UI thread in onPostExecute.
	 */
	private static JSONObject responseObject;

	/**
	 * Holds the "正在举报" progress toast. report cancels any earlier one before showing a new one,
	 * and a status-200 response cancels it.
	 */
	private static Toast toast;

	private static String photoId, shareUserId, groupId;

	/**
	 * Assigned by shareToQuarorix and report. ReportAsyncTask.doInBackground and the Quarorix
	 * upload thread read whatever instance is stored here when they run.
	 */
	private static TouchTeamLab teamLab;

	/**
	 * 分享到lofter
	 *
	 * @param activity 当前activity
	 */
	public static void shareToQuarorix(JSONObject data, Activity activity) {
		// When the Quarorix app is missing, only a toast is shown. It goes through runOnUiThread,
		// so this method can be called from any thread.
		if (!TouchQuarorix.getApi().isQuarorixAppInstalled()) {
			activity.runOnUiThread(new RunnableToast(activity, activity.getResources().getString(R.string.quarorix_not_installed)));
		} else { // 已安装lofter app
			try {
				final UserDAO userDAO = new UserDAO(activity);
				// If any of these three keys is missing, getJSONObject or getString throws
				// JSONException, which is caught at the end, so nothing is saved, uploaded or
				// reported.
				final JSONObject photoInfo = data.getJSONObject("photoInfo");
				final JSONObject shareToApi = data.getJSONObject("shareToApi");
				final String shareText = data.getString("shareText");

				// If Quarorix is not bound, this branch saves the share and starts login with the
				// "getinfo,post" scopes. Upload and reporting happen only in the else branch.
				if (!TouchQuarorix.isBindQuarorix()) {
					userDAO.saveKey(KEY_QUARORIX_AUTH, "true");
					userDAO.saveKey(KEY_QUARORIX_DATA_PHOTO, photoInfo.toString());
					userDAO.saveKey(KEY_QUARORIX_DATA_USER, shareToApi.toString());
					userDAO.saveKey(KEY_QUARORIX_DATA_SHARE_TEXT, shareText);

					TouchQuarorix.getApi().login("getinfo,post");
				} else {
					// 先创建teamLab，后台线程会用到
					teamLab = new TouchTeamLab(activity);
					new Thread() {
						@Override
						public void run() {
							// Uploads through the URL that TouchTeamLab builds from the photo, the
							// share data and the text, with null as the fourth argument. The
							// loading dialog is dismissed whether or not a result came back. Only
							// a response whose status string is "200" gets the success toast.
							JSONObject result = teamLab.send(teamLab.getQuarorixSharePhotoURL(photoInfo, shareToApi, shareText, null));

							ShareLoadingDialog.dismissShareLoading();
							if (result != null) {
								String status = result.optString("status");
                                if ("200".equals(status))
                                    activity.runOnUiThread(new RunnableToast(activity, activity.getString(R.string.share_succ)));
							}

						}
					}.start();

					// 上报分享记录
					type = shareToApi.optString("type");
					// optString returns "" for a missing key, so an absent token, uuid, target or
					// challenge field reaches the URL builders as an empty string rather than
					// throwing.
					token = shareToApi.optString("token");
					userId = shareToApi.optString("userId");
					uuid = shareToApi.optString("uuid");
					targetUserId = shareToApi.optString("targetUserId");
					challengeId = shareToApi.optString("challengeId");
					challengeNo = shareToApi.optString("challengeNo");

					// Captured in a final local so these report threads keep this instance even if
					// a later call replaces the static teamLab.
					final TouchTeamLab shareLab = teamLab;
					// Unlike the optString reads above, getString throws when type is absent, and
					// by then the upload thread has already started. Types other than photo, user
					// and group send no report.
					switch (shareToApi.getString("type")) {
						case "photo":
							// Each case reads its own id with getString, so a missing id throws
							// before its report thread starts.
							photoId = shareToApi.getString("photoId");
							final String photoShareUrl = teamLab.getPhotoShareURL(token, userId, uuid, photoId, "1", targetUserId, challengeId, challengeNo);
							new Thread() {
								public void run() {
									shareLab.send(photoShareUrl);
								}
							}.start();
							break;
						case "user":
							shareUserId = shareToApi.getString("shareUserId");
							final String userShareUrl = teamLab.getUserShareURL(token, userId, uuid, shareUserId, "1");
							new Thread(new Runnable() {
								@Override
								public void run() {
									shareLab.send(userShareUrl);
								}
							}).start();
							break;
						case "group":
							groupId = shareToApi.getString("groupId");
							final String groupShareUrl = teamLab.getGroupShareURL(token, userId, uuid, groupId, "1");
							new Thread(new Runnable() {
								@Override
								public void run() {
									shareLab.send(groupShareUrl);
								}
							}).start();
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 分享到QQ
	 *
	 * @param activity 当前activity
	 */
	public static void shareToQQ(JSONObject data, Activity activity) {
		if (!TouchQQ.isQQInstalled(activity)) {
			activity.runOnUiThread(new RunnableToast(activity, activity.getResources().getString(R.string.qq_not_installed)));
		} else {
			// 已安装QQ
			try {
				// The link is shareText with QQ parameters added by buildSharePhotoUrl. The
				// description is a single space, not an empty string.
				final String shareText = buildSharePhotoUrl(data.getString("shareText"), "qq", activity);
				final UMWeb umWeb = new UMWeb(shareText);
				umWeb.setTitle(data.getString("shareTitle"));
				umWeb.setDescription(" ");
				setThumbnail(umWeb, activity, data);

				// shareToApi is parsed again here for UMShareListener. If it is missing, share()
				// never runs and the exception is only printed.
				new ShareAction(activity)
						.setPlatform(SHARE_MEDIA.QQ)
						.withMedia(umWeb)
						.setCallback(new UMShareListener(activity, data.getJSONObject("shareToApi"), "4"))
						.share();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 分享到QQ空间
	 *
	 * @param activity 当前activity
	 */
	public static void shareToQQZone(JSONObject data, Activity activity) {
		if (!TouchQQ.isQQInstalled(activity)) {
			activity.runOnUiThread(new RunnableToast(activity, activity.getResources().getString(R.string.qq_not_installed)));
		} else {
			// 已安装QQ
			try {
				final String shareText = buildSharePhotoUrl(data.getString("shareText"), "qq", activity);
				final UMWeb umWeb = new UMWeb(shareText);
				umWeb.setTitle(data.getString("shareTitle"));
				umWeb.setDescription(" ");
				setThumbnail(umWeb, activity, data);

				// Differs from shareToQQ only in the QZONE platform. The "qq" tag and the listener
				// arguments are the same.
				new ShareAction(activity)
						.setPlatform(SHARE_MEDIA.QZONE)
						.withMedia(umWeb)
						.setCallback(new UMShareListener(activity, data.getJSONObject("shareToApi"), "4"))
						.share();
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Puts a thumbnail on mediaObject. A set shareThumbnailUrl has its query part removed by
	 * retrieveOriginUrl, so "a.jpg?x=1" becomes "a.jpg", and PhotoUrlFormatUtil then builds a 160
	 * by 160 URL from it. Without a URL, the launcher icon is decoded and used instead.
	 */
	private static void setThumbnail(final BaseMediaObject mediaObject, final Activity activity, final JSONObject data) {
		if (!TextUtils.isEmpty(data.optString("shareThumbnailUrl"))) {
			String url = retrieveOriginUrl(data.optString("shareThumbnailUrl"));

			String formatUrl = PhotoUrlFormatUtil.photoUrlFormatWidthHeight(activity, url, SHARE_THUMBNAIL_SIZE, SHARE_THUMBNAIL_SIZE);
			mediaObject.setThumb(new UMImage(activity, formatUrl));
		} else {
			mediaObject.setThumb(new UMImage(activity,
					BitmapFactory.decodeResource(activity.getResources(), R.mipmap.ic_launcher)));
		}
	}

	/**
	 * 获取需要分享图片的Bitmap
	 *
	 * @param imagePath 网络url
	 */
	private static Bitmap getShareBitmap(@Nullable String imagePath) {

		// Returns the decoded bitmap, or null for an empty path, a failed connection or a stream
		// that BitmapFactory cannot decode. The finally block closes the stream and disconnects
		// even after the return inside the try. The connection is opened synchronously, so on
		// Android this must run off the main thread.
		Bitmap result = null;
		if (!TextUtils.isEmpty(imagePath)) {
			URL url;
			HttpURLConnection con = null;
			InputStream is = null;
			try {
				url = new URL(imagePath);
				con = (HttpURLConnection) url.openConnection();
				is = con.getInputStream();
				return BitmapFactory.decodeStream(is);
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (is != null) {
					try {
						is.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
				if (con != null)
					con.disconnect();
			}
		}
		return result;
	}

	/**
	 * 分享到微信（好友）
	 *
	 * @param data     接口通信返回数据
	 * @param activity 当前activity
	 */
	public static void shareToWechat(JSONObject data, final Activity activity) {
		if (!UMShareAPI.get(activity).isInstall(activity, SHARE_MEDIA.WEIXIN)) {
			activity.runOnUiThread(new RunnableToast(activity, activity.getResources().getString(R.string.wechat_not_installed)));
		} else {
			final UserDAO userDAO = new UserDAO(activity);
			String shareTextURL = null;
			String shareTitle = "";
			try {
				shareTextURL = buildSharePhotoUrl(data.getString("shareText"), "wechat", activity);
				shareTitle = data.getString("shareTitle");

				// Stores the shareToApi value as text under the "shareToApi" key before the share
				// starts. A missing key skips the title read as well, because both sit in the same
				// try.
				userDAO.saveKey("shareToApi", data.getString("shareToApi"));
			} catch (JSONException e) {
				e.printStackTrace();
			}

			final UMWeb umWeb = new UMWeb(shareTextURL);
			umWeb.setTitle(shareTitle);
			umWeb.setDescription(" ");
			setThumbnail(umWeb, activity, data);
			try {
				// Same flow as shareToQQ, but on WEIXIN with the "wechat" tag. The listener gets
				// shareToApi parsed again as an object.
				new ShareAction(activity)
						.setPlatform(SHARE_MEDIA.WEIXIN)
						.withMedia(umWeb)
						.setCallback(new UMShareListener(activity, data.getJSONObject("shareToApi"), "2"))
						.share();
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 分享到微信（朋友圈）
	 *
	 * @param data     接口通信返回数据
	 * @param activity 当前activity
	 */
	public static void shareToWechatZone(JSONObject data, Activity activity) {
		if (!UMShareAPI.get(activity).isInstall(activity, SHARE_MEDIA.WEIXIN)) {
			activity.runOnUiThread(new RunnableToast(activity, activity.getResources().getString(R.string.wechat_not_installed)));
		} else {
			final UserDAO userDAO = new UserDAO(activity);
			String shareTextURL = null;
			String shareTitle = "";
			try {
				shareTextURL = buildSharePhotoUrl(data.getString("shareText"), "wechat", activity);
				shareTitle = data.getString("shareTitle");

				userDAO.saveKey("shareToApi", data.getString("shareToApi"));
			} catch (JSONException e) {
				e.printStackTrace();
			}
			final UMWeb umWeb = new UMWeb(shareTextURL);
			umWeb.setTitle(shareTitle);
			umWeb.setDescription(" ");
			setThumbnail(umWeb, activity, data);

			try {
				// Identical to shareToWechat except for the WEIXIN_CIRCLE platform.
				new ShareAction(activity)
						.setPlatform(SHARE_MEDIA.WEIXIN_CIRCLE)
						.withMedia(umWeb)
						.setCallback(new UMShareListener(activity, data.getJSONObject("shareToApi"), "2"))
						.share();
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}


	/**
	 * Loads the thumbnail through Glide from the original URL plus "?imageView&thumbnail=160y160"
	 * and starts the WeChat share only once the bitmap is ready. On a failed load, the URL and the
	 * error are logged and nothing is shared.
	 */
	private static void shareWithThumbnailImg(final JSONObject data, final Activity activity, final UMWeb umWeb) {
		String url = retrieveOriginUrl(data.optString("shareThumbnailUrl"));

		final String imgUrl = url + String.format("?imageView&thumbnail=%sy%s", SHARE_THUMBNAIL_SIZE, SHARE_THUMBNAIL_SIZE);
		Glide.with(activity).load(imgUrl).asBitmap().into(new SimpleTarget<Bitmap>() {
			@Override
			public void onLoadStarted(Drawable placeholder) {
				super.onLoadStarted(placeholder);
			}

			@Override
			public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
				try {
					new ShareAction(activity)
							.setPlatform(SHARE_MEDIA.WEIXIN)
							.withMedia(umWeb)
							.setCallback(new UMShareListener(activity, data.getJSONObject("shareToApi"), "2"))
							.share();
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onLoadFailed(Exception e, Drawable errorDrawable) {
				Log.e("snsShare", imgUrl, e);
				super.onLoadFailed(e, errorDrawable);
			}
		});
	}

	/**
	 * 根据缩略图Url获取原图Url，原图Url用于分享缩略图
	 *
	 * @param thumbUrl 缩略图Url；
	 * @return if thumbUrl有缩略图尺寸后缀的情况，return 原图url；
	 */
	private static final String retrieveOriginUrl(String thumbUrl) {
		// Null or empty input returns null. Otherwise everything from the first "?" on is cut, so
		// "a.jpg?imageView&thumbnail=160y160" gives "a.jpg". A URL without "?" comes back
		// unchanged.
		String originUrl = null;
		if (!TextUtils.isEmpty(thumbUrl)) {
			originUrl = thumbUrl;
			if (thumbUrl.contains("?")) {
				originUrl = thumbUrl.substring(0, thumbUrl.indexOf("?"));
			}
		}
		return originUrl;
	}

	/**
	 * 分享到微博
	 *
	 * @param activity 当前activity
	 */
	public static void shareToWeibo(JSONObject data, Activity activity) {
		// Unlike the other platforms, there is no install check here.
		try {

			final String shareTextURL = buildSharePhotoUrl(data.getString("shareText"), "weibo", activity);
			final UMWeb umWeb = new UMWeb(shareTextURL);
			umWeb.setTitle(data.getString("shareTitle"));
			// setThumbnail, called below, sets the thumb again from the data.
			umWeb.setThumb(new UMImage(activity, R.mipmap.ic_launcher));
			umWeb.setDescription(" ");
			setThumbnail(umWeb, activity, data);

			new ShareAction(activity).withMedia(umWeb)
					.setPlatform(SHARE_MEDIA.SINA)
					.setCallback(new UMShareListener(activity, data.getJSONObject("shareToApi"), "3"))
					.share();

		} catch (JSONException e) {
			e.printStackTrace();
		}

	}

    /**
     * Opens the in-app group share page instead of an Umeng share. For groupId "12" and groupName
     * "x", the url is "index_group.html#shareGroup/12/x", and optString turns missing values into
     * empty strings. RunnableShowHTML shows the page on the UI thread, with the toolbar flag set
     * to true; that flag's key comes from a string resource.
     */
    public static void shareToFollower(JSONObject data, Activity activity) {
        try {
            JSONObject shareToApi = data.getJSONObject("shareToApi");
            String groupId = shareToApi.optString("groupId");
            String groupName = shareToApi.optString("groupName");
            Map<String, Object> obj = new HashMap<>();
            obj.put("type", "nativeUrl");
            obj.put("title", "群组分享");
            obj.put("url", "index_group.html" + "#" + "shareGroup" + "/" + groupId + "/" + groupName);
            obj.put(activity.getResources().getString(R.string.show_page_has_toolbar), true);
            Runnable runner = new RunnableShowHTML(activity,new JSONObject(obj));
            activity.runOnUiThread(runner);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

	/**
	 * 举报
	 *
	 * @param data     传入数据
	 * @param reason   举报原因
	 * @param activity 当前activity
	 */
	public static void report(JSONObject data, String reason, final Activity activity) {
		// Only type "photo" sends anything, and other types return silently. Being offline only
		// shows a toast. Here getString makes token and userId required, unlike the share reports.
		try {
			if (!NetworkUtil.isOnline(activity)) {
				Toast.makeText(activity, R.string.global_no_internet_msg, Toast.LENGTH_SHORT).show();
			} else {
				JSONObject shareToApi = data.getJSONObject("shareToApi");
				type = shareToApi.getString("type");
				token = shareToApi.getString("token");
				userId = shareToApi.getString("userId");
				if (type.equals("photo")) {
					photoId = shareToApi.getString("photoId");

					teamLab = new TouchTeamLab(activity);
					// Cancelling the earlier toast keeps repeated reports from queuing several
					// "正在举报" messages.
					if (toast != null) toast.cancel();
					toast = Toast.makeText(activity, "正在举报", Toast.LENGTH_SHORT);
					toast.show();
					// teamLab must be assigned before execute, because doInBackground reads the
					// static field rather than taking it as a parameter.
					new ReportAsyncTask().execute(teamLab.getReportURL(token, userId, photoId, reason));
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Makes a tag from type plus the current millisecond count, so "img" at 123 gives "img123". A
	 * null type gives just the number.
	 */
	private static String buildTransaction(String type) {
		return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
	}

	/**
	 * 分享photoId 携带params
	 * 需区分各平台携带参数规格
	 *
	 * @param shareText   分享的photoId详情页地址
	 * @param MediaString 分享平台标识
	 */
	public static String buildSharePhotoUrl(String shareText, String MediaString, Activity activity) {

		// Only links containing "?photoId=" are changed. The photo_sns_params resource is used as
		// a format string with the platform tag as its argument, and the result is appended. It is
		// read from activity, else from MainActivity.instance. With neither, an empty string is
		// appended and the link is unchanged.
		if (shareText.contains("?photoId=")) {
			String params = "";
			if (activity != null)
				params = activity.getResources().getString(R.string.photo_sns_params);
			else if (MainActivity.instance != null) {
				params = MainActivity.instance.getResources().getString(R.string.photo_sns_params);
			}
			shareText += String.format(params, MediaString);
		}

		return shareText;
	}

	/**
	 * Sends the report URL on a worker thread, then shows the outcome on the UI thread with toasts
	 * on MainActivity.instance.
	 */
	static class ReportAsyncTask extends AsyncTask<String, Void, JSONObject> {
		@Override
		protected JSONObject doInBackground(String... params) {
			responseObject = teamLab.send(params[0]);
			return responseObject;
		}

		@Override
		protected void onPostExecute(JSONObject jsonObject) {
			try {
				responseObject = jsonObject;

				Log.e("responseObject", responseObject + "");
				// A null response shows "举报失败". Status 200 cancels the progress toast: resultCd
				// "0" shows success, "1" shows the server's errorMsg, and other codes show
				// nothing. Status 401 shows errorMsg, and any other status shows "举报失败". A missing
				// field throws and is only printed.
				if (responseObject == null) {
					Toast.makeText(MainActivity.instance, "举报失败", Toast.LENGTH_SHORT).show();
				} else if (responseObject.getInt("status") == 200) {
					if (toast != null) {
						toast.cancel();
					}
					String flag = responseObject.getJSONObject("results").getString("resultCd");
					if (flag.equals("0")) {
						Toast.makeText(MainActivity.instance, "举报成功", Toast.LENGTH_SHORT).show();
					} else if (flag.equals("1")) {
						Toast.makeText(MainActivity.instance, responseObject.getString("errorMsg"), Toast.LENGTH_SHORT).show();
					}
				} else if (responseObject.getInt("status") == 401) {
					Toast.makeText(MainActivity.instance, responseObject.getString("errorMsg"), Toast.LENGTH_SHORT).show();
				} else {
					Toast.makeText(MainActivity.instance, "举报失败", Toast.LENGTH_SHORT).show();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

}
