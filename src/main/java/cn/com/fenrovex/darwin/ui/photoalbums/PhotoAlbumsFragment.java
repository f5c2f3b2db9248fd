/*
 * Shows the signed-in user's gallery as a three-column staggered grid, fetched page by page from
 * the gallery API, with pull-to-refresh and load-more. onCreate reads the user id, token, ticket
 * and session id from UserDAO. onViewCreated then runs initViews, which sets up the first-visit
 * guide, the adapter, the listeners and the first request. loadDataFromApi requests the page
 * beginning at start, and the Handler appends the returned photos and moves start past them.
 * Tapping a photo writes cache entries into the main WebView's localStorage and posts a ShowScene
 * event, while scrolling fades the toolbar background.
 */
package cn.com.fenrovex.darwin.ui.photoalbums;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.InjectView;

import cn.com.fenrovex.darwin.MainActivity;
import cn.com.fenrovex.darwin.R;
import cn.com.fenrovex.darwin.adapter.PhotoAlbumsAdapter;
import cn.com.fenrovex.darwin.application.MyApplication;
import cn.com.fenrovex.darwin.database.UserDAO;
import cn.com.fenrovex.darwin.modules.service.api.ApiManager;
import cn.com.fenrovex.darwin.modules.service.api.eventbus.LogoutEvent;
import cn.com.fenrovex.darwin.modules.service.api.eventbus.ShowScene;
import cn.com.fenrovex.darwin.modules.service.api.response.BaseResp;
import cn.com.fenrovex.darwin.modules.service.api.response.bean.PhotoAlbumBean;
import cn.com.fenrovex.darwin.modules.service.api.response.result.PhotoAlbumResult;
import cn.com.fenrovex.darwin.modules.service.api.subscriper.BaseSubscriber;
import cn.com.fenrovex.darwin.sns.teamlab.TouchTeamLab;
import cn.com.fenrovex.darwin.ui.BaseFragment;
import cn.com.fenrovex.darwin.ui.widget.ErrorContainerView;
import cn.com.fenrovex.darwin.utils.ChallengeUtil;
import cn.com.fenrovex.darwin.utils.UiUtils;

import com.google.gson.Gson;
import com.jcodecraeer.xrecyclerview.XRecyclerView;
import com.socks.library.KLog;
import com.tencent.smtt.sdk.ValueCallback;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class PhotoAlbumsFragment extends BaseFragment implements View.OnClickListener {

    private ErrorContainerView errorContainerView;

    @InjectView(R.id.toolbar)
    Toolbar toolbar;
    @InjectView(R.id.titlebar_back)
    ImageView backView;
    @InjectView(R.id.tv_null_info)
    TextView tv_null_info;
    @InjectView(R.id.photos_list)
    XRecyclerView photosList;
    @InjectView(R.id.img_search)
    ImageView img_search;

    @InjectView(R.id.rel_guid)
    RelativeLayout rel_guid;
    @InjectView(R.id.btn_tochoose)
    Button btn_tochoose;

    PhotoAlbumsAdapter photoAlbumsAdapter;
    private static final int PAGE_SIZE = 18;
    /**
     * 1-based index of the first row asked for in the next request; refresh sets it back to 1 and
     * the handler moves it forward after each non-empty page.
     */
    private int start = 1;   //请求的第几条数据
    MyRecyclerViewScrollListener myRecyclerViewScrollListener;

    private Activity mActivity;
    private UserDAO userDAO;
    private JSONObject userInfo;
    private String userId; // 用户ID
    private String token; // 用户登录token
    private String ticket; // 用户登录ticket
    private String sessionId;
    /**
     * Kept so onDestroy can unsubscribe a request that is still running.
     */
    private Subscription gallerySubscription;

    @Override
    public int getLayoutResource() {
        return R.layout.fragment_photo_albums;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // onCreate needs this activity to build UserDAO, and onAttach runs before onCreate.
        this.mActivity = activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // If reading or parsing the stored user fails, the exception is only logged and every
        // field not yet assigned stays null, so later requests send those nulls.
        try {
            userDAO = new UserDAO(mActivity);
            userInfo = new JSONObject(userDAO.readKey("user"));
            userId = userInfo.optString("userId");
            token = userInfo.optString("accessToken");
            ticket = userDAO.readKey("ticket");
            sessionId = userDAO.readKey("sessionId");
        } catch (Exception e) {
            KLog.e(MyApplication.TAG, e);
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        initViews();
    }

    private void initViews() {

        // The guide overlay shows while the firstToPhotoAlbums flag is empty or "0"; tapping
        // btn_tochoose stores "1", which stops it showing on later visits.
        if (TextUtils.isEmpty(userDAO.readKey("firstToPhotoAlbums")) || "0".equals(userDAO.readKey("firstToPhotoAlbums"))) {
            MainActivity.instance.showBottomMenu(false);
            // Setting even a null listener makes the overlay clickable, so touches stop at it
            // instead of reaching the grid underneath.
            rel_guid.setOnClickListener(null);
            rel_guid.setVisibility(View.VISIBLE);
        }
        btn_tochoose.setOnClickListener(this);

        StaggeredGridLayoutManager gridLayoutManager = new StaggeredGridLayoutManager(3, StaggeredGridLayoutManager.VERTICAL);

        photosList.setLayoutManager(gridLayoutManager);
        photoAlbumsAdapter = new PhotoAlbumsAdapter(mActivity);
        photoAlbumsAdapter.setOnItemClick(new PhotoAlbumsAdapter.OnItemClick() {
            @Override
            public void onItemClick(PhotoAlbumBean bean, String photoId, String userId, final String rowNum) {

                //放入缓存
                String photoStr = new Gson().toJson(bean).toString().replaceAll("\\n","\\\\n");
                // The tapped bean's JSON, with newlines turned into the two characters backslash
                // and n, is quoted by JSONObject.quote into a JS string literal and stored under
                // photoDetailCache.
                String photoDetailStrJs = "localStorage.setItem('photoDetailCache'," + JSONObject.quote(photoStr) + ")";
                // evaluateJavascript exists from KitKat on; older versions run the same statement
                // through a javascript: URL.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    MainActivity.instance.getWebview().evaluateJavascript(photoDetailStrJs, null);
                } else {
                    MainActivity.instance.getWebview().loadUrl("javascript:" + photoDetailStrJs);
                }

                try {
                    // One request record for the detail page; the row number goes into both
                    // requestRowNum and originRequestNum.
                    final JSONObject jsonObject = new JSONObject();
                    jsonObject.put("requestRowNum", rowNum);
                    jsonObject.put("originRequestNum", rowNum);
                    jsonObject.put("requestUserId", userId);
                    jsonObject.put("requestSearchTag", "");
                    jsonObject.put("listPageType", "2");

                    final String getPhotoDetailJs = "localStorage.getItem('requsetPhotoDetail')";
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                        // The stored array is read asynchronously, so the new record is appended
                        // and written back only inside this callback, once the current value has
                        // arrived.
                        MainActivity.instance.getWebview().evaluateJavascript(getPhotoDetailJs, new ValueCallback<String>() {
                            @Override
                            public void onReceiveValue(String s) {

                                JSONArray jsonArray = null;
                                // evaluateJavascript hands back the result JSON-encoded: a stored
                                // string arrives wrapped in quotes with escaped inner quotes, and
                                // a missing item arrives as the text null.
                                if (s != null && !TextUtils.isEmpty(s) && !"null".equals(s)) {
                                    try {
                                        String requestPhotoDetailStr = s.replaceAll("\\\\", "");
                                        // After the backslashes are removed, the first and last
                                        // characters (the wrapping quotes) are dropped, so
                                        // "[{\"a\":1}]" becomes [{"a":1}] before parsing.
                                        requestPhotoDetailStr = requestPhotoDetailStr.substring(0, requestPhotoDetailStr.length() - 1).substring(1);
                                        jsonArray = new JSONArray(requestPhotoDetailStr);
                                    } catch (JSONException e) {
                                        e.printStackTrace();
                                        // A value that does not parse is replaced by an empty
                                        // array, so earlier records are lost and only the new one
                                        // is stored.
                                        jsonArray = new JSONArray();
                                    }
                                }else{
                                    jsonArray = new JSONArray();
                                }

                                jsonArray.put(jsonObject);
                                String requestPhotoDetail = "localStorage.setItem('requsetPhotoDetail'," + JSONObject.quote(jsonArray.toString()) + ")";
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                                    MainActivity.instance.getWebview().evaluateJavascript(requestPhotoDetail, null);
                                } else {
                                    MainActivity.instance.getWebview().loadUrl(requestPhotoDetail);
                                }
                            }

                        });
                    } else {
                        // Without a callback on old versions, the read, parse, append and
                        // write-back all run inside one script; a stored value that fails to parse
                        // or is not an array is replaced by an empty array.
                        MainActivity.instance.getWebview().loadUrl("javascript:(function(){var a;try{a=JSON.parse(localStorage.getItem('requsetPhotoDetail'));}catch(e){}if(!(a instanceof Array)){a=[];}a.push(" + jsonObject.toString() + ");localStorage.setItem('requsetPhotoDetail',JSON.stringify(a));})()");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // The page URL is the base stored under the key named by the url_head string, plus
                // the photo id, user id and row number as parameters.
                EventBus.getDefault().post(new ShowScene(userDAO.readKey(getActivity().getString(R.string.url_head)) + "index_mypage.html#photo/" + photoId + "?from=galleryList&otherPage=0&userId=" + userId + "&rowNum=" + rowNum));
            }
        });
        photosList.setAdapter(photoAlbumsAdapter);

        photosList.setPullRefreshEnabled(true);
        photosList.setLoadingMoreEnabled(true);
        photosList.setLoadingListener(new XRecyclerView.LoadingListener() {
            @Override
            public void onRefresh() {
                // With start back at 1, the handler clears the adapter before appending, so a
                // refresh replaces the list, while load more keeps start from the previous page.
                start = 1;
                loadDataFromApi();
            }

            @Override
            public void onLoadMore() {
                loadDataFromApi();
            }
        });

        myRecyclerViewScrollListener = new MyRecyclerViewScrollListener() {
            @Override
            public void onAlphaChange() {
                Resources resources = mActivity.getResources();
                DisplayMetrics dm = resources.getDisplayMetrics();   //获取手机屏幕各种值 通过dm.widthPixels dm.heightPixels 可以获取宽高
                int height = dm.heightPixels;  //屏幕高度

                // The fade spans one third of the screen height; with 1920 pixels that is 640, so
                // 320 pixels of scroll gives scale 0.5 and alpha 127, 0 or less stays opaque, and
                // 640 or more becomes fully transparent.
                if (scrolledDistance <= 0) {
                    toolbar.getBackground().setAlpha(255);
                } else if (scrolledDistance > 0 && scrolledDistance < height / 3) {
                    float scale = (float) scrolledDistance / (height / 3);
                    float alpha = (255 * scale);           // 只是toolbar背景透明
                    toolbar.getBackground().setAlpha((int) alpha);
                } else {
                    toolbar.getBackground().setAlpha(0);
                }
            }
        };
        photosList.addOnScrollListener(myRecyclerViewScrollListener);

        setBack();
        loadDataFromApi();
    }

    private void loadDataFromApi() {
        // The auth code comes from TouchTeamLab for this API name and user. The call runs on an IO
        // thread, and its results are delivered on the main thread.
        gallerySubscription = ApiManager.getGalleryList(TouchTeamLab.getAuthCd("DARWIN_API_1094", userId), token, userId, "", start, PAGE_SIZE, ticket, sessionId)
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseSubscriber<PhotoAlbumResult>() {
                    @Override
                    public void onCompleted() {
                        // Both indicators are ended because the same request serves
                        // pull-to-refresh and load more.
                        mActivity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                photosList.refreshComplete();
                                photosList.loadMoreComplete();
                            }
                        });
                    }

                    @Override
                    public void onError(Throwable e) {
                        UiUtils.toast(mActivity, "请求异常，请再试一次。");
                        photosList.refreshComplete();
                        photosList.loadMoreComplete();
                    }

                    @Override
                    public void onSuccess(BaseResp<PhotoAlbumResult> photoAlbumResultBaseResp) {

                        // An expired token is checked before success, so it only triggers logout
                        // and leaves the list unchanged.
                        if (photoAlbumResultBaseResp.loseToken()) {
                            EventBus.getDefault().post(new LogoutEvent());
                        } else if (photoAlbumResultBaseResp.success()) {
                            // The list stays visible when this page has photos or earlier pages
                            // already filled the adapter, so an empty later page does not hide
                            // loaded items; the empty text shows only when both are empty.
                            if ((photoAlbumResultBaseResp.results.getPhoto() != null && photoAlbumResultBaseResp.results.getPhoto().size() >= 1) || photoAlbumsAdapter.getItemCount() >= 1) {
                                mActivity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        tv_null_info.setVisibility(View.GONE);
                                        photosList.setVisibility(View.VISIBLE);
                                    }
                                });

                                // Photos reach the adapter through the handler, and it skips a
                                // null or empty list.
                                Message message = new Message();
                                message.obj = photoAlbumResultBaseResp.results.getPhoto();
                                handler.sendMessage(message);
                            } else {
                                mActivity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        tv_null_info.setVisibility(View.VISIBLE);
                                        photosList.setVisibility(View.GONE);
                                    }
                                });
                            }
                        }
                    }
                });
    }

    private void setBack() {
        backView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ChallengeUtil.checkNextScene(userDAO, mActivity);
            }
        });

        img_search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent searchIntent = new Intent(getActivity(), PhotoAlbumSearchFragment.class);
                getActivity().startActivity(searchIntent);
            }
        });
    }

    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Only lists sent from loadDataFromApi arrive here; when start is 1 the existing items
            // are replaced rather than extended.
            List<PhotoAlbumBean> result = (List<PhotoAlbumBean>) msg.obj;
            if (result != null && result.size() > 0) {
                if (1 == start) {
                    photoAlbumsAdapter.clearData();
                }
                photoAlbumsAdapter.appendData(result);
                // The position is the first new item's 0-based index. For example, 36 items after
                // appending 18 gives 18.
                photosList.notifyItemInserted(result, photoAlbumsAdapter.getItemCount() - result.size());
                // Points start at the row after the last loaded item; with 18 items shown, the
                // next request starts at 19.
                start = photoAlbumsAdapter.getItemCount() + 1;
            }
        }
    };

    /**
     * Route name is the simple class name, PhotoAlbumsFragment.
     */
    public static String getRouterName() {
        return PhotoAlbumsFragment.class.getSimpleName();
    }

    /**
     * Adds up vertical scroll into scrolledDistance and asks the subclass to react after each
     * scroll event.
     */
    public abstract class MyRecyclerViewScrollListener extends RecyclerView.OnScrollListener {

        public int scrolledDistance = 0;
        private boolean controlsVisible = true;
        private static final int HIDE_THRESHOLD = 20;

        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
            // dy is positive toward later items, so the sum is the downward offset from where the
            // listener was attached.
            scrolledDistance += dy;
            onAlphaChange();
        }

        public abstract void onAlphaChange();
    }

    @Override
    public void onClick(View v) {
        // Only btn_tochoose uses this listener; it stores the flag that initViews checks, hides
        // the guide and brings back the bottom menu hidden when the guide was shown.
        switch (v.getId()) {

            case R.id.btn_tochoose:
                userDAO.saveKey("firstToPhotoAlbums", "1");
                rel_guid.setVisibility(View.GONE);
                MainActivity.instance.showBottomMenu(true);
                break;
        }
    }

    @Override
    public void onDestroy() {
        // Stops the gallery request so its callbacks no longer reach this fragment's views after
        // it is destroyed.
        if (gallerySubscription != null) {
            gallerySubscription.unsubscribe();
        }
        super.onDestroy();

        toolbar.getBackground().setAlpha(255);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Restores a fully opaque toolbar background when leaving the screen, so the alpha set by
        // the scroll fade does not carry over.
        toolbar.getBackground().setAlpha(255);
    }

}
