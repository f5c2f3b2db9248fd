package cn.com.fenrovex.darwin.model;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.os.Handler;
import android.provider.ContactsContract;
import android.text.TextUtils;
import android.util.Log;

import cn.com.fenrovex.darwin.MainActivity;
import cn.com.fenrovex.darwin.R;
import cn.com.fenrovex.darwin.database.UserDAO;
import cn.com.fenrovex.darwin.jsbridge.AppDownloadTask;
import cn.com.fenrovex.darwin.jsbridge.NativeApp;
import cn.com.fenrovex.darwin.jsbridge.runnable.RunnableAlert;
import cn.com.fenrovex.darwin.jsbridge.runnable.RunnableBindPush;
import cn.com.fenrovex.darwin.jsbridge.runnable.RunnableLoading;
import cn.com.fenrovex.darwin.jsbridge.runnable.RunnableMoveWeb;
import cn.com.fenrovex.darwin.jsbridge.runnable.RunnableSNSShare;
import cn.com.fenrovex.darwin.jsbridge.runnable.RunnableSaveToDarwinImage;
import cn.com.fenrovex.darwin.jsbridge.runnable.RunnableShowGalleryStorageList;
import cn.com.fenrovex.darwin.jsbridge.runnable.RunnableShowHTML;
import cn.com.fenrovex.darwin.jsbridge.runnable.RunnableShowPage;
import cn.com.fenrovex.darwin.jsbridge.runnable.RunnableToast;
import cn.com.fenrovex.darwin.jsbridge.runnable.sendteamlab.RunnableSendToTeamlab;
import cn.com.fenrovex.darwin.jsbridge.runnable.title.RunnableShowSideBar;
import cn.com.fenrovex.darwin.sns.quarorix.TouchQuarorix;
import cn.com.fenrovex.darwin.sns.qq.TouchQQ;
import cn.com.fenrovex.darwin.sns.teamlab.TouchTeamLab;
import cn.com.fenrovex.darwin.sns.umeng.TouchUmeng;
import cn.com.fenrovex.darwin.sns.umeng.UMQQAuthListener;
import cn.com.fenrovex.darwin.sns.umeng.UMSinaAuthListener;
import cn.com.fenrovex.darwin.sns.wechat.TouchWeChat;
import cn.com.fenrovex.darwin.statistics.H5StatisticsUtil;
import cn.pedant.SweetAlert.SweetAlertDialog;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.tauth.Tencent;
import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.bean.SHARE_MEDIA;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Message {

    private static final String TAG = Message.class.getSimpleName();

    public String id;
    public String msg;
    String packageName = null;
    private MainActivity activity;
    private NativeApp nativeApp;
    private JSONObject request;
    private IWXAPI wechat;
    private Tencent qq;
    private int instanceId;
    JSONArray array;
    private JSONObject callback;
    private final String PARAMS= "params";
    Handler handler;
    String market;
    JSONArray marketsArray;
    private boolean phonebookCallback = true;

    public Message (MainActivity activity) {
        this.activity = activity;
    }

    public Message(MainActivity activity, String requestJSON, NativeApp nativeApp, int instanceId) {
        this.activity = activity;
        System.out.println("!!! nativeApp.send requestJSON "+requestJSON);
        System.out.println("!!! postmessage test " + instanceId);
        try {
            request = new JSONObject(requestJSON);
            callback = new JSONObject();
            callback.put("native_id",request.getString("native_id"));
            this.nativeApp = nativeApp;
            this.instanceId = instanceId;
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    /**
     * Dispatches the message sent by the web page to its handler.
     *
     * @return true if the callback has been filled synchronously
     */
    public boolean commitMessage() {
        boolean sync = false;
        Runnable runner = null;
        try {

            Log.d(TAG, "!!! nativeApp.send " + request.getString("msg"));
            Log.d(TAG, "!!! nativeApp.send " + request.getString(PARAMS));
            Log.d(TAG, "!!! nativeApp.send");

            switch (request.getString("msg")) {
                case "backToMain":
                    activity.sendBroadcast(new Intent
                            ("cn.com.fenrovex.darwin.ShowPageActivity.receiver.close"));
                    break;
                case "setStatistic":
                    H5StatisticsUtil.addStatistic(activity, new JSONObject(request.getString(PARAMS))
                            .getString("name"));
                    break;
                case "showSideBar":
                    runner = new RunnableShowSideBar();
                    break;
                case "socialLogin":
                    socialLogin(request.getString(PARAMS));
                    break;
                case "makeToast":
                    runner = new RunnableToast(activity, new JSONObject(request.getString(PARAMS)));
                    break;
                case "makeAlert":
                    runner = new RunnableAlert(activity, new JSONObject(request.getString(PARAMS)));
                    break;
                case "snsShare":
                    runner = new RunnableSNSShare(activity, new JSONObject(request.getString(PARAMS)));
                    break;
                case "showGalleryStorageList":
                    runner = new RunnableShowGalleryStorageList(activity, new JSONObject(request.getString(PARAMS)));
                    break;
                case "getUser":
                    getUser();
                    sync = true;
                    break;
                case "setUser":
                    Log.e("setuser", "setUser");
                    setUser(new JSONObject(request.getString(PARAMS)));
                    break;
                case "setCollection":
                    setCollection(request.getString(PARAMS));
                    break;
                case "showPage":
                    runner = new RunnableShowPage(activity, new JSONObject(request.getString(PARAMS)));
                    break;
                case "getPhonebook":
                    getPhonebook(new JSONObject(request.getString(PARAMS)));
                    break;
                case "setKey":
                    setKey(new JSONObject(request.getString(PARAMS)));
                    break;
                case "getKey":
                    getKey(new JSONObject(request.getString(PARAMS)));
                    break;
                case "setLoading":
                    runner = new RunnableLoading(activity, new JSONObject(request.getString(PARAMS)));
                    break;
                case "clear":
                    dataClear();
                    break;
                case "showHTML":
                    runner = new RunnableShowHTML(activity, new JSONObject(request.getString(PARAMS)));
                    break;
                case "moveWeb":
                    runner = new RunnableMoveWeb(activity, new JSONObject(request.getString(PARAMS)));
                    break;
                case "bindPush":
                    runner = new RunnableBindPush(activity, new JSONObject(request.getString(PARAMS)));
                    break;
                case "readConfigKey":
                    readConfigKey(new JSONObject(request.getString(PARAMS)));
                    break;
                case "getQuarorixFollower":
                    getQuarorixFollower();
                    break;
                case "downloadApp":
                    downloadApp(new JSONObject(request.getString(PARAMS)));
                    break;
                case "saveToDarwinImage":
                    saveToDarwinImage(new JSONObject(request.getString(PARAMS)));
                    break;
                case "isSnsInstall" :
                    checkApp();
                    nativePostMessage();
                    break;
                case "listenToBack" :
                    setCallbackListener(request);
                    break;
            }
            if (runner != null) {
                activity.runOnUiThread(runner);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return sync;
    }

    private void setCallbackListener(JSONObject request) throws JSONException {

        UserDAO dao = new UserDAO(activity);
        if(request.getJSONObject(PARAMS).getBoolean("back")){
            callback.put("instanceId",instanceId);
            dao.saveKey("key_allowBack",callback.toString());
        }else{
            dao.saveKey("key_allowBack",null);
        }
    }

    private void checkApp() {
        try {
            callback.put("wechat", TouchWeChat.getApi().isWXAppInstalled());
            callback.put("qq", TouchQQ.isQQInstalled(activity));
            callback.put("weibo" , true);
            callback.put("quarorix", TouchQuarorix.getApi().isQuarorixAppInstalled());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void downloadApp(JSONObject params) throws JSONException {

        final String url = params.getString("url");

        if(!TextUtils.isEmpty(url)){
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    new AppDownloadTask(activity).execute(url);
                }
            });
        }
    }

    public String callback(){
        Log.i(TAG,"==========->callback:"+callback);
        return this.callback.toString();
    }

    private void getUser() {

        UserDAO dao = new UserDAO(activity);
        try {

            System.out.println("!!! userParams getUser " + dao.readKey(("user")));
            callback.put("isString", 1);
            callback.put("value", dao.readKey("user"));

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void setUser( final JSONObject userParams ) {
        final UserDAO dao = new UserDAO(activity);
        System.out.println("!!!! userParams" + userParams.toString());
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {

                try {
                    String stageId = "stageId";
                    dao.saveKey("userParams", userParams.toString());
                    String photoUrl = userParams.optString("photoUrl");
                    Log.e("photoUrl", photoUrl);
                    SideBar.user_item.setName(userParams.getString("nickName"));
                    MobclickAgent.onProfileSignIn(userParams.getString("userId"));
                    if (isOnline()) {
                        if (!TextUtils.isEmpty(photoUrl) && !photoUrl.equals("null") && !photoUrl.equals("")) {
                            DisplayImageOptions defaultOptions = new DisplayImageOptions.Builder()
                                    .bitmapConfig(Bitmap.Config.ARGB_8888)
                                    .cacheOnDisk(true)
                                    .cacheInMemory()
                                    .considerExifParams(true)
                                    .showImageForEmptyUri(R.drawable.anonymous)
                                    .showImageOnLoading(R.drawable.anonymous)
                                    .showImageOnFail(R.drawable.anonymous)
                                    .imageScaleType(ImageScaleType.EXACTLY)
                                    .build();
                            ImageLoader.getInstance().displayImage(photoUrl,
                                    SideBar.user_item.getImage(), defaultOptions);
                        } else {
                            SideBar.user_item.getImage().setImageResource(R.drawable.anonymous);
                        }
                    } else {
                        activity.runOnUiThread(new RunnableToast(activity, "请检查网络连接"));
                    }
                    if (userParams.has(stageId))
                        SideBar.user_item.setLevel(userParams.getInt(stageId));

                    System.out.println("teamjson userParams " + userParams.toString());
                    dao.saveKey(activity.getString(R.string.user), userParams.toString());

                } catch (JSONException e) {
                    e.printStackTrace();
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        });
    }

    private String getCollection(String params) {
        final String REQUEST = "collectionName";
        UserDAO dao = new UserDAO(activity);
        String result = "";
        try {

            JSONObject jsonParams = new JSONObject(params);

            result = dao.readKey(jsonParams.getString(REQUEST));

        } catch (JSONException e) {
            e.printStackTrace();
        }
        result = ",\"params\" :" + result;
        return result;
    }

    private void setCollection (String params) {
        final String REQUEST = "collectionName";
        final String COLLECTION = "collection";
        UserDAO dao = new UserDAO(activity);
        try {

            JSONObject jsonParams = new JSONObject(params);
            dao.saveKey(jsonParams.getString(REQUEST), jsonParams.getString(COLLECTION));

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void socialLogin(String params) {

        final String VENDOR = "vendor";
        final String STATUS = "status";
        JSONObject jsonParams = null;
        String vendor = null;

        try {
            jsonParams = new JSONObject(params);
            vendor = jsonParams.getString(VENDOR);
            vendor = vendor.toLowerCase();

            UserDAO dao = new UserDAO(activity);
            dao.saveKey(activity.getString(R.string.social_login_status), jsonParams.getString(STATUS));

            switch (vendor) {

                case "wechat" :
                    wechatLogin();
                    break;
                case "qq" :
                    qqLogin();
                    break;
                case "weibo" :
                    weiboLogin();
                    break;
                case "quarorix" :
                    quarorixLogin();
                    break;
                default :
                    callback.put("error", "no such login" );
                    break;
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void wechatLogin() {

        JSONObject result = new JSONObject();
        wechat = TouchWeChat.getApi();
        try {
            if (!wechat.isWXAppInstalled()) {

                callback.put("error", activity.getResources().getString(R.string.wechat_not_installed));
                nativeApp.postMessage(instanceId, callback.toString());
                activity.runOnUiThread(new RunnableToast(activity, activity.getResources().getString(R.string.wechat_not_installed)));

            } else if (!wechat.isWXAppSupportAPI()) {
                callback.put("error", activity.getResources().getString(R.string.wechat_not_support));
                nativeApp.postMessage(instanceId, callback.toString());
                activity.runOnUiThread(new RunnableToast(activity, activity.getResources().getString(R.string.wechat_not_support)));

            } else {

                TouchWeChat touch = new TouchWeChat(activity);
                SendAuth.Req req = touch.sendAuth();
                TouchWeChat.getApi().sendReq(req);

            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void qqLogin () {
        System.out.println("!!! qq login");
        if (!TouchQQ.isQQInstalled(activity)) {

            try {
                callback.put("error",activity.getResources().getString(R.string.qq_not_installed));
                nativeApp.postMessage(instanceId, callback.toString());
                activity.runOnUiThread(new RunnableToast(activity, activity.getResources().getString(R.string.qq_not_installed)));

            } catch (JSONException e) {
                e.printStackTrace();
            }

        } else {
            TouchUmeng.umeng_login.doOauthVerify(activity, SHARE_MEDIA.QQ, new UMQQAuthListener(activity));
        }
    }

    private void weiboLogin() {
        try {
            activity.runOnUiThread(new Runnable() {
                public void run() {
                    TouchUmeng.umeng_login.doOauthVerify(activity, SHARE_MEDIA.SINA, new UMSinaAuthListener(activity));
                }
            });
        } catch(Exception e) {
            e.printStackTrace();
            activity.runOnUiThread(new RunnableToast(activity, e.getMessage()));
            Log.e("umeng sina login error ", e.getMessage());
            System.out.println("1");
        }
    }

    private String quarorixLogin () {

        String result = "";

        if (!TouchQuarorix.getApi().isQuarorixAppInstalled()) {
            try {
                callback.put("error", activity.getResources().getString(R.string.quarorix_not_installed));
                nativeApp.postMessage(instanceId, callback.toString());
                activity.runOnUiThread(new RunnableToast(activity, activity.getResources().getString(R.string.quarorix_not_installed)));

            } catch (JSONException e) {
                e.printStackTrace();
            }

        } else {
            TouchQuarorix.getApi().login("getinfo,post");
        }
        return result;
    }

    private void getPhonebook(JSONObject params) {

        array = new JSONArray();
        System.out.println("!!!!! hello phonebook");
        try {
            if (params.getString("allow").equals("unknown")) {
                SweetAlertDialog.OnSweetClickListener okListener = new SweetAlertDialog.OnSweetClickListener(){
                    @Override
                    public void onClick(SweetAlertDialog sweetAlertDialog) {
                        try {
                            callback.put("isString", "true");
                            callback.put("value", array);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        nativeApp.postMessage(instanceId, callback.toString());
                        sweetAlertDialog.dismiss();
                    }
                };

                SweetAlertDialog.OnSweetClickListener cancelListener = new SweetAlertDialog.OnSweetClickListener(){
                    @Override
                    public void onClick(SweetAlertDialog sweetAlertDialog) {
                        try {
                            callback.put("error", "user_cancel");
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        nativeApp.postMessage(instanceId, callback.toString());
                        sweetAlertDialog.dismiss();
                    }
                };

                activity.runOnUiThread(new RunnableAlert(activity, "是否允许大影家访问通讯录？",
                        "确认权限", okListener, cancelListener, "允许", "取消"));
                makePhoneBookArray();
            } else {
                try {
                    makePhoneBookArray();
                    callback.put("isString", "true");
                    callback.put("value", array);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                nativeApp.postMessage(instanceId, callback.toString());

            }
        } catch (JSONException e) {
            e.printStackTrace();
        }


    }

    private void makePhoneBookArray () {
        Cursor phones = null;
        Cursor email = null;
        try {
            if (phonebookCallback == true) {
                phones = activity.getContentResolver().query(ContactsContract.Contacts.CONTENT_URI, null, null, null, null);

                while (phones.moveToNext()) {
                    //建立查询是哪个联系人的cursor
                    String phoneId = phones.getString(phones.getColumnIndex(ContactsContract.Contacts._ID));
                    email = activity.getContentResolver().query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                            null, ContactsContract.CommonDataKinds.Phone.CONTACT_ID + "=" + phoneId, null, null);
                    while (email.moveToNext()) {

                        //获取电话号码
                        String phoneNumber = email.getString(email.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
                        phoneNumber = phoneNumber.replaceAll(" ", "");
                        phoneNumber = phoneNumber.replaceAll("\\+86", "");
                        //将电话号码添加入array
                        array.put(phoneNumber);
                    }

                }

            }
        }
        catch(Exception e) {
            e.printStackTrace();
        }
        finally {
            if(phones != null && email != null) {
                //关闭cursor
                email.close();
                phones.close();
            }
        }
    }

    private void getQuarorixFollower () {

        URLDataPackage data = new URLDataPackage();
        UserDAO dao = new UserDAO(activity);
        TouchTeamLab teamLab = new TouchTeamLab(activity);

        String url = teamLab.getSNSTokenURL(dao.readKey("token"), dao.readKey("userId"), "1");
        Thread visit = new Thread(new RunnableSendToTeamlab(activity, url, data));
        visit.start();
        try {
            visit.join();
        } catch (InterruptedException e1) {
            e1.printStackTrace();
        }

        JSONObject tokenInfo = data.getJson();
        try {
            JSONObject errorJSON;
            JSONArray follow;
            JSONObject followJSON;
            System.out.println("!!! token info " + tokenInfo.toString());
            if (tokenInfo.has("errorMsg")) {
                errorJSON = new JSONObject();
                errorJSON.put("error", tokenInfo.getString("errorMsg"));
                callBackPut(errorJSON);
            } else {
                URLDataPackage dataPackage = TouchQuarorix.getFollowPackage(tokenInfo.getJSONObject("results").getJSONObject("snsInfo").getString("snsAccessToken"));
                follow = dataPackage.getJson().getJSONObject("results").getJSONObject("data").getJSONArray("follows");
                followJSON = new JSONObject();
                followJSON.put("value", follow);
                followJSON.put("isString", "1");
                callBackPut(followJSON);
            }
            nativePostMessage();
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }


    private void requestEvaluation() {


    }

    private void readConfigKey(JSONObject key) {

        UserDAO dao = new UserDAO(activity);

        try {
            callback.put("isString", "1");
            callback.put("value", dao.readKey(key.getString("key")));
            nativePostMessage();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void getKey(JSONObject key) {

        UserDAO dao = new UserDAO(activity);

        try {
            System.out.println("native app send readkey "+key.getString("key"));
            System.out.println("native app send readkey value "+dao.readKey("version"));
            callback.put("isString", "1");
            callback.put("value", dao.readKey(key.getString("key")));
            nativePostMessage();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void setKey(JSONObject key_value) {

        UserDAO dao = new UserDAO(activity);

        try {
            dao.saveKey(key_value.getString("key"), key_value.getString("value"));
            System.out.println("!!!!!! key-value " + key_value.getString("key") + "   " + dao.readKey(key_value.getString("key")));
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private void saveToDarwinImage(JSONObject params)
    {
        Thread thread=new Thread(new RunnableSaveToDarwinImage(activity,params));
        thread.start();
    }

    private void dataClear() {

        UserDAO dao = new UserDAO(activity);
        MobclickAgent.onProfileSignOff();
        if(SideBar.resideMenu.isOpened()) {
            // close the side bar on the UI thread
            activity.runOnUiThread( new Runnable() {
                @Override
                public void run() {
                    SideBar.resideMenu.closeMenu();
                }
            } );
        }
        dao.clear();
    }


    private boolean isOnline() {
        boolean connected = false;
        try {
            ConnectivityManager cm =
                    (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
            connected = cm.getActiveNetworkInfo().isConnectedOrConnecting();
            return connected;
        } catch (Exception e) { }
        return connected;
    }


    public JSONObject getCallback () {
        return callback;
    }

    public void callBackPut (JSONObject object) {

        try {
            callback = new JSONObject("{" + callback.toString().substring(1, callback.toString().length()-1) + "," + object.toString().substring(1, object.toString().length()-1) + "}");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void setCallback (JSONObject object) {
        callback = object;
    }

    public int getInstanceId () {
        return instanceId;
    }

    public void nativePostMessage () {
        System.out.println("!!! nativeApp.send post message " + instanceId + " " + callback.toString());
        System.out.println("!!! nativeApp.send post callback" + callback.length());
        nativeApp.postMessage( instanceId, callback.toString());
    }
}
