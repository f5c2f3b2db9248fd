/*
 * Shows a dialog that pages through campaigns, each drawn from its inline HTML in a bridged web
 * view, with indicator points and a repeating five-second auto-advance. Either constructor only
 * stores the data and reads the screen metrics, and onCreate builds all of it through initView:
 * one page per campaign, with a list of exactly two doubled to four, all handed to
 * ViewPagerAdapter. The background, the skip text, the back key and any "darwin" bridge call from
 * a page each close the dialog, and clicks and bridge calls also log a statistic. Touching the
 * pager pauses auto-advance, onStop ends it, and the static instance points at the popup currently
 * shown.
 */
package cn.com.fenrovex.darwin.ui.widget;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.ApplicationInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.fenrovex.darwin.R;
import cn.com.fenrovex.darwin.adapter.ViewPagerAdapter;
import cn.com.fenrovex.darwin.modules.service.api.response.Campaign;
import cn.com.fenrovex.darwin.modules.service.api.response.result.ChallengeResult;
import cn.com.fenrovex.darwin.statistics.H5StatisticsUtil;
import cn.com.fenrovex.darwin.wbjs.DefaultHandler;

import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

import wendu.webviewjavascriptbridge.WVJBWebView;

public class AdvertisementPopup extends Dialog {

    private Context context;
    private Activity activity;

    private RelativeLayout root;
    private TextView skip;

    private ViewPager vp;
    private LinearLayout vpPoints;

    private List<Campaign> dataList;
    private ChallengeResult result;
    /**
     * Index of the lit indicator point. It always names an original campaign, so it is 0 or 1 when
     * a pair has been doubled, and the bridge handler uses it to pick the campaign it logs.
     */
    private int vpPointIndex = 0;
    /**
     * vpRunFlg is false while a finger is on the pager, and vpStopFlg is set once in onStop to end
     * the vpRun loop.
     */
    private boolean vpRunFlg;
    private boolean vpStopFlg;
    /**
     * Time of the last touch release in milliseconds. It starts at 0, so the first tick is never
     * held back.
     */
    private long upTime;
    private ArrayList<WVJBWebView> vpList;
    private ArrayList<View> viewList;
    private ViewPagerAdapter vpAdapter;
    private DisplayMetrics displayMetrics;
    /**
     * Reassigned for every page in initView, so afterwards it holds only the last page's web view.
     */
    WVJBWebView webview;

    private DefaultHandler defaultHandler;
    /**
     * Set in onCreate and onStart and cleared in onStop, so other code can reach the popup that is
     * currently showing.
     */
    public static AdvertisementPopup instance;
    boolean isSecPage;
    /**
     * Indicator points and looping start only when there are more campaigns than this, so a single
     * campaign shows no points.
     */
    public static int canScrollCount = 1;

    /**
     * Stays -1 with the first constructor, so fromStr returns an empty name for the statistics.
     */
    private int from = -1;  // 1: 影家首页; 2：群的主页

    public AdvertisementPopup(Context context, Activity activity,
                              ChallengeResult result) {
        super(context, R.style.dialog_share_theme);
        vpList = new ArrayList<>();
        viewList = new ArrayList<>();
        dataList = new ArrayList<>();
        isSecPage = true;
        vpRunFlg = true;
        vpStopFlg = false;
        this.context = context;
        this.activity = activity;
        // This replaces the empty list made above with the caller's list, and initView may append
        // to that same list object.
        this.dataList = result.campaigns;
        this.result = result;
        displayMetrics = new DisplayMetrics();
        // The screen metrics are read here because initView sizes the pager from widthPixels and
        // density.
        activity.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
    }

    /**
     * 活动弹框构造函数
     *
     * @param from     页面标识
     */
    public AdvertisementPopup(Context context, Activity activity,
                              List<Campaign> dataList, int from) {
        super(context, R.style.dialog_share_theme);
        vpList = new ArrayList<>();
        viewList = new ArrayList<>();
        this.dataList = dataList;
        isSecPage = true;
        vpRunFlg = true;
        vpStopFlg = false;
        this.context = context;
        this.activity = activity;
        this.dataList = dataList;
        this.from = from;
        displayMetrics = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.view_advert_popup);
        instance = this;
        initView();
    }

    private void initView() {
        // The back key closes the dialog directly and returns true to consume the event.
        setOnKeyListener(new OnKeyListener() {

            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    dismiss();
                    return true;
                }
                return false;
            }
        });

        setCancelable(true);
        root = (RelativeLayout) findViewById(R.id.root);
        skip = (TextView) findViewById(R.id.skip);
        vp = (ViewPager) findViewById(R.id.view_pager);
        vpPoints = (LinearLayout) findViewById(R.id.points);

        // The pager is 80% of the screen width with a 630:876 aspect ratio. For example, 1080 px
        // gives 864 × 1201 px.
        double vpW = displayMetrics.widthPixels * 0.8;
        double vpH = vpW / 630d * 876d;
        RelativeLayout.LayoutParams vpLayout = new RelativeLayout.LayoutParams((int) vpW, (int) vpH);
        vpLayout.addRule(RelativeLayout.CENTER_IN_PARENT);

        vp.setLayoutParams(vpLayout);

        root.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The cast requires the context to be an Activity. The label reads "关闭" + page
                // name + "广告".
                H5StatisticsUtil.addStatistic((Activity) context,
                        "关闭" + fromStr(from) + "广告");
                dismiss();
            }
        });

        skip.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                H5StatisticsUtil.addStatistic((Activity) context,
                        "关闭" + fromStr(from) + "广告");
                dismiss();
            }
        });

        // Two campaigns are doubled to four pages, A B A B. The extra two indicator points are
        // removed after the loop.
        boolean isTwo = false;
        if (dataList.size() == 2) {
            dataList.addAll(dataList);
            isTwo = true;
        }

        for (int i = 0; i < dataList.size(); i++) {
            View viewAdapter;
            // API 23 and above inflate adapter_adv1, and older versions inflate adapter_adv.
            if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                viewAdapter = LayoutInflater.from(context).inflate(R.layout.adapter_adv1, null);
            } else {
                viewAdapter = LayoutInflater.from(context).inflate(R.layout.adapter_adv, null);
            }

            String body = dataList.get(i).mobileHtml;
            webview = (WVJBWebView) viewAdapter.findViewById(R.id.webView);
            webview.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
            webview.setVerticalScrollBarEnabled(false);
            webview.setHorizontalScrollBarEnabled(false);
            webview.getSettings().setJavaScriptEnabled(true);
            webview.getSettings().setAppCacheEnabled(true);
            webview.getSettings().setCacheMode(1);
            webview.getSettings().setBlockNetworkLoads(false);
            webview.getSettings().setDomStorageEnabled(true);
            webview.getSettings().setAllowFileAccessFromFileURLs(false);
            webview.getSettings().setAllowFileAccess(true);
            webview.getSettings().setAllowUniversalAccessFromFileURLs(false);
            webview.getSettings().setSaveFormData(false);
            webview.getSettings().setSavePassword(false);
            webview.getSettings().setDatabaseEnabled(true);

            // Remote debugging of web content is on only when the app is built debuggable. The
            // static call repeats for each page.
            WVJBWebView.setWebContentsDebuggingEnabled(
                    (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0);

            webview.setWebViewClient(new WebViewClient() {
                @Override
                public void onPageFinished(WebView webView, String s) {
                    super.onPageFinished(webView, s);
                    //设置setBlockNetworkImage(false);才能显示出图片：
                    webView.getSettings().setBlockNetworkImage(false);
                }
            });

            // Every page registers the same bridge handler. A call parses the JSON, forwards it to
            // the shared DefaultHandler, logs a statistic and then closes the dialog.
            webview.registerHandler("darwin", new WVJBWebView.WVJBHandler<String, String>() {
                @Override
                public void handler(String data, WVJBWebView.WVJBResponseCallback<String> callback) {
                    if (defaultHandler == null) {
                        // Fetched lazily on the first bridge call and reused for all pages.
                        defaultHandler = DefaultHandler.getInstance();
                    }

                    try {
                        JSONObject jsonObject = new JSONObject(data);
                        // Marks the request as coming from the advertisement popup before it is
                        // forwarded.
                        jsonObject.put("fromAdv", "1");
                        defaultHandler.handler(activity, jsonObject.toString(), callback);
                        // The logged campaign is the one at the lit point, not necessarily the
                        // page that made the call.
                        H5StatisticsUtil.addStatistic((Activity) context, dataList.get(vpPointIndex).campaignId + "-"
                                + dataList.get(vpPointIndex).name + "-" + fromStr(from) + "广告");
                        dismiss();
                    } catch (JSONException e) {
                        e.printStackTrace();
                        dismiss();
                    }
                }
            });

            // Loads the campaign's HTML string directly, with no base URL or history URL.
            webview.loadDataWithBaseURL(null, body, "text/html", "UTF-8", null);
            vpList.add(webview);
            viewList.add(viewAdapter);

            // Each point is 15dp square with a 10dp left gap except the first, and uses
            // point_selector. Enabled means the current page.
            if (dataList.size() > canScrollCount) {
                View view = new View(context);
                LinearLayout.LayoutParams point_params = new LinearLayout.LayoutParams((int) (15 * displayMetrics.density), (int) (15 * displayMetrics.density));
                if (i > 0)
                    point_params.leftMargin = (int) (10 * displayMetrics.density);
                view.setBackgroundResource(R.drawable.point_selector);
                view.setLayoutParams(point_params);
                view.setEnabled(false);
                vpPoints.addView(view);
                vpPoints.getChildAt(i).setEnabled(false);
            }
        }

        // Removes the two points made for the copied pages. Index 3 goes first so that index 2 has
        // not shifted.
        if (isTwo) {
            vpPoints.removeViewAt(3);
            vpPoints.removeViewAt(2);
        }

        vpAdapter = new ViewPagerAdapter(viewList, vpList, dataList, result, activity);
        vp.setAdapter(vpAdapter);

        // The start index is a multiple of the page count. For 3 pages it is 30, and 30 % 3 = 0
        // matches point 0, lit below.
        if (dataList.size() > canScrollCount)
            vp.setCurrentItem(vpList.size() * 10);
        else
            vp.setCurrentItem(0);

        if (dataList.size() > canScrollCount) {
            vpPointIndex = 0;
            vpPoints.getChildAt(vpPointIndex).setEnabled(true);
        }
        //开启轮询
        startRun();

        final boolean finalIsTwo = isTwo;
        vp.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                ;
            }

            @Override
            public void onPageSelected(int position) {
                if (dataList.size() > canScrollCount) {
                    // Maps a page position to a point. For example, with a doubled pair, position
                    // 43 % 4 = 3, then minus 2 gives point 1.
                    int newPosition = position % vpList.size();
                    if (finalIsTwo) {
                        if (newPosition > 1) {
                            newPosition -= 2;  // 复制出的页对应原来的两个指示点
                        }
                    }
                    // Lights the new point, clears the old one, and records the index for the next
                    // change and for the bridge log.
                    vpPoints.getChildAt(newPosition).setEnabled(true);
                    vpPoints.getChildAt(vpPointIndex).setEnabled(false);
                    vpPointIndex = newPosition;
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                ;
            }
        });

        // DOWN or MOVE pauses auto-advance. UP resumes it and stamps upTime, so the next advance
        // waits at least 5 s after release.
        vp.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                boolean isMove = false;
                if (event.getAction() == MotionEvent.ACTION_DOWN
                        || event.getAction() == MotionEvent.ACTION_MOVE) {  // 滑动图片时停止
                    vpRunFlg = false;
                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    vpRunFlg = true;
                    upTime = System.currentTimeMillis();
                }
                // Returns false so the ViewPager still receives the touch and can handle swipes.
                return isMove;
            }
        });
    }

    /**
     * Runs every 5 s. Unless the dialog has stopped, it advances one page when there is no touch
     * and upTime is at least 5000 ms old, then reschedules itself through VpHandler. For example,
     * a release at t = 12 s skips the tick at 15 s and advances at 20 s.
     */
    Runnable vpRun = new Runnable() {
        @Override
        public void run() {
            if (!vpStopFlg) {
                if (vpRunFlg) {
                    long currentTime = System.currentTimeMillis();
                    if (currentTime - upTime >= 5000) {
                        vp.setCurrentItem(vp.getCurrentItem() + 1, true);
                    }
                }
                // Rescheduling happens even while the pager is touched, so the loop continues
                // until vpStopFlg is set.
                VpHandler.sendEmptyMessage(0);
            }
        }
    };

    /**
     * Posts vpRun once after 5 s. Repetition comes from vpRun sending a message whose handler
     * calls this again.
     */
    private void startRun() {
        VpHandler.postDelayed(vpRun, 5000);
    }

    /**
     * Handler on the thread that creates the popup. Any message simply restarts the 5 s delay.
     */
    Handler VpHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            startRun();
        }
    };

    @Override
    protected void onStart() {
        super.onStart();
        // Set again so a popup shown a second time becomes the current instance once more.
        instance = this;
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Stops the loop at its next tick. After that tick, nothing is posted again.
        vpStopFlg = true;
        // Cleared only if it still points here, so a newer popup's reference is kept.
        if (instance == this) {
            instance = null;
        }
    }

    /**
     * 统计用的页面名称
     *
     * @param from 页面标识
     */
    private String fromStr(int from) {
        // 1 maps to "影家首页", 2 maps to "群的主页", and any other value maps to an empty string.
        return 1 == from ? "影家首页" : 2 == from ? "群的主页" : "";
    }

}
