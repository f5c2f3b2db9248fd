/*
 * Hosts a full-screen web page that creates a photo entry for the challenge stored in UserDAO.
 * onCreate reads the challenge id, name, registration suffix and stored picture URL, and builds
 * one page address into messageUrl. It then registers a network-error receiver and a local close
 * receiver. onXWalkReady configures the WVJBWebView, sends every "darwin" bridge message to a
 * DefaultHandler created on first use, and loads the address once. The Back key is passed to the
 * page through backCallback instead of closing the activity, and closeActivity lets other code
 * finish it by local broadcast.
 */
package cn.com.fenrovex.darwin;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;

import butterknife.ButterKnife;
import butterknife.InjectView;

import cn.com.fenrovex.darwin.activity.IWJSActivity;
import cn.com.fenrovex.darwin.database.UserDAO;
import cn.com.fenrovex.darwin.helper.ActivityGroupHelper;
import cn.com.fenrovex.darwin.model.ISidebar;
import cn.com.fenrovex.darwin.scene.IScene;
import cn.com.fenrovex.darwin.utils.AppUtils;
import cn.com.fenrovex.darwin.utils.PhotoUrlFormatUtil;
import cn.com.fenrovex.darwin.wbjs.DefaultHandler;
import cn.com.fenrovex.darwin.withoutnetwork.WithoutNetWorkReciever;

import com.baidu.crabsdk.CrabSDK;
import com.baidu.mobstat.StatService;
import com.tencent.smtt.export.external.interfaces.JsResult;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebSettings;
import com.tencent.smtt.sdk.WebView;

import wendu.webviewjavascriptbridge.WVJBWebView;

/**
 * 挑战发布页面
 */
public class ChallengReleaseActivity extends Activity implements IWJSActivity, IScene {
	
	/**
	 * Read from UserDAO in onCreate; challengeName and storage_picture_url have '/' replaced by
	 * '~' before they are placed in the page address.
	 */
	private String challengeId;
	private String challengeName;
	private String isRegister;
	private String storage_picture_url;
	
	private UserDAO dao;
	
	/**
	 * Holds the response callback of the most recent "darwin" bridge message; every new message
	 * overwrites it.
	 */
	WVJBWebView.WVJBResponseCallback<String> orgCallBack;
	/**
	 * Created on the first "darwin" message and reused for all later ones.
	 */
	private DefaultHandler defaultHandler;
	@InjectView(R.id.main_view)
	FrameLayout main_layout;
	@InjectView(R.id.login_web_view)
	public WVJBWebView web_view;
	
	private WithoutNetWorkReciever netWorkReciever ;
	private int currentApiVersion=0;
	//用于全屏显示 
	final int  flags=View.SYSTEM_UI_FLAG_LAYOUT_STABLE
            | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
            | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
            | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
	
	/**
	 * Address built in onCreate; onXWalkReady loads it once and then resets it to null.
	 */
	private String messageUrl = null;

	/**
	 * Cloud storage location taken from the launching Intent, used only when no stored picture URL
	 * exists.
	 */
	private String bucket_name;
	private String object_name;
	private String end_point;

	@Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // The group number is read before nextGroup is called, so closeGroup receives the value
        // one below the group that was current on entry.
        ActivityGroupHelper.closeGroup(this, ActivityGroupHelper.GroupGenerate.instance.currentGroup() - 1);
        ActivityGroupHelper.GroupGenerate.instance.nextGroup();
        //隐藏标题栏信息
        setScreenOption();
        // setContentView must come before ButterKnife.inject, and both must come before
        // onXWalkReady, which uses web_view.
        setContentView(R.layout.activity_challeng_release);
        //绑定注释activity
        ButterKnife.inject(this);
        //初始化数据库
        dao=new UserDAO(this);
        //得到挑战信息
        challengeId=dao.readKey("challengeId");
        challengeName=dao.readKey("challengeName");
        isRegister=dao.readKey("isRegister");
        storage_picture_url=dao.readKey("storage_picture_url");
        // getActivity returns this activity, so this tags its own launching Intent with the
        // screen's name.
        this.getActivity().getIntent().putExtra("flag","ChallengReleaseActivity");
        if(challengeName !=null){
        	// Slashes would split the hash route into extra segments, so they become '~'; for
        	// example "A/B" is sent as "A~B".
        	challengeName = challengeName.replaceAll("/", "~");
        }
        // A stored picture URL takes precedence; the Intent's bucket and object names are used
        // only when it is null or empty.
        if(!TextUtils.isEmpty(storage_picture_url)){
        	storage_picture_url=storage_picture_url.replaceAll("/", "~");
        	if(storage_picture_url.contains("?")){
        		storage_picture_url=storage_picture_url.substring(0, storage_picture_url.indexOf("?"));
        	}
        	// Example: stored URL "p/q.jpg?s=1", id 7 and name "A/B" give the url_head value +
        	// "index_mypage.html#photo-info/createUrl/p~q.jpg/7/A~B", with the query string
        	// dropped.
        	messageUrl=dao.readKey(getString(R.string.url_head))+"index_mypage.html#photo-info/createUrl/"+storage_picture_url+"/"+challengeId+"/"+challengeName;
        }else{
			/*添加云端上传*/
			bucket_name = getIntent().getStringExtra("bucket_name");
			object_name = getIntent().getStringExtra("object_name");

			// The Ali form, also used for any bucket whose name contains "dayin", encodes slashes
			// as %2F and joins bucket, end point and object with ':'. For example, bucket "b", end
			// point "e" and object "p/q.jpg" give "b:e:p%2Fq.jpg".
			if(PhotoUrlFormatUtil.isAli(this) || bucket_name.contains("dayin")){
				end_point = getIntent().getStringExtra("end_point");
				object_name = object_name.replaceAll("/", "%2F");
				messageUrl = dao.readKey(getString(R.string.url_head))+"index_mypage.html#photo-info/create/"+bucket_name+":"+end_point+":"+object_name+"/"+challengeId+"/"+challengeName;
			}else{
				object_name = object_name.replaceAll("/", "~");
				// The other form turns slashes into '~' and then drops the first four characters,
				// so object_name needs at least four characters. For example, "abc/d.jpg" becomes
				// "abc~d.jpg", then "d.jpg", and is sent as bucket + "-d.jpg".
				object_name = object_name.substring(4, object_name.length());
				messageUrl = dao.readKey(getString(R.string.url_head))+"index_mypage.html#photo-info/create/"+bucket_name+"-"+object_name+ "/" + challengeId + "/" + challengeName;
			}
		}
        // A non-empty isRegister value is appended as-is right after the challenge name, with no
        // separator.
        if(isRegister !=null && isRegister.length()>0)
        {
        	messageUrl=messageUrl+isRegister;
        }

        // Only registers the network-error receiver, which onDestroy removes again.
        initEverything();
        AppUtils.adjustUnImmersiveHeight(web_view);

		// Paired with the unregister at the start of onDestroy; closeActivity sends this action.
		LocalBroadcastManager.getInstance(this).registerReceiver(closeReceiver, new IntentFilter(ACTION_CLOSE));

        // Must run after messageUrl is complete, because it loads that address immediately.
        onXWalkReady();
	}

	/**
	 * On KitKat and later, keeps the layout stable and immersive-sticky. On Lollipop and later, it
	 * also lets the window draw the system bar backgrounds instead of translucent bars.
	 */
	protected void setScreenOption()
    {
        //实现全屏显示
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
        {
            getWindow().getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                            | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);

            View decorView = getWindow().getDecorView();
            // Re-applies the same flags whenever a change reports SYSTEM_UI_FLAG_FULLSCREEN clear;
            // calling setScreenOption again replaces this listener rather than adding a second
            // one.
            decorView.setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener()
            {
                @Override
                public void onSystemUiVisibilityChange(int visibility)
                {
                    if ((visibility & View.SYSTEM_UI_FLAG_FULLSCREEN) == 0)
                    {
                        decorView.setSystemUiVisibility(
                                View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                                        | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
                    }
                }
            });
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
        {
            // Clear translucent status and navigation bars
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS |
                    WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);

            // Let the window draw the system bar backgrounds
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        }
    }

	@Override
	@SuppressLint("NewApi")
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		// Reapplies the screen options each time the window regains focus, on KitKat and later
		// only.
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
		{
			if (hasFocus) setScreenOption();
		}

	}
	
private void initEverything(){
		
		registerErrorReciever();
	}
/**
 * Registered on the activity for the "withoutnetwork" action; the instance is kept in a field so
 * onDestroy can unregister the same object.
 */
private void registerErrorReciever() {
		netWorkReciever	= new WithoutNetWorkReciever();
	    IntentFilter  networkIntent=new IntentFilter();
	    networkIntent.addAction("withoutnetwork");
        registerReceiver(netWorkReciever, networkIntent);
	}
private void unregisterErrorReciever() {
	unregisterReceiver(netWorkReciever);
}
/**
 * Works like setScreenOption but applies flags, which add the hide-navigation and fullscreen
 * layout bits.
 */
private void setBar(){
	currentApiVersion = android.os.Build.VERSION.SDK_INT;
	if(currentApiVersion >= Build.VERSION_CODES.KITKAT)
	{
		getWindow().getDecorView().setSystemUiVisibility(flags);
		View decorView = getWindow().getDecorView();
		decorView.setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
			@Override
			public void onSystemUiVisibilityChange(int visibility) {
				 if((visibility & View.SYSTEM_UI_FLAG_FULLSCREEN) == 0) {
				        decorView.setSystemUiVisibility(flags); 
				 }
			}
		});
	 }
}
protected void onXWalkReady()
{
    WebSettings webSettings = web_view.getSettings();
    webSettings.setDomStorageEnabled(true);
    webSettings.setAppCacheEnabled(true);
    // File URLs may not read other file URLs or other origins, while file access itself stays
    // allowed.
    webSettings.setAllowFileAccessFromFileURLs(false);
    webSettings.setAllowFileAccess(true);
    webSettings.setAllowUniversalAccessFromFileURLs(false);
    webSettings.setSaveFormData(false);
    webSettings.setSavePassword(false);
    webSettings.setDatabaseEnabled(true);
    webSettings.setJavaScriptEnabled(true);

    //调试版本允许远程调试
    WVJBWebView.setWebContentsDebuggingEnabled((getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0);
    web_view.setWebChromeClient(new WebChromeClient() {
        @Override
        public boolean onJsAlert(WebView webView, String url, String message, JsResult jsResult) {
            return super.onJsAlert(webView, url, message, jsResult);
        }
    });

    //平台接口注册
    web_view.registerHandler("darwin", new WVJBWebView.WVJBHandler<String, String>() {
        @Override
        public void handler(String data, WVJBWebView.WVJBResponseCallback<String> callback) {
            // The handler is built on the first message and reused; each message's callback is
            // saved in orgCallBack before dispatch.
            if(defaultHandler == null)
                defaultHandler = new DefaultHandler();
            orgCallBack = callback;
            defaultHandler.handler(ChallengReleaseActivity.this, data, callback);
        }
    });

    // Loads the page only once; because messageUrl is cleared, a repeated call registers the
    // handler again but does not reload.
    if(messageUrl != null)
    {
        web_view.loadUrl(messageUrl);
        messageUrl = null;
    }
}

@Override
public boolean onKeyDown(int keyCode, KeyEvent event)
{
    // The first press of Back is always consumed and returns true, so Back never finishes this
    // activity; closing is left to the page or to closeActivity.
    if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0)
    {
        try
        {
            // The value stored under key_allowBack is passed to the page's backCallback. If no
            // value is stored, nothing is sent, and any exception, such as a missing callback, is
            // only logged.
            String allowBackStr=dao.readKey("key_allowBack");
            if(allowBackStr!=null)
            {
                web_view.backCallback.onResult(allowBackStr);
            }
        } catch (Exception e){
            Log.e("TAG", "", e);
        }
        return true;
    }
    else
    {
        // Other keys and repeated Back events get the default handling.
        return super.onKeyDown(keyCode, event);
    }
}

    @Override
	public Activity getActivity() {
		return this;
	}

    @Override
    public WVJBWebView getWebview()
    {
        return web_view;
    }

    /**
     * This screen has no menu, so the menu callbacks required by the interfaces do nothing.
     */
    @Override
    public void showMenu() {

    }

    @Override
    public void closeMenu() {

    }

    @Override
    public void onMenuSelected() {

    }

	@Override
	public void showBottomMenu(boolean show) {
		
	}

	@Override
	public boolean isOnTop(Class<?> classType) {
		// Reports being on top only when asked about WVJBWebView itself; any other class gives
		// false.
		return classType == WVJBWebView.class;
	}

	private static final String ACTION_CLOSE = "cn.com.fenrovex.darwin.ChallengReleaseActivity.ACTION_CLOSE";

	/**
	 * Lets code in the same process close this screen without a reference to it. The local
	 * broadcast reaches closeReceiver, which calls finish, and nothing happens when no instance is
	 * registered.
	 */
	public static void closeActivity(Context context) {
		LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent(ACTION_CLOSE));
	}

	@Override
	public ISidebar getSidebar() {
		// Callers must accept null, since this screen has no sidebar.
		return null;
	}

	@Override
	public void exit() {

	}

	private BroadcastReceiver closeReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			finish();
		}
	};

	@Override
	protected void onDestroy()
	{
		// Undoes both registrations made in onCreate, removing the local receiver before
		// super.onDestroy.
		LocalBroadcastManager.getInstance(this).unregisterReceiver(closeReceiver);
		super.onDestroy();
		unregisterErrorReciever();
	}

	@Override
	protected void onPause() {
		// CrabSDK and StatService are paused and resumed together, and the same page label is used
		// for start and end so that the two pair up.
		CrabSDK.onPause(this);
		super.onPause();
		StatService.onPageEnd(this, "挑战发布页面");
	}

	@Override
	protected void onResume() {
		super.onResume();
		CrabSDK.onResume(this);
		StatService.onPageStart(this, "挑战发布页面");
	}
}
