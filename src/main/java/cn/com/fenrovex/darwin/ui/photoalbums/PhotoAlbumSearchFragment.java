/*
 * Activity that searches photo albums by keyword or tag and shows them in a three-column staggered
 * grid that loads page by page. On start it either fills flowRadioGroup with a tag list from the
 * server or, when the intent carries a search string, puts that string in the search box and
 * queries at once. loadDataFromApi reads the box text and the shared start offset, and calls the
 * gallery list API on an IO thread. It hands photos to handler, which clears the grid on the first
 * page, appends the new items and advances start, and hands any chat group to groupHandler, which
 * shows it as the grid header. A broadcast receiver registered in onCreate and removed in
 * onDestroy lets another component close the screen.
 */
package cn.com.fenrovex.darwin.ui.photoalbums;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.IdRes;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import cn.com.fenrovex.darwin.BaseActivity;
import cn.com.fenrovex.darwin.ChatRoomActivity;
import cn.com.fenrovex.darwin.R;
import cn.com.fenrovex.darwin.adapter.PhotoAlbumsAdapter;
import cn.com.fenrovex.darwin.application.MyApplication;
import cn.com.fenrovex.darwin.database.UserDAO;
import cn.com.fenrovex.darwin.modules.service.api.ApiManager;
import cn.com.fenrovex.darwin.modules.service.api.eventbus.LogoutEvent;
import cn.com.fenrovex.darwin.modules.service.api.response.BaseResp;
import cn.com.fenrovex.darwin.modules.service.api.response.bean.ChatGroupObject;
import cn.com.fenrovex.darwin.modules.service.api.response.bean.PhotoAlbumBean;
import cn.com.fenrovex.darwin.modules.service.api.response.result.PhotoAlbumResult;
import cn.com.fenrovex.darwin.modules.service.api.response.result.PhotoAlbumTagResult;
import cn.com.fenrovex.darwin.modules.service.api.subscriper.BaseSubscriber;
import cn.com.fenrovex.darwin.sns.teamlab.TouchTeamLab;
import cn.com.fenrovex.darwin.utils.UiUtils;
import cn.com.fenrovex.darwin.widget.FlowRadioGroup;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.jcodecraeer.xrecyclerview.XRecyclerView;
import com.socks.library.KLog;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONException;
import org.json.JSONObject;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class PhotoAlbumSearchFragment extends BaseActivity {

    /**
     * Number of albums asked for in each request, sent together with start.
     */
    private static final int PAGE_SIZE = 18;
    @InjectView(R.id.lin_root)
    LinearLayout  lin_root;
    @InjectView(R.id.lin_search_recommand)
    LinearLayout  lin_search_recommand;
    @InjectView(R.id.titlebar_back)
    ImageView     backView;
    @InjectView(R.id.et_search)
    EditText      et_search;
    @InjectView(R.id.flowRadioGroup)
    FlowRadioGroup flowRadioGroup;
    @InjectView(R.id.recycler_search)
    XRecyclerView recycler_search;
    /**
     * 1-based position of the next album to request. Each new search resets it to 1, and handler
     * checks for 1 to decide whether to clear the grid before appending.
     */
    private              int                  start               = 1;
    /**
     * Search text from the launching intent. When it is empty the screen starts on the tag list,
     * and back returns there instead of closing.
     */
    private              String               searchStr;
    PhotoAlbumsAdapter photoAlbumsAdapter;
    /**
     * Credentials read in onCreate and passed to every API call; they stay null if reading the
     * stored user fails.
     */
    private              String               userId;
    private              String               token;
    private              String               ticket;
    private              String               sessionId;
    private UserDAO      userDAO;
    private JSONObject   userInfo;


    /**
     * Intent extra read by operationRecevier; the value 1 closes this screen.
     */
    public static String EXTRA_OPERATION_TYPE       = "type";
    public static final String  ACTION_PHOTOSEARCH_OPERATION =
            "cn.com.fenrovex.darwin.ui.photoalbums.PhotoAlbumSearchFragment.ACTION_PHOTO_SEARCH_OPERATION";

    public static final String EXTRA_SEARCH_STR = "searchStr";

    /**
     * Acts on ACTION_PHOTOSEARCH_OPERATION broadcasts for as long as the screen exists. A missing
     * extra yields -1, which, like every value other than 1, is ignored.
     */
    private BroadcastReceiver operationRecevier = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            int operationType = intent.getIntExtra(EXTRA_OPERATION_TYPE, -1);
            Log.i("operationRecevier", intent.getAction() + "," + operationType);
            switch (operationType) {
                case 1:
                    PhotoAlbumSearchFragment.this.finish();
                    break;
                default:
                    break;
            }

        }
    };

    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // The list may be empty or null when the adapter already holds items, as after a new
            // search with no hits, so the first-page clear below still runs and empties the grid.
            List<PhotoAlbumBean> result = (List<PhotoAlbumBean>) msg.obj;


            // This check runs before start is advanced, so only the first page of a search clears
            // the old results. Loading more is switched on here because it starts disabled.
            if (1 == start) {
                photoAlbumsAdapter.clearData();
                recycler_search.setLoadingMoreEnabled(true);
            }

            if (result != null && result.size() > 0) {
                photoAlbumsAdapter.appendData(result);
                // Position of the first new item: with 18 existing and 18 new items the count is
                // 36, giving the 0-based index 36 - 18 = 18.
                recycler_search.notifyItemInserted(result, photoAlbumsAdapter.getItemCount() - result.size());
                // the next request continues after the last loaded item
                start = photoAlbumsAdapter.getItemCount() + 1;
            }
        }
    };

    /**
     * Turns the first chat group of a search result into the grid header; a tap on it opens that
     * group's chat room.
     */
    private Handler groupHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            List<ChatGroupObject> chatGroupObjects = (List<ChatGroupObject>) msg.obj;
            final ChatGroupObject chatGroupObject = chatGroupObjects.get(0);
            if (chatGroupObjects != null && chatGroupObjects.size() > 0) {
                View view = LayoutInflater.from(getApplicationContext()).inflate(R.layout.chatgroup_from_photoalbum, null, false);
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(v.getContext(), ChatRoomActivity.class);
                        intent.putExtra("groupId", String.valueOf(chatGroupObject.getGroupId()));
                        startActivity(intent);
                    }
                });
                int heightPixels = getResources().getDisplayMetrics().heightPixels;

                ImageView img_group = (ImageView) view.findViewById(R.id.img_group);
                ViewGroup.LayoutParams layoutParams = img_group.getLayoutParams();
                // The header image is a quarter of the screen height: for example, 1920 px gives
                // 480 px.
                layoutParams.height = (int) (heightPixels * 0.25);
                layoutParams.width = LinearLayout.LayoutParams.MATCH_PARENT;
                Glide.with(getApplicationContext()).load(chatGroupObject.getGroupImgUrl()).into(img_group);
                TextView group_catagory = (TextView) view.findViewById(R.id.group_catagory);
                group_catagory.setText(chatGroupObject.getCategoryName());
                TextView txt_title = (TextView) view.findViewById(R.id.txt_title);
                txt_title.setText(chatGroupObject.getTitle());
                TextView txt_member = (TextView) view.findViewById(R.id.txt_member);
                // The counts are ints, so they are joined to an empty string to pass a
                // CharSequence; setText(int) would treat them as resource ids.
                txt_member.setText("" + chatGroupObject.getMemberCnt());
                TextView txt_commentcount = (TextView) view.findViewById(R.id.txt_commentcount);
                txt_commentcount.setText("" + chatGroupObject.getMessageCnt());
                // Clearing first keeps a single group header when several searches each return a
                // group.
                recycler_search.removeAllHeaderView();
                recycler_search.addHeaderView(view);
            }
        }
    };


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A missing or malformed stored user is only logged, and the screen still builds with null
        // credentials.
        try {
            userDAO = new UserDAO(this);
            userInfo = new JSONObject(userDAO.readKey("user"));
            userId = userInfo.optString("userId");
            token = userInfo.optString("accessToken");
            ticket = userDAO.readKey("ticket");
            sessionId = userDAO.readKey("sessionId");
        } catch (Exception e) {
            KLog.e(MyApplication.TAG, e);
        }

        searchStr = getIntent().getStringExtra(EXTRA_SEARCH_STR);
        initViews();
        // Registered here and unregistered in onDestroy, so close requests are handled for the
        // whole life of the screen.
        registerReceiver(operationRecevier, new IntentFilter(ACTION_PHOTOSEARCH_OPERATION));
    }

    private void initViews() {
        // The layout must be set before ButterKnife.inject, which looks up every field in it.
        setContentView(R.layout.fragment_photo_album_search);
        ButterKnife.inject(this);

        // setOnClickListener marks the view clickable even with a null listener, so taps on the
        // root are consumed by it.
        lin_root.setOnClickListener(null);

        StaggeredGridLayoutManager gridLayoutManager = new StaggeredGridLayoutManager(3, StaggeredGridLayoutManager.VERTICAL);
        recycler_search.setLayoutManager(gridLayoutManager);

        photoAlbumsAdapter = new PhotoAlbumsAdapter(this);
        // Opens the detail screen for a tapped album. It passes the album as JSON for display, a
        // request description built from the current search, and a page URL.
        photoAlbumsAdapter.setOnItemClick(new PhotoAlbumsAdapter.OnItemClick() {
            @Override
            public void onItemClick(PhotoAlbumBean photoAlbumBean, String photoId, String creatorUserId, String rowNum) {
                String photoDetail = new Gson().toJson(photoAlbumBean).toString();
                // Replaces every newline character in the JSON with a backslash followed by n,
                // keeping the cached text on one line.
                photoDetail = photoDetail.replaceAll("\\n", "\\\\n");

                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("requestRowNum", rowNum);
                    jsonObject.put("originRequestNum", rowNum);
                    jsonObject.put("requestUserId", creatorUserId);
                    // Uses the box text at the moment of the tap, which can differ from the text
                    // the results were loaded with if the user has typed since.
                    jsonObject.put("requestSearchTag", et_search.getText().toString().trim());
                    jsonObject.put("listPageType", "2");
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // The base URL is read from storage under the key given by the url_head string
                // resource. With photoId 42, creatorUserId 7 and rowNum 3, the URL ends in
                // photo/42?from=gallerySearch&otherPage=0&userId=7&rowNum=3.
                String photoUrl = userDAO.readKey(getResources().getString(R.string.url_head)) + "index_mypage.html#photo/";
                String photoDetailUrl = photoUrl + photoId + "?from=gallerySearch&otherPage=0&userId=" + creatorUserId + "&rowNum=" + rowNum;

                Intent intent = new Intent(getApplicationContext(), ShowPhotoAlbumDetail.class);
                intent.putExtra("photoDetailUrl", photoDetailUrl);
                intent.putExtra("photoDetailCache", photoDetail);
                intent.putExtra("requsetPhotoDetail", jsonObject.toString());
                startActivity(intent);
            }
        });
        recycler_search.setAdapter(photoAlbumsAdapter);

        // Pull-to-refresh is off, so onRefresh stays empty. Loading more starts off and is turned
        // on by a search or by the arrival of the first page.
        recycler_search.setPullRefreshEnabled(false);
        recycler_search.setLoadingMoreEnabled(false);
        recycler_search.setLoadingListener(new XRecyclerView.LoadingListener() {
            @Override
            public void onRefresh() {
            }


            @Override
            public void onLoadMore() {
                // Uses the current start, which handler has already moved past the loaded items.
                loadDataFromApi();
            }
        });

        et_search.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the keyboard's search action starts a new search from page 1; other actions
                // return false so the default handling runs.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    recycler_search.setLoadingMoreEnabled(true);
                    start = 1;
                    loadDataFromApi();
                    hideSoftInputFromWindow();
                    return true;
                }
                return false;
            }
        });
        setBack();
        // Without a search string the tag list is shown for picking. Otherwise the text is put in
        // the box first, because loadDataFromApi reads it from there.
        if (TextUtils.isEmpty(searchStr)) {
            loadTagFromApi();
        } else {
            et_search.setText(searchStr);
            loadDataFromApi();
        }
    }

    /**
     * Fetches tags and adds one radio button per tag, with the tag name as both text and view tag.
     * Nothing is added unless the status is 200 and the list is non-empty.
     */
    private void loadTagFromApi() {
        Observable<BaseResp<PhotoAlbumTagResult>> baseRespObservable = ApiManager.getGalleryTagList(
                TouchTeamLab.getAuthCd("DARWIN_API_0059", userId), token, userId, "", 10, ticket, sessionId
        );

        baseRespObservable
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseSubscriber<PhotoAlbumTagResult>() {
                    @Override
                    public void onSuccess(BaseResp<PhotoAlbumTagResult> resp) {
                        if (resp != null && 200 == resp.status && resp.results != null) {
                            if (resp.results.getTag() != null && resp.results.getTag().size() > 0) {
                                for (PhotoAlbumTagResult.TagBean tagBean : resp.results.getTag()) {
                                    RadioButton radioButton = (RadioButton) LayoutInflater.from(getApplicationContext()).inflate(R.layout.radiobutton_tag, null);
                                    RadioGroup.LayoutParams lp = new RadioGroup.LayoutParams(RadioGroup.LayoutParams.WRAP_CONTENT, RadioGroup.LayoutParams.MATCH_PARENT);
                                    radioButton.setText(tagBean.getTagName());
                                    radioButton.setPadding(25, 15, 25, 15);
                                    radioButton.setTag(tagBean.getTagName());
                                    flowRadioGroup.addView(radioButton);
                                    // Set after addView, so these params replace the ones the
                                    // group assigned when adding the button; the width wraps the
                                    // tag text.
                                    radioButton.setLayoutParams(lp);
                                }
                            }
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        super.onError(e);
                    }
                });
    }

    private void hideSoftInputFromWindow() {
        InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
        // Hides the keyboard using the decor view's window token, and does nothing if the input
        // service is unavailable.
        if (imm != null)
            imm.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), 0);
    }

    /**
     * Requests one page of albums for the box text, beginning at start. Results arrive on the main
     * thread; photos are posted to handler and a group to groupHandler as messages, so the grid
     * updates run from the main looper.
     */
    private void loadDataFromApi() {
        // Hides the tag recommendations as soon as any search or page load begins.
        lin_search_recommand.setVisibility(View.GONE);
        String searchTag = et_search.getText().toString().trim();
        Observable<BaseResp<PhotoAlbumResult>> galleryListObservable = ApiManager.getGalleryList(TouchTeamLab.getAuthCd("DARWIN_API_1094", userId), token, userId,
                searchTag, start, PAGE_SIZE, ticket, sessionId);
        galleryListObservable.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new BaseSubscriber<PhotoAlbumResult>() {
                    @Override
                    public void onCompleted() {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Stops the load-more footer when the stream ends.
                                recycler_search.loadMoreComplete();
                            }
                        });
                    }

                    @Override
                    public void onError(Throwable e) {
                        UiUtils.toast(getApplicationContext(), "请求异常，请再试一次。");
                        // The footer is also stopped here so it does not stay in the loading state
                        // after a failure.
                        recycler_search.loadMoreComplete();
                    }

                    @Override
                    public void onSuccess(BaseResp<PhotoAlbumResult> photoAlbumResultBaseResp) {
                        // An expired token posts LogoutEvent and skips the result entirely.
                        if (photoAlbumResultBaseResp.loseToken()) {
                            EventBus.getDefault().post(new LogoutEvent());
                        } else if (photoAlbumResultBaseResp.success()) {
                            // Nothing is posted when there are no photos and the grid is empty,
                            // since there is nothing to clear or add. Otherwise handler runs even
                            // with an empty list, so a new search can clear the old results.
                            if ((photoAlbumResultBaseResp.results.getPhoto() != null && photoAlbumResultBaseResp.results.getPhoto().size() >= 1) || photoAlbumsAdapter.getItemCount() >= 1) {
                                Message message = new Message();
                                message.obj = photoAlbumResultBaseResp.results.getPhoto();
                                handler.sendMessage(message);
                            }
                            if (photoAlbumResultBaseResp.results.getGroup() != null && photoAlbumResultBaseResp.results.getGroup().size() > 0) {
                                Message message = new Message();
                                message.obj = photoAlbumResultBaseResp.results.getGroup();
                                groupHandler.sendMessage(message);
                            } else {
                                // Without a group, the old header is removed so a previous
                                // search's group does not remain.
                                recycler_search.removeAllHeaderView();
                            }
                        }
                    }
                });
    }


    private void setBack() {
        backView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                backToBefore();
            }
        });
        // Picking a tag copies its text into the box before loadDataFromApi reads it, and restarts
        // at page 1. A checkedId of -1 matches no child, so clearing the selection loads nothing.
        flowRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, @IdRes int checkedId) {
                for (int i = 0; i < group.getChildCount(); i++) {
                    RadioButton rb = (RadioButton) group.getChildAt(i);
                    if (rb.getId() == checkedId) {
                        String tagStr = rb.getText().toString();
                        et_search.setText(tagStr);
                        start = 1;
                        loadDataFromApi();
                    }
                }
            }
        });
    }

    @Override
    public void onBackPressed() {
        backToBefore();
    }

    /**
     * When the screen opened without a search string and results are showing, back returns to the
     * tag list by clearing the header, the results and the box instead of closing. A second back,
     * with the grid empty, closes the screen. Screens opened with a search string close at once.
     */
    public void backToBefore() {
        if (TextUtils.isEmpty(searchStr)) {
            if (photoAlbumsAdapter.getItemCount() > 0) {
                lin_search_recommand.setVisibility(View.VISIBLE);
                recycler_search.removeAllHeaderView();
                recycler_search.loadMoreComplete();
                photoAlbumsAdapter.clearData();
                et_search.setText("");
            } else {
                this.finish();
            }
        } else {
            this.finish();
        }

    }

    public static String getRouterName() {
        // Returns the simple class name, "PhotoAlbumSearchFragment".
        return PhotoAlbumSearchFragment.class.getSimpleName();
    }

    @Override
    protected void onDestroy() {
        // Pairs with the registration in onCreate.
        unregisterReceiver(operationRecevier);
        super.onDestroy();
    }

}
