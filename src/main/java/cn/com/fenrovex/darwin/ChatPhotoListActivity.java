/*
 * Shows the photos posted in one chat group as a three-column grid that is paged in from the
 * server. onCreate reads the stored credentials, builds the error view, title bar and grid, then
 * sends the first request. Pull-to-refresh and load-more send further requests keyed on the first
 * or last message id in the grid. getData parses each reply on the main thread and prepends,
 * appends or replaces items according to the count string. A flag keeps one request in flight at a
 * time, and a tapped photo is passed to ChatPhotoDetailActivity through that class's static
 * fields.
 */
package cn.com.fenrovex.darwin;

import android.annotation.TargetApi;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.ButterKnife;
import butterknife.InjectView;

import cn.com.fenrovex.darwin.database.UserDAO;
import cn.com.fenrovex.darwin.group.adapter.ChatPhotoListAdapter;
import cn.com.fenrovex.darwin.group.bean.ChatGroupMessageObject;
import cn.com.fenrovex.darwin.modules.service.api.ApiManager;
import cn.com.fenrovex.darwin.sns.teamlab.TouchTeamLab;
import cn.com.fenrovex.darwin.statistics.H5StatisticsUtil;
import cn.com.fenrovex.darwin.ui.widget.ErrorContainerView;
import cn.com.fenrovex.darwin.utils.Fileutils;
import cn.com.fenrovex.darwin.utils.PhotoUrlFormatUtil;
import cn.com.fenrovex.darwin.utils.UiUtils;

import com.baidu.mobstat.StatService;
import com.jcodecraeer.xrecyclerview.XRecyclerView;

import java.math.BigInteger;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class ChatPhotoListActivity extends BaseActivity {

    private static final String TAG = "CHAT_PHOTO_LIST";

    @InjectView(R.id.title_layout)
    LinearLayout titleBar;
    @InjectView(R.id.grid_view)
    XRecyclerView gridView;
    /**
     * 无网络错误容器
     */
    @InjectView(R.id.error_container)
    FrameLayout error_container;
    /**
     * 加载错误view组件
     */
    private ErrorContainerView errorContainerView;

    /**
     * 返回按钮
     */
    private ImageView backButton;
    private int status_height = 0;
    private DisplayMetrics displayMetrics;

    private UserDAO dao;
    private String userId;
    private String token;
    private String ticket;
    private JSONObject userInfo;

    /**
     * Both ids are read from these static fields, not from the launching Intent, and this class
     * never assigns them. EXTRA_GROUP_ID goes into every request, while EXTRA_MESSAGE_ID only
     * seeds the first one.
     */
    public static String EXTRA_GROUP_ID;
    public static String EXTRA_MESSAGE_ID;
    /**
     * Count of the last request: "0" for the first load, "-15" for refresh and "15" for load more.
     * Together with messageId it is what a reload repeats.
     */
    private String paramCount;
    private String sessionId;
    private String messageId;
    /**
     * True while no request is running. getData clears it before subscribing, and only onCompleted
     * or onError set it back. A refresh or load-more started in between is dropped, not queued.
     */
    private boolean isGetMessageIng = true;
    private ChatPhotoListAdapter gridViewAdapter;
    /**
     * Static reference to the running activity. It is used as the Context for the adapter, the
     * error view, the error toast and the detail Intent.
     */
    public static ChatPhotoListActivity instance;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        displayMetrics = getResources().getDisplayMetrics();
        instance = this;
        dao = new UserDAO(this);
        setContentView(R.layout.activity_chat_photo_list);
        // Must come before the init calls below, since they use the bound error_container,
        // titleBar and gridView.
        ButterKnife.inject(this);
        H5StatisticsUtil.addStatistic(this,"群组照片一览");
        // If reading or parsing userParams throws, the exception is swallowed. Every field
        // assigned after the failing step stays null, and requests are still sent with those
        // values.
        try {
            userInfo = new JSONObject(dao.readKey("userParams"));
            userId = userInfo.optString("userId");
            token = userInfo.optString("accessToken");
            ticket = dao.readKey("ticket");
            sessionId = dao.readKey("sessionId");
        } catch (Exception e) {
        }
        //初始化无网络错误容器
        initErrorContainer();
        //判断网络是否可用，不可用显示无网络错误容器
        isOffLine();
        // initView must run before getData, because the reply handler writes into gridViewAdapter.
        initTitleBar();
        initView();
        // "0" matches neither "-15" nor "15", so the first reply replaces the list. This request
        // is sent even when isOffLine has just shown the error view.
        paramCount = "0";
        messageId = EXTRA_MESSAGE_ID;
        getData(messageId,paramCount);
    }

    /**
     * 加载Title
     */
    private void initTitleBar() {
        View titleView = getLayoutInflater().inflate(
                R.layout.title_bar_main_left_only, null);

        FrameLayout.LayoutParams titleViewParams = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT);
        titleView.setLayoutParams(titleViewParams);
        titleView.setBackgroundResource(R.color.transparent_color);

        FrameLayout leftSupport = (FrameLayout) titleView
                .findViewById(R.id.main_button_only_left_support);
        leftSupport.setBackgroundResource(R.color.transparent_color);
        leftSupport.setClickable(true);
        // A tap on the wider support area is forwarded to the back button, so either one finishes
        // the activity. callOnClick needs API 15, so on older devices the support area does
        // nothing.
        leftSupport.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
                    backButton.callOnClick();
                }
            }
        });

        // Assigned after the listener above is created, which is fine because the listener only
        // reads backButton when clicked.
        backButton = (ImageView) titleView
                .findViewById(R.id.main_title_bar_button_only);

        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        backButton.setClickable(true);

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        TextView title = (TextView) titleView.findViewById(R.id.main_title_bar_text_only);
        title.setGravity(Gravity.CENTER);
        title.setText(getResources().getString(R.string.photo_list_title));
        // Each call adds another inflated bar to titleBar, so this is meant to run once per
        // activity.
        titleBar.addView(titleView);
    }

    /**
     * 初始化视图
     */
    @TargetApi(Build.VERSION_CODES.M)
    private void initView() {
        //初始化GridView
        GridLayoutManager layoutManager = new GridLayoutManager(this, 3);
        // Three photos per row. Auto-measure lets the grid size itself to its content.
        gridView.setLayoutManager(layoutManager);
        layoutManager.setAutoMeasureEnabled(true);
        gridView.setLoadingMoreEnabled(true);
        gridView.setPullRefreshEnabled(true);
        gridView.getDefaultRefreshHeaderView().setRefreshTimeVisible(false);
        // Refresh asks from the first item's message id and load-more from the last item's. With
        // an empty grid both ids are null.
        gridView.setLoadingListener(new XRecyclerView.LoadingListener() {
            @Override
            public void onRefresh() {
                // onNext picks the insert position from its count argument; the field is kept so
                // that reload can retry the last request.
                paramCount = "-15";
                messageId = getMessageId()[0];
                getData(messageId, paramCount);
            }

            @Override
            public void onLoadMore() {
                paramCount = "15";
                messageId = getMessageId()[1];
                getData(messageId, paramCount);
            }
        });
        gridViewAdapter = new ChatPhotoListAdapter(instance);
        gridViewAdapter.setOnItemClick(new ChatPhotoListAdapter.OnItemClick() {
            @Override
            public void onItemClick(int position) {
                // The detail screen receives its data only through these static fields, so all of
                // them are set before the Intent starts. Every item now in the grid is added to
                // tempList, and CURRENT_POSITION is the tapped index in the adapter's list.
                ChatPhotoDetailActivity.EXTRA_MORE_FLAG = false;
                ChatPhotoDetailActivity.EXTRA_URL = gridViewAdapter.datas.get(position).getPhotoUrl();
                ChatPhotoDetailActivity.EXTRA_GROUP_ID = EXTRA_GROUP_ID;
                ChatPhotoDetailActivity.EXTRA_MESSAGE_ID = String.valueOf(gridViewAdapter.datas.get(position).getMessageId());
                ChatPhotoDetailActivity.EXTRA_CHAT_KBT = gridViewAdapter.datas.get(position).getChatKbn();
                ChatPhotoDetailActivity.EXTRA_PHOTO_ID = gridViewAdapter.datas.get(position).getPhotoId();
                ChatPhotoDetailActivity.chatModel = gridViewAdapter.datas.get(position);
                ChatPhotoDetailActivity.CURRENT_POSITION = position;
                ChatPhotoDetailActivity.tempList.addAll(gridViewAdapter.datas);
                Intent intent = new Intent(instance, ChatPhotoDetailActivity.class);
                startActivity(intent);
            }
        });
        gridView.setAdapter(gridViewAdapter);
    }

    /**
     * Sends one page request for the group, anchored at messageId with the given count. If a
     * request is already running, the call returns without doing anything. The reply is handled on
     * the main thread.
     */
    private void getData(String messageId, final String count) {
        if(isGetMessageIng){
            isGetMessageIng = false;
            // TouchTeamLab.getAuthCd builds the auth code from the API name and userId. The
            // remaining arguments come from the stored credentials and the group id.
            ApiManager.chatGroupPhotoList(TouchTeamLab.getAuthCd("DARWIN_API_1030", userId)
                    , token
                    , userId
                    , EXTRA_GROUP_ID
                    , messageId
                    , count
                    , ticket
                    , sessionId
                    ,"false")
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Subscriber<String>() {
                        @Override
                        public void onCompleted() {
                            // Both the refresh header and the load-more footer are stopped,
                            // whichever one started the request, so neither spinner is left
                            // running.
                            isGetMessageIng = true;
                            gridView.refreshComplete();
                            gridView.loadMoreComplete();
                        }

                        @Override
                        public void onError(Throwable e) {
                            // Network or stream failures show nothing to the user. Only the
                            // spinners stop and the flag resets, so the user can pull again.
                            isGetMessageIng = true;
                            gridView.refreshComplete();
                            gridView.loadMoreComplete();
                        }

                        @Override
                        public void onNext(String result) {
                            try {
                                // A reply without a results object makes getJSONObject throw, and
                                // the catch below drops it. The status, by contrast, is read with
                                // a default of 0.
                                JSONObject jsonResult = new JSONObject(result);
                                int status = jsonResult.optInt("status");
                                JSONObject obj = jsonResult.getJSONObject("results");
                                int resultCd = obj.optInt("resultCd");
                                if(status == 200 && resultCd == 0) {
                                    JSONArray list = obj.getJSONArray("list");
                                    // Thumbnails are requested at 40% of screen width, and the
                                    // height is 90% of that. On a 1080-pixel-wide screen that is
                                    // 432 × 388, since 432 × 0.9 = 388.8 is truncated.
                                    int width = (int)(getResources().getDisplayMetrics().widthPixels * 0.4);
                                    int height = (int)(width * 0.9);
                                    ArrayList<ChatGroupMessageObject> tempList = new ArrayList<>();
                                    for(int i=0;i<list.length();i++) {
                                        JSONObject object = list.getJSONObject(i);
                                        ChatGroupMessageObject messageObj = new ChatGroupMessageObject();
                                        // A missing or non-numeric messageId makes BigInteger
                                        // throw, and so does an unparsable likeFlg or userLikes in
                                        // parseInt. Either goes to the outer catch, so the whole
                                        // page is discarded, not only that item.
                                        messageObj.setMessageId(new BigInteger(object.optString("messageId")));
                                        messageObj.setPhotoId(object.optString("photoId"));
                                        String photoUrl = object.optString("photoUrl");
                                        // Only a non-empty URL is rewritten to the thumbnail size.
                                        // An empty one is stored as it is.
                                        if (null != photoUrl && photoUrl.length() > 0){
                                            photoUrl = PhotoUrlFormatUtil.photoUrlFormatWidthHeight(ChatPhotoListActivity.this,photoUrl,width, height);
                                        }
                                        messageObj.setPhotoUrl(photoUrl);
                                        messageObj.setChatKbn(object.optString("chatKbn"));
                                        messageObj.setCreateTime(object.optString("createDatetime"));
                                        messageObj.setUpdateTime(object.optString("updateDatetime"));
                                        // An empty or absent likeFlg or userLikes counts as 0.
                                        messageObj.setLikeFlg(TextUtils.isEmpty(object.optString("likeFlg"))?0:Integer.parseInt(object.optString("likeFlg")));
                                        messageObj.setUserLikes(TextUtils.isEmpty(object.optString("userLikes"))?0:Integer.parseInt(object.optString("userLikes")));
                                        tempList.add(messageObj);
                                    }
                                    // An empty page leaves the grid untouched and only shows a
                                    // toast saying there is nothing more.
                                    if (list.length() > 0) {
                                        // Refresh results go in front of the current items,
                                        // load-more results go after them, and any other count
                                        // replaces the whole list.
                                        if("-15".equals(count)) {
                                            gridViewAdapter.datas.addAll(0, tempList);
                                            gridView.notifyItemInserted(tempList,0);
                                        }else if("15".equals(count)) {
                                            gridViewAdapter.datas.addAll(tempList);
                                            // The start index is the old size. For example, 30
                                            // items plus 15 new gives 45 − 15 = 30.
                                            gridView.notifyItemInserted(tempList,gridViewAdapter.datas.size() - tempList.size());
                                        }else {
                                            gridViewAdapter.datas.clear();
                                            gridViewAdapter.datas.addAll(tempList);
                                            gridView.notifyItemInserted(tempList,0);
                                        }
                                    } else {
                                        UiUtils.toast(ChatPhotoListActivity.this,"暂无更多");
                                    }
                                }else{
                                    // A status other than 200 or a non-zero resultCd logs and
                                    // toasts the reply's top-level errorMsg and leaves the grid
                                    // unchanged.
                                    Log.e(TAG,jsonResult.optString("errorMsg"));
                                    Toast.makeText(instance,jsonResult.optString("errorMsg"),Toast.LENGTH_SHORT).show();
                                }
                            }catch (Exception e) {
                                Log.e(TAG,e.getMessage());
                            }

                        }
                    });
        }
    }

    /**
     * Returns the first and last items' message ids as strings: index 0 is used for refresh and
     * index 1 for load more. With an empty list both stay null, and with one item both hold the
     * same id.
     */
    private String[] getMessageId() {
        String[] ids = {null,null};
        if (gridViewAdapter.datas.size() > 0 ) {
            ids[0] = String.valueOf(gridViewAdapter.datas.get(0).getMessageId());
            ids[1] = String.valueOf(gridViewAdapter.datas.get(gridViewAdapter.datas.size() - 1).getMessageId());
        }
        return ids;
    }

    /**
     * 无网络错误容器
     */
    private void initErrorContainer() {
        // The reload listener acts only once the device is online again. It then hides the
        // container and repeats the last request with the stored messageId and paramCount, so a
        // tap while offline does nothing.
        errorContainerView = new ErrorContainerView(instance).attachView(error_container);
        errorContainerView.setOnReloadClickListener(new ErrorContainerView.OnReloadClickListener() {
            @Override
            public void onReload() {
                if (Fileutils.isOnline(instance)) {
                    error_container.setVisibility(View.GONE);
                    errorContainerView.showContainer();
                    getData(messageId,paramCount);
                }
            }
        });
    }

    /**
     * 判断是否断网，断网时显示无网络错误容器
     */
    private void isOffLine() {
        // Only shows the error view. It does not stop the first request that onCreate sends next.
        if (!Fileutils.isOnline(this)) {
            showErrorView();
        }
    }

    /**
     * 显示无网络连接错误容器
     */
    private void showErrorView() {
        error_container.setVisibility(View.VISIBLE);
        errorContainerView.showError();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The same page name is passed to onPageEnd in onPause, so the two calls bracket the time
        // the page is visible.
        StatService.onPageStart(this,"群组照片一览页面");
    }

    @Override
    protected void onPause() {
        super.onPause();
        StatService.onPageEnd(this,"群组照片一览页面");
    }
}
