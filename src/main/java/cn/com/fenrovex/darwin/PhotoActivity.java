/*
 * Shows a paged grid of photo thumbnails for one album source, read from the albumSelect key in
 * UserDAO, and opens a viewer or a crop screen when a photo is tapped. onCreate checks
 * connectivity, builds the title bar, picks the source with selectCheck, wires the grid in
 * initGridView and loads the first page through addViewToAlbum and loadMore. Each get method
 * fetches a page on a worker thread and waits for it. Its matching load method then appends models
 * to datas and installs a new adapter over the whole list. The flags isFirst and hadMore, the
 * counter photoCounts and the shared darwinPhotoArray carry paging state from one call to the
 * next.
 */
package cn.com.fenrovex.darwin;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import cn.com.fenrovex.darwin.activity.ImageCropActivity;
import cn.com.fenrovex.darwin.adapter.GridViewAdapter;
import cn.com.fenrovex.darwin.database.UserDAO;
import cn.com.fenrovex.darwin.helper.ActivityGroupHelper;
import cn.com.fenrovex.darwin.jsbridge.runnable.RunnableToast;
import cn.com.fenrovex.darwin.jsbridge.runnable.sendteamlab.RunnableSendToTeamlab;
import cn.com.fenrovex.darwin.model.URLDataPackage;
import cn.com.fenrovex.darwin.myimageview.LineGridView;
import cn.com.fenrovex.darwin.sns.quarorix.TouchQuarorix;
import cn.com.fenrovex.darwin.sns.teamlab.TouchTeamLab;
import cn.com.fenrovex.darwin.utils.Fileutils;
import cn.com.fenrovex.darwin.utils.PhotoUrlFormatUtil;
import cn.pedant.SweetAlert.SweetAlertDialog;

import com.baidu.mobstat.StatService;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import wendu.webviewjavascriptbridge.WVJBWebView;

/**
 * Grid of photos from one source, chosen by the albumSelect value stored in UserDAO: "darwin",
 * "quarorix", "myphoto" or CLEARED_DAWRIN_PHOTO. Pages are appended to datas when the user lifts a
 * finger after dragging up at the bottom of the grid.
 */
public class PhotoActivity extends BaseActivity {
    /**
     * Latest page fetched by getDarwin, getMyphoto or getClearedPhoto, which the matching load
     * method then reads; it keeps its old value when a call skips the request.
     */
    JSONArray darwinPhotoArray;
    JSONArray quarorixPhotoArray;
    /**
     * Thumbnail size passed to PhotoUrlFormatUtil, set in onCreate: 40% of the screen width, and
     * 90% of that for the height.
     */
    int widthformat;
    int heightformat;

    @InjectView(R.id.no_data_tv)
    TextView mNoDataTv;

    private static final int REQUEST_CODE_CROP = 1001;

    private int height;
    private int width;
    private LineGridView gridView;
    private GridViewAdapter gridViewAdapter;
    private JSONObject quarorixTokenInfo;

    /**
     * Static so it can be handed on to GestureImageActivity or ImageCropActivity through their own
     * static fields when a photo is tapped.
     */
    public static WVJBWebView.WVJBResponseCallback function;
    private DisplayMetrics displayMetrics = new DisplayMetrics();

    private ActivityGroupHelper activityGroupHelper;
    private TextView textView;
    private LinearLayout titleBar;
    private FrameLayout leftSupport;
    private ImageView backButton;
    private FrameLayout.LayoutParams layoutParams;
    private RelativeLayout.LayoutParams params;
    private View view;
    private String imageFolderName;
    private int status_height = 0;
    /**
     * Left margin of the back button in pixels, 15dp scaled by density; set in initTitleBar and
     * read in setTitleBar.
     */
    private int lip;
    /**
     * Number of photos already shown. The paged requests start at photoCounts + 1, so after a
     * first page of 21 the next request starts at 22.
     */
    private int photoCounts = 0;

    private PhotoActivity activity = this;
    /**
     * Fallback title, kept when the albumSelect value is empty or matches no case in selectCheck.
     */
    private String title = "未知相册";

    /**
     * Grows across pages and is never cleared here; each load method wraps the whole list in a
     * fresh GridViewAdapter.
     */
    ArrayList<GridViewAdapter.PhotoViewModel> datas = new ArrayList<>();


    private UserDAO dao;
    private String origin;
    /**
     * Paging cursor for getQuarorix. It starts at "0" and is moved to the upload_time of each
     * picture as a page is read.
     */
    private String quarorix_timestamp = "0";

    /**
     * True once a page came back non-empty; it gates the touch-triggered loadMore and every
     * darwin, myphoto and cleared request after the first.
     */
    private boolean hadMore = false;
    /**
     * Cleared only by the load methods, so it stays true until a non-empty page has been shown; it
     * controls the empty-state text and holds back the no-more toast.
     */
    private boolean isFirst = true;
    /**
     * Set only for the quarorix source; it picks the label reported to StatService in onPause and
     * onResume.
     */
    private boolean isQuarorix;

    /**
     * albumSelect value for the cleared-photo source, whose taps open the crop screen instead of
     * the viewer.
     */
    public static final String CLEARED_DAWRIN_PHOTO = "clearedDawrinPhoto";
    /**
     * Intent extra copied from this activity's intent into the viewer's intent.
     */
    public static final String EXTRA_SHOW_TYPE = "show_type";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photo);
        ButterKnife.inject(this);
        activityGroupHelper = new ActivityGroupHelper(this);
        activityGroupHelper.onCreate();
        Log.e("onCreate", "onCreate");
        // Hidden until a first page turns out to be empty.
        mNoDataTv.setVisibility(View.GONE);

        // Example: a screen 1080 pixels wide gives 432 by 388, since 432 * 0.9 = 388.8 is
        // truncated.
        widthformat = (int) (getResources().getDisplayMetrics().widthPixels * 0.4);
        heightformat = (int) (widthformat * 0.9);

        // Without a connection the activity sends the withoutnetwork broadcast and closes,
        // skipping all the setup below.
        if (!Fileutils.isOnline(this)) {
            sendErrorReciever();
            finish();
            return;
        }

        imageFolderName = getIntent().getStringExtra("foldername");

        titleBar = (LinearLayout) findViewById(R.id.photo_album_linearLayout);
        // Inflated title bar content. initTitleBar and setTitleBar both look up their children in
        // it, and setTitleBar finally places it in titleBar.
        view = getLayoutInflater().inflate(R.layout.title_bar_main_left_only, null);

        // Runs before setTitleBar because it computes lip, which setTitleBar uses as the back
        // button margin.
        initTitleBar();

        // Created here for selectCheck; addViewToAlbum later replaces it with a new instance.
        dao = new UserDAO(this);
        // Must run before setTitleBar, because it sets title. For "quarorix" it also fills
        // quarorixTokenInfo, which getQuarorix reads once addViewToAlbum starts loading.
        selectCheck(dao.readKey(activity.getString(R.string.albumSelect)));
        setTitleBar(title);

        // initGridView assigns gridView, which the load methods pass to each new adapter and then
        // set the adapter on, so it has to run before addViewToAlbum.
        initGridView();
        addViewToAlbum();

    }

    private void initGridView() {
        gridView = (LineGridView) findViewById(R.id.photo_album);

        // A one-element array lets the anonymous scroll and touch listeners share a mutable flag:
        // the scroll listener sets it and the touch listener reads and clears it.
        final boolean[] isBottom = {false};
        gridView.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {

            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Reset on every scroll callback, so the flag holds only while the last item stays
                // visible and flush with the bottom of the grid.
                isBottom[0] = false;
                //当最后的ITEM可见时(此ITEM是完全可见的)，则为最后一行
                if (firstVisibleItem + visibleItemCount == totalItemCount) {
                    //获取到当前屏最后一个child
                    View lastVisibleItemView = gridView.getChildAt(gridView.getChildCount() - 1);
                    // Bottom means the last child ends exactly at the grid height; a partly
                    // visible last row does not count.
                    if (lastVisibleItemView != null && lastVisibleItemView.getBottom() == gridView.getHeight()) {
                        //此then表示到底了
                        isBottom[0] = true;

                    }

                }
            }
        });

        gridView.setOnTouchListener(new View.OnTouchListener() {
            float lastY = 0;

            @Override
            public boolean onTouch(View v, MotionEvent event) {

                // Each release is compared with the ACTION_DOWN of the same gesture. lastY starts
                // at 0.
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    lastY = event.getY();
                }
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    // Screen Y grows downward, so a negative currentY - lastY means the finger
                    // moved up. For example, down at 800 and up at 500 gives -300, which asks for
                    // the next page when isBottom is set.
                    float currentY = event.getY();
                    //结果 currentY-lastY>0表示向上滑动了，否则向下滑动了

                    if ((currentY - lastY < 0) && isBottom[0]) {
                        // Cleared first, so one release triggers at most one load.
                        isBottom[0] = false;
                        if (hadMore) {
                            loadMore();
                        }

                    }
                    lastY = currentY;
                }
                // Returning false leaves the events to the grid, so scrolling and item clicks
                // still work.
                return false;
            }
        });

        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The tapped model is taken from the adapter at the clicked position.
                GridViewAdapter.PhotoViewModel model = (GridViewAdapter.PhotoViewModel) parent.getAdapter().getItem(position);
                String imageUrl = model.getImgUrl();
                String photoId = model.getPhotoId();
                // The source is read again from UserDAO at tap time rather than taken from origin.
                if (CLEARED_DAWRIN_PHOTO.equals(dao.readKey(activity.getString(R.string.albumSelect)))) {
                    ImageCropActivity.function = function;
                    Intent imageCropIntent = new Intent(activity, ImageCropActivity.class);
                    // Both URL extras get imageUrl cut at its first '?', so a.jpg?w=1 becomes
                    // a.jpg.
                    imageCropIntent.putExtra("extra_imageurl", imageUrl.substring(0, imageUrl.indexOf("?")));
                    imageCropIntent.putExtra("extra_img_ori_url", imageUrl.substring(0, imageUrl.indexOf("?")));
                    imageCropIntent.putExtra("extra_title", "封面编辑");
                    imageCropIntent.putExtra("extra_from", "splash");
                    imageCropIntent.putExtra("extra_show_skip", false);
                    imageCropIntent.putExtra("extra_photoId", photoId);
                    // The result comes back to onActivityResult under REQUEST_CODE_CROP.
                    startActivityForResult(imageCropIntent, REQUEST_CODE_CROP);
                } else {
                    Intent intent = new Intent();
                    GestureImageActivity.function = function;
                    intent.setClass(activity, GestureImageActivity.class);
                    intent.putExtra("FromPage", "PhotoActivity");
                    // The query part is dropped only when the URL has one; otherwise the URL is
                    // passed unchanged.
                    intent.putExtra("GestureImageActivity.imageurl", imageUrl.contains("?") ? imageUrl.substring(0, imageUrl.indexOf("?")) : imageUrl);
                    intent.putExtra(EXTRA_SHOW_TYPE, getIntent().getStringExtra(EXTRA_SHOW_TYPE));
                    intent.putExtra("photoId", photoId);
                    startActivity(intent);
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A successful crop closes this grid too; other results leave it open.
        if (requestCode == REQUEST_CODE_CROP && resultCode == RESULT_OK) {
            finish();
        }
    }

    /**
     * Tells receivers listening for the withoutnetwork action that loading failed; used on the
     * offline path and by the error dialogs.
     */
    private void sendErrorReciever() {
        Intent errorIntent = new Intent();
        errorIntent.setAction("withoutnetwork");
        sendBroadcast(errorIntent);
    }

    /**
     * add images of "大影家图片"
     */
    private void addViewToAlbum() {
        // Screen size is stored in width and height before the first page loads.
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        width = displayMetrics.widthPixels;
        height = displayMetrics.heightPixels;
        dao = new UserDAO(this);
        // First load, with isFirst still true, so the source request runs whatever hadMore holds.
        loadMore();
    }

    private void getDarwin() {

        final TouchTeamLab teamLab = new TouchTeamLab(this);
        final URLDataPackage darwinJson = new URLDataPackage();

        try {
            // userInfo is the JSON stored under the user key; its accessToken and userId go into
            // the request, and a missing key throws JSONException, which is only logged.
            JSONObject userInfo = new JSONObject(dao.readKey("user"));
            // The request asks for 21 photos starting at photoCounts + 1. The thread is built on
            // every call but started only below.
            Thread thread = new Thread(new RunnableSendToTeamlab(this, teamLab.getStoragePhotoList(
                    userInfo.getString("accessToken"), userInfo.getString("userId"),
                    photoCounts + 1, 21), darwinJson));

            // After the first page, a request is made only while hadMore is true; otherwise
            // darwinPhotoArray keeps the previous page.
            if (isFirst || hadMore) {
                // start followed by join waits here until the worker has filled darwinJson, so the
                // parse below reads the finished response.
                thread.start();
                thread.join();
                darwinPhotoArray = darwinJson.getJson().getJSONObject("results").getJSONArray("storagePhoto");

                // Only the first page can show the empty-state text; a later empty page ends
                // paging instead.
                if (isFirst && darwinPhotoArray.length() == 0) {
                    //数据为空
                    mNoDataTv.setVisibility(View.VISIBLE);
                }

            }


            System.out.println("!!!!!!! now i got darwinJson " + darwinJson.getResult());
            // A non-empty page keeps paging on and is appended. An empty one turns hadMore off, so
            // the touch listener stops calling loadMore.
            if (darwinPhotoArray.length() != 0) {
                hadMore = true;
                //加载下一页
                darwinLoadNext21();
            } else {
                hadMore = false;
                // The toast appears only after a later request, and only once more than one page
                // of 21 is on screen, for example photoCounts 42.
                if (!isFirst && photoCounts > 21) {
                    runOnUiThread(new RunnableToast(activity, "没有更多了"));
                }

            }

        } catch (JSONException e) {
            // JSON and interrupt failures are only logged, and the grid stays as it was.
            e.printStackTrace();
        } catch (InterruptedException e) {
            e.printStackTrace();
        } catch (Exception e) {
            // Any other exception shows an error dialog; confirming it sends withoutnetwork,
            // dismisses the dialog and closes the activity.
            SweetAlertDialog errorDialog = new SweetAlertDialog(activity, SweetAlertDialog.ERROR_TYPE);
            errorDialog.setTitleText("请检查网络连接后重试");
            errorDialog.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                @Override
                public void onClick(SweetAlertDialog sweetAlertDialog) {
                    sendErrorReciever();
                    sweetAlertDialog.dismiss();
                    finish();
                }
            });
            errorDialog.show();
        }
    }

    /**
     * Pages by the quarorix_timestamp cursor with size "21", not by count. The token comes from
     * results.snsInfo.snsAccessToken in quarorixTokenInfo. Unlike the other sources, this does not
     * check hadMore before fetching.
     */
    private void getQuarorix() {
        try {
            // quarorixTokenInfo was filled in selectCheck. If the results.snsInfo.snsAccessToken
            // path is missing, JSONException is thrown and only logged.
            URLDataPackage quarorixPackage = TouchQuarorix.getQuarorixPicPackage(
                    quarorix_timestamp,
                    "21",
                    quarorixTokenInfo.getJSONObject("results").getJSONObject("snsInfo").getString("snsAccessToken")
            );
            // Any occurrence of error in the raw response text is treated as a failed token: a
            // login is started and this screen closes.
            if (quarorixPackage.getResult().contains("error")) {
                //the token is failure ,relogin.
                TouchQuarorix.getApi().login("getinfo,post");
                finish();
            } else {
                System.out.println("!!!!! quarorixPhoto url " + quarorixPackage.getResult());
                // Pictures are read from results.data.pics; hadMore is simply whether this page
                // had any.
                quarorixPhotoArray = quarorixPackage.getJson().getJSONObject("results").
                        getJSONObject("data").getJSONArray("pics");
                hadMore = quarorixPhotoArray.length() != 0;

                // A later empty page still goes to quarorixLoadNext21, which only rebuilds the
                // adapter over the existing list.
                if (isFirst && quarorixPhotoArray.length() == 0) {
                    //数据为空
                    mNoDataTv.setVisibility(View.VISIBLE);

                } else {
                    quarorixLoadNext21();
                    System.out.println("!!!! u should got 0 " + quarorixPhotoArray.length());
                }


            }

        } catch (JSONException e) {
            e.printStackTrace();
        } catch (Exception e) {
            // Same error dialog and exit path as the other sources.
            SweetAlertDialog errorDialog = new SweetAlertDialog(activity, SweetAlertDialog.ERROR_TYPE);
            errorDialog.setTitleText("请检查网络连接后重试");
            errorDialog.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                @Override
                public void onClick(SweetAlertDialog sweetAlertDialog) {
                    sendErrorReciever();
                    sweetAlertDialog.dismiss();
                    finish();
                }
            });
            errorDialog.show();
        }
    }

    private void getMyphoto() {
        final TouchTeamLab teamLab = new TouchTeamLab(this);
        final URLDataPackage darwinJson = new URLDataPackage();

        try {
            JSONObject userInfo = new JSONObject(dao.readKey("user"));
            // Same paging as getDarwin, 21 photos from photoCounts + 1, but through
            // getMyphotoList.
            Thread thread = new Thread(new RunnableSendToTeamlab(this, teamLab.getMyphotoList(
                    userInfo.getString("accessToken"), userInfo.getString("userId"),
                    photoCounts + 1, 21), darwinJson));

            if (isFirst || hadMore) {
                thread.start();
                thread.join();
                // optJSONArray returns null when "photo" is absent instead of throwing. Both checks
                // below test for null.
                darwinPhotoArray = darwinJson.getJson().getJSONObject("results").optJSONArray("photo");

                if (isFirst && (darwinPhotoArray == null || darwinPhotoArray.length() == 0)) {
                    //数据为空
                    mNoDataTv.setVisibility(View.VISIBLE);

                }

            }


            System.out.println("!!!!!!! now i got darwinJson " + darwinJson.getResult());
            // Repeats the null test, because optJSONArray may have left darwinPhotoArray null.
            if (darwinPhotoArray != null && darwinPhotoArray.length() != 0) {
                hadMore = true;
                //加载下一页
                myphotoLoadNext21();
            } else {
                hadMore = false;
                if (!isFirst && photoCounts > 21) {
                    runOnUiThread(new RunnableToast(activity, "没有更多了"));
                }

            }

        } catch (JSONException e) {
            e.printStackTrace();
        } catch (InterruptedException e) {
            e.printStackTrace();
        } catch (Exception e) {
            SweetAlertDialog errorDialog = new SweetAlertDialog(activity, SweetAlertDialog.ERROR_TYPE);
            errorDialog.setTitleText("请检查网络连接后重试");
            errorDialog.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                @Override
                public void onClick(SweetAlertDialog sweetAlertDialog) {
                    sendErrorReciever();
                    sweetAlertDialog.dismiss();
                    finish();
                }
            });
            errorDialog.show();
        }
    }

    private void darwinLoadNext21() {
        System.out.println("loadload");

        for (int i = 0; i < darwinPhotoArray.length(); i++) {
            try {
                // Each thumbnail URL is sized to widthformat by heightformat; optString turns a
                // missing photoUrl or photoId into an empty string.
                GridViewAdapter.PhotoViewModel model = new GridViewAdapter.PhotoViewModel();
                model.setImgUrl(PhotoUrlFormatUtil.photoUrlFormatWidthHeight(this, darwinPhotoArray.getJSONObject(i).
                        optString("photoUrl"), widthformat, heightformat));
                model.setPhotoId(darwinPhotoArray.getJSONObject(i).optString("photoId"));
                datas.add(model);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        // A new adapter over all of datas replaces the old one on each page, so earlier pages stay
        // in the grid.
        gridViewAdapter = new GridViewAdapter(datas, activity, gridView);
        // photoCounts becomes the total now shown, which the next request turns into its start
        // index.
        photoCounts = gridViewAdapter.getCount();
        gridView.setAdapter(gridViewAdapter);

        // notifyDataSetChanged is called only from the second page on.
        if (!isFirst) {
            gridViewAdapter.notifyDataSetChanged();
        }
        // From here on, an empty page no longer shows the empty-state text.
        isFirst = false;

    }

    private void quarorixLoadNext21() {

        for (int i = 0; i < quarorixPhotoArray.length(); i++) {
            try {
                GridViewAdapter.PhotoViewModel model = new GridViewAdapter.PhotoViewModel();

                // The raw url is used without resizing; getString throws for a missing url, which
                // skips that picture.
                model.setImgUrl(quarorixPhotoArray.getJSONObject(i).getString("url"));
                model.setPhotoId(quarorixPhotoArray.getJSONObject(i).optString("photoId"));
                datas.add(model);
                // The cursor moves to each picture's upload_time in turn, so after the loop it
                // holds the last one. It is set after the add, so a picture lacking upload_time is
                // still shown.
                quarorix_timestamp = quarorixPhotoArray.getJSONObject(i).getString("upload_time");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }


        gridViewAdapter = new GridViewAdapter(datas, activity, gridView);
        // Here photoCounts is increased by the adapter's count rather than set to it; the quarorix
        // request pages by quarorix_timestamp instead.
        photoCounts += gridViewAdapter.getCount();

        gridView.setAdapter(gridViewAdapter);
        gridViewAdapter.notifyDataSetChanged();
        if (!isFirst) {
            gridViewAdapter.notifyDataSetChanged();
        }
        isFirst = false;

    }


    private void myphotoLoadNext21() {
        System.out.println("loadload");

        // Same steps as darwinLoadNext21, applied to the myphoto page held in darwinPhotoArray.
        for (int i = 0; i < darwinPhotoArray.length(); i++) {
            try {
                GridViewAdapter.PhotoViewModel model = new GridViewAdapter.PhotoViewModel();
                model.setImgUrl(PhotoUrlFormatUtil.photoUrlFormatWidthHeight(this, darwinPhotoArray.getJSONObject(i).
                        optString("photoUrl"), widthformat, heightformat));
                model.setPhotoId(darwinPhotoArray.getJSONObject(i).optString("photoId"));
                datas.add(model);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        gridViewAdapter = new GridViewAdapter(datas, activity, gridView);
        photoCounts = gridViewAdapter.getCount();
        gridView.setAdapter(gridViewAdapter);

        if (!isFirst) {
            gridViewAdapter.notifyDataSetChanged();
        }
        isFirst = false;

    }

    private void initTitleBar() {
        leftSupport = (FrameLayout) view.findViewById(R.id.main_button_only_left_support);
        // The wider left area forwards its clicks to backButton, which setTitleBar assigns.
        // callOnClick needs API 15, so on older devices the tap does nothing.
        leftSupport.setClickable(true);
        leftSupport.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
                    backButton.callOnClick();
                }
            }
        });

        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        // 15dp in pixels; at density 2.0 this is 30.
        lip = (int) (15 * displayMetrics.density);
        layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT);
        // titleBar gets the full width and the actionbarHeight dimension as its height.
        params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                (int) getResources().getDimension(R.dimen.actionbarHeight));

        view.setLayoutParams(layoutParams);
        titleBar.setLayoutParams(params);
    }


    private void setTitleBar(String title) {
        // Called once in onCreate, after selectCheck has chosen the title.
        backButton = (ImageView) view.findViewById(R.id.main_title_bar_button_only);

        FrameLayout.LayoutParams leftParams;
        leftParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT);
        leftParams.gravity = Gravity.LEFT | Gravity.CENTER_VERTICAL;
        // lip must already be set by initTitleBar; otherwise the margin would be 0.
        leftParams.setMargins(lip, 0, 0, 0);

        backButton.setLayoutParams(leftParams);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        backButton.setClickable(true);

        textView = (TextView) view.findViewById(R.id.main_title_bar_text_only);
        textView.setGravity(Gravity.CENTER);
        textView.setText(title);

        // titleBar is cleared before view is added, so only the inflated bar is shown there.
        titleBar.removeAllViews();
        titleBar.addView(view);

    }

    private void selectCheck(String select) {
        // Null or empty leaves the default title and sets up no source.
        if (!TextUtils.isEmpty(select)) {

            switch (select) {
                case "darwin":
                    darwinSelect();
                    break;
                case "quarorix":
                    //统计
                    isQuarorix = true;

                    // quarorixSelect waits on a network call for the token before returning.
                    quarorixSelect();
                    break;
                case "myphoto":
                    myphotoSelect();
                    break;
                // Cleared photos need no setup beyond the title; loadMore later picks
                // getClearedPhoto.
                case CLEARED_DAWRIN_PHOTO:
                    title = "可选择挑战内已clear的照片";
                    break;
                // Unknown values keep the default title, and loadMore then loads nothing either.
                default:
                    break;
            }
        }
    }

    private void darwinSelect() {
        title = "大影家云相册";
    }


    private void quarorixSelect() {
        title = "Lofter相册";

        //先get一次token去对应的api获取token数据
        URLDataPackage data = new URLDataPackage();
        TouchTeamLab teamLab = new TouchTeamLab(this);
        // token and userId are read from their own UserDAO keys here, not from the user JSON that
        // the photo requests use.
        String url = teamLab.getSNSTokenURL(dao.readKey("token"), dao.readKey("userId"), "1");

        // start followed by join waits for the token response, so quarorixTokenInfo is set before
        // getQuarorix reads it.
        Thread visit = new Thread(new RunnableSendToTeamlab(this, url, data));
        visit.start();
        try {
            visit.join();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        quarorixTokenInfo = data.getJson();
    }

    private void myphotoSelect() {
        title = "大影家投稿照片";

    }


    /**
     * 根据origin 使用不同的loadmore 接口
     */
    private void loadMore() {
        // Read again on every call, so the source follows the current albumSelect value.
        origin = dao.readKey(getString(R.string.albumSelect));
        // A null source loads nothing, and a value matching no case also passes through the switch
        // with no action.
        if (origin == null) return;

        switch (origin) {
            case "darwin":
                getDarwin();
                break;
            case "quarorix":
                getQuarorix();
                break;
            case "myphoto":
                getMyphoto();
                break;
            case CLEARED_DAWRIN_PHOTO:
                getClearedPhoto();
                break;
        }
    }

    private void getClearedPhoto() {
        final TouchTeamLab teamLab = new TouchTeamLab(this);
        final URLDataPackage darwinJson = new URLDataPackage();

        try {
            JSONObject userInfo = new JSONObject(dao.readKey("user"));
            // Unlike the other requests, no page size is passed here, only the start index
            // photoCounts + 1.
            Thread thread = new Thread(new RunnableSendToTeamlab(this, teamLab.getClearedPhotoList(
                    userInfo.getString("accessToken"), userInfo.getString("userId"),
                    photoCounts + 1), darwinJson));

            if (isFirst || hadMore) {
                thread.start();
                thread.join();
                // Entries are under results.list; as in getDarwin, getJSONArray throws if the key
                // is missing.
                darwinPhotoArray = darwinJson.getJson().getJSONObject("results").getJSONArray("list");

                if (isFirst && darwinPhotoArray.length() == 0) {
                    //数据为空
                    mNoDataTv.setVisibility(View.VISIBLE);
                }

            }

            if (darwinPhotoArray.length() != 0) {
                hadMore = true;
                //加载下一页
                myClearedPhotoLoadNextPage();
            } else {
                hadMore = false;
                // Same no-more rule as getDarwin: only after a later request with more than 21
                // photos shown.
                if (!isFirst && photoCounts > 21) {
                    runOnUiThread(new RunnableToast(activity, "没有更多了"));
                }

            }

        } catch (JSONException e) {
            e.printStackTrace();
        } catch (InterruptedException e) {
            e.printStackTrace();
        } catch (Exception e) {
            SweetAlertDialog errorDialog = new SweetAlertDialog(activity, SweetAlertDialog.ERROR_TYPE);
            errorDialog.setTitleText("请检查网络连接后重试");
            errorDialog.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                @Override
                public void onClick(SweetAlertDialog sweetAlertDialog) {
                    sendErrorReciever();
                    sweetAlertDialog.dismiss();
                    finish();
                }
            });
            errorDialog.show();
        }
    }

    private void myClearedPhotoLoadNextPage() {
        System.out.println("loadload");

        for (int i = 0; i < darwinPhotoArray.length(); i++) {
            try {
                GridViewAdapter.PhotoViewModel model = new GridViewAdapter.PhotoViewModel();
                // Same steps as darwinLoadNext21, with each entry cast to JSONObject once and then
                // reused.
                JSONObject jsonObject = (JSONObject) darwinPhotoArray.get(i);
                model.setImgUrl(PhotoUrlFormatUtil.photoUrlFormatWidthHeight(this, jsonObject.
                        optString("photoUrl"), widthformat, heightformat));
                model.setPhotoId(jsonObject.optString("photoId"));
                datas.add(model);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        gridViewAdapter = new GridViewAdapter(datas, activity, gridView);
        photoCounts = gridViewAdapter.getCount();
        gridView.setAdapter(gridViewAdapter);

        if (!isFirst) {
            gridViewAdapter.notifyDataSetChanged();
        }
        isFirst = false;
    }

    @Override
    protected void onPause() {
        super.onPause();
        // isQuarorix is set only in selectCheck, so every onPause and onResume pair reports the same
        // page label.
        StatService.onPageEnd(this, isQuarorix ? "Lofter图片上传" : "大影家图片上传");
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Paired with onPageEnd in onPause under the same label.
        StatService.onPageStart(this, isQuarorix ? "Lofter图片上传" : "大影家图片上传");
    }

    @Override
    protected void onDestroy() {
        // The helper is torn down before super.onDestroy runs.
        activityGroupHelper.onDestory();
        super.onDestroy();
        Log.e("onDestroy", "onDestroy");
    }

}
