/*
 * Lists the device's local image folders and opens the image picker for the folder the user taps.
 * onCreate reads the screen metrics, sets the layout, joins the activity group, binds the views
 * and creates the ImageFetcher, then calls initTitleBar and initView. That order matters: the
 * title bar needs displayMetrics and the injected titleBar, and initView needs mHelper and
 * mNoDataTv. initView loads the folder list, moves a folder named "camera" to the front and backs
 * the ListView with that same list. A tap hands the chosen folder and the static callback on to
 * ChooseImageActivity.
 */
package cn.com.fenrovex.darwin;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import cn.com.fenrovex.darwin.database.UserDAO;
import cn.com.fenrovex.darwin.exception.CustomReportException;
import cn.com.fenrovex.darwin.group.adapter.LvAdapterForFoldersAct;
import cn.com.fenrovex.darwin.group.bean.ImageBucket;
import cn.com.fenrovex.darwin.group.common.ImageFetcher;
import cn.com.fenrovex.darwin.helper.ActivityGroupHelper;
import cn.com.fenrovex.darwin.helper.ContextDelieverParamHelper;

import com.baidu.mobstat.StatService;
import com.tencent.bugly.crashreport.CrashReport;

import java.util.ArrayList;
import java.util.Collections;

import org.greenrobot.eventbus.EventBus;

import wendu.webviewjavascriptbridge.WVJBWebView;

public class FoldersActivity extends BaseActivity {
    private ImageView backButton;
    @InjectView(R.id.listview)
    ListView mListView;

    @InjectView(R.id.local_album_title_bar_layout)
    LinearLayout titleBar;

    @InjectView(R.id.no_data_tv)
    TextView mNoDataTv;

    private DisplayMetrics displayMetrics;
    private LvAdapterForFoldersAct mAdapter;
    /**
     * The adapter and the click handler share this one list, so the list position from a click
     * indexes the same order the rows were drawn in.
     */
    private ArrayList<ImageBucket> IMAGE_LIST = new ArrayList<>();

    private ImageFetcher mHelper;
    private int status_height = 0;
    /**
     * Whatever callback is held here when a row is tapped is copied into
     * ChooseImageActivity.function before that screen starts.
     */
    public static WVJBWebView.WVJBResponseCallback function = null;
    //activity堆栈控制
    private ActivityGroupHelper activityGroupHelper;
    private UserDAO dao;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        dao = new UserDAO(FoldersActivity.this);
        displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);//取屏幕宽高
        setContentView(R.layout.activity_folders);
        activityGroupHelper = new ActivityGroupHelper(this);
        activityGroupHelper.onCreate();
        // Must run before initTitleBar and initView, because both read the injected views.
        ButterKnife.inject(this);
        mHelper = new ImageFetcher(FoldersActivity.this);
        initTitleBar();
        initView();
    }

    private void initTitleBar() {
        View titleView = getLayoutInflater().inflate(R.layout.title_bar_main_left_only, null);
        FrameLayout.LayoutParams titleViewParams = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        titleView.setLayoutParams(titleViewParams);
        titleView.setBackgroundResource(R.color.transparent_color);
        FrameLayout leftSupport = (FrameLayout) titleView.findViewById(R.id.main_button_only_left_support);
        leftSupport.setClickable(true);
        // Clicks on the wider frame are forwarded to backButton. callOnClick exists only from API
        // 15, so on older devices a tap on the frame does nothing.
        leftSupport.setOnClickListener(new View.OnClickListener() { //增大按钮点击区域
            @Override
            public void onClick(View v) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
                    backButton.callOnClick();
                }
            }
        });
        backButton = (ImageView) titleView.findViewById(R.id.main_title_bar_button_only);
        // A 15dp left margin converted to pixels. At density 2.0 it is 30px.
        final int lip = (int) (15 * displayMetrics.density);
        FrameLayout.LayoutParams backButtonParams = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT);
        backButtonParams.gravity = Gravity.CENTER_VERTICAL | Gravity.LEFT;
        backButtonParams.setMargins(lip, 0, 0, 0);
        backButton.setLayoutParams(backButtonParams);
        backButton.setClickable(true);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        TextView textView = (TextView) titleView.findViewById(R.id.main_title_bar_text_only);
        textView.setGravity(Gravity.CENTER);
        textView.setText("本地相册");
        // titleBar is the injected container, so this needs ButterKnife.inject to have run first.
        titleBar.addView(titleView);
    }


    private void initView() {

        IMAGE_LIST = mHelper.getImagesBucketList(true);

        //将 Camera 文件夹排列在第一个
        setCameraFirst(IMAGE_LIST);
        mListView = (ListView) findViewById(R.id.listview);
        // The ListView shows mNoDataTv whenever the adapter holds no rows.
        mListView.setEmptyView(mNoDataTv);
        mAdapter = new LvAdapterForFoldersAct(FoldersActivity.this, IMAGE_LIST);
        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // A null folder does not open the picker. It is sent to the crash reporter
                // together with the whole list.
                ImageBucket currentBucket = IMAGE_LIST.get(i);
                if (currentBucket != null) {
                    gotoChooseImageActivity(currentBucket);
                } else {
                    CrashReport.postCatchedException(new CustomReportException("FoldersActivity页面,点击了bucket信息为空的数据!" + IMAGE_LIST));
                }
            }
        });
        // Also makes the empty text visible right away when no folders were found.
        if (IMAGE_LIST.size() == 0) {
            mNoDataTv.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 将 Camera 文件夹排列在第一个
     */
    private void setCameraFirst(ArrayList<ImageBucket> imageBuckets) {
        if (imageBuckets != null) {
            for (int i = 0; i < imageBuckets.size(); i++) {
                if (!TextUtils.isEmpty(imageBuckets.get(i).bucketName) && "camera".equals(imageBuckets.get(i).bucketName.toLowerCase())) {
                    Collections.swap(imageBuckets, 0, i);
                }
            }
        }
    }

    /**
     * The folder travels through ContextDelieverParamHelper under a fixed key, not as an intent
     * extra. An exception while storing it or starting the picker is reported with the folder name
     * and image count, and no screen opens.
     */
    private void gotoChooseImageActivity(ImageBucket currentBucket) {
        Intent intent = new Intent();
        ChooseImageActivity.function = function;
        intent.setClass(FoldersActivity.this, ChooseImageActivity.class);
        try {
            ContextDelieverParamHelper.putParam("ChooseImageActivity.EXTRA_BUCKET", currentBucket);
            startActivity(intent);
        } catch (Exception e) {
            CrashReport.postCatchedException(new CustomReportException("查看照片一览数过大：" + currentBucket.bucketName + "," + currentBucket.imageList.size()));
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Starts page timing for the label that onPause closes, so the two labels must stay
        // identical.
        StatService.onPageStart(this, "本地相册");
    }

    @Override
    protected void onPause() {
        super.onPause();
        StatService.onPageEnd(this, "本地相册");
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        // Releases this screen from the activity group before the base teardown runs.
        activityGroupHelper.onDestory();
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }

}
