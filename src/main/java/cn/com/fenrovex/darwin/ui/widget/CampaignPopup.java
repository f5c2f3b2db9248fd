/*
 * Shows a dialog that pages through campaigns in a RollPagerView, with one web view per campaign
 * built in code from that campaign's inline HTML. The constructor stores the list and the screen
 * metrics, and onCreate builds the pages, the indicator points and the CampaignRollPageViewAdapter
 * through initView. A list of exactly two is doubled to four pages while still showing two points.
 * Playback is set to five seconds through RollPagerView, and the page-change listener on its inner
 * ViewPager keeps the points in step. The background, the skip text, the back key and any "darwin"
 * bridge call close the dialog, and bridge data is forwarded unchanged to DefaultHandler.
 */
package cn.com.fenrovex.darwin.ui.widget;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.ApplicationInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.fenrovex.darwin.R;
import cn.com.fenrovex.darwin.adapter.CampaignRollPageViewAdapter;
import cn.com.fenrovex.darwin.modules.service.api.response.Campaign;
import cn.com.fenrovex.darwin.wbjs.DefaultHandler;

import com.jude.rollviewpager.RollPagerView;
import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

import java.util.ArrayList;
import java.util.List;

import wendu.webviewjavascriptbridge.WVJBWebView;

public class CampaignPopup extends Dialog {

    private Context context;
    private Activity activity;

    private RelativeLayout root;
    private TextView skip;

    private RollPagerView vp;
    private LinearLayout vpPoints;

    private List<Campaign> dataList;
    /**
     * Index of the lit indicator point. It is always an original campaign index, so 0 or 1 after
     * doubling.
     */
    private int vpPointIndex = 0;
    private boolean vpRunFlg;
    private boolean vpStopFlg;
    private long upTime;
    private ArrayList<WVJBWebView> vpList;
    private DisplayMetrics displayMetrics;

    private DefaultHandler defaultHandler;
    /**
     * Set to the popup in onCreate, giving other code access to the dialog being shown.
     */
    public static CampaignPopup instance;
    /**
     * Points and the looping start index are used only when there are more campaigns than this.
     */
    public static int canScrollCount = 1;

    private CampaignRollPageViewAdapter campaignRollPageViewAdapter = null;

    public CampaignPopup(Context context, Activity activity,
                         List<Campaign> campaigns) {
        super(context, R.style.dialog_share_theme);
        vpList = new ArrayList<>();
        dataList = new ArrayList<>();
        vpRunFlg = true;
        vpStopFlg = false;
        this.context = context;
        this.activity = activity;
        // The empty list made above is replaced by the caller's list, which initView may append
        // to.
        this.dataList = campaigns;
        displayMetrics = new DisplayMetrics();
        // The screen metrics are read here because initView sizes the pager and views from
        // widthPixels and density.
        activity.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.view_campaign_advert_popup);
        instance = this;
        initView();
    }

    private void initView() {
        setOnKeyListener(new OnKeyListener() {

            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // The back key closes the dialog and consumes the event.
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
        vp = (RollPagerView) findViewById(R.id.view_pager);
        vpPoints = (LinearLayout) findViewById(R.id.points);

        double vpW = displayMetrics.widthPixels * 0.8;
        // The pager is 80% of the screen width with a 630:1000 aspect ratio. For example, 1080 px
        // gives 864 × 1371 px.
        double vpH = vpW / 630d * 1000d;
        RelativeLayout.LayoutParams vpLayout = new RelativeLayout.LayoutParams((int) vpW, (int) vpH);
        vpLayout.addRule(RelativeLayout.CENTER_IN_PARENT);

        vp.setLayoutParams(vpLayout);

        // The background and the skip text close the dialog without logging anything.
        root.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        skip.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                dismiss();
            }
        });

        // Two campaigns become four pages, A B A B. The two extra points are removed after the
        // loop.
        boolean isTwo = false;
        if (dataList.size() == 2) {
            dataList.addAll(dataList);
            isTwo = true;
        }

        for (int i = 0; i < dataList.size(); i++) {
            String body = dataList.get(i).mobileHtml;
            // Each page is a new web view filling its parent, centred, with 5dp of side margin and
            // 5dp of side padding scaled by density.
            WVJBWebView webview = new WVJBWebView(context);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.MATCH_PARENT);
            params.gravity = Gravity.CENTER;
            params.setMargins((int) (5 * displayMetrics.density), 0, (int) (5 * displayMetrics.density), 0);
            webview.setLayoutParams(params);
            webview.setPadding((int) (5 * displayMetrics.density), 0, (int) (5 * displayMetrics.density), 0);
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
            // Remote debugging of web content is on only when the app is built debuggable.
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

            // A bridge call passes its raw data to the lazily fetched, shared DefaultHandler and
            // then closes the dialog.
            webview.registerHandler("darwin", new WVJBWebView.WVJBHandler<String, String>() {
                @Override
                public void handler(String data, WVJBWebView.WVJBResponseCallback<String> callback) {
                    if (defaultHandler == null) {
                        defaultHandler = DefaultHandler.getInstance();
                    }

                    defaultHandler.handler(activity, data, callback);
                    dismiss();
                }
            });

            // Loads the campaign's HTML string directly, with no base URL.
            webview.loadDataWithBaseURL(null, body, "text/html", "UTF-8", null);
            vpList.add(webview);

            // Each point is 15dp square with a 10dp left gap except the first. Enabled marks the
            // current page.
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

        // Removes the points for the copied pages, taking index 3 before index 2 so the indices do
        // not shift.
        if (isTwo) {
            vpPoints.removeViewAt(3);
            vpPoints.removeViewAt(2);
        }

        // RollPagerView advances every 5000 ms, and a null hint view leaves only this dialog's own
        // points.
        vp.setPlayDelay(5000);
        vp.setHintView(null);
        // The adapter receives the web views and the same, possibly doubled, list.
        campaignRollPageViewAdapter = new CampaignRollPageViewAdapter(vp, vpList, dataList, activity);
        vp.setAdapter(campaignRollPageViewAdapter);

        // Starts at a multiple of the page count, so position % size is 0 and matches point 0. For
        // example, 4 pages start at 40.
        if (dataList.size() > canScrollCount)
            vp.getViewPager().setCurrentItem(vpList.size() * 10);
        else
            vp.getViewPager().setCurrentItem(0);

        if (dataList.size() > canScrollCount) {
            vpPointIndex = 0;
            vpPoints.getChildAt(vpPointIndex).setEnabled(true);
        }

        final boolean finalIsTwo = isTwo;
        // The listener goes on the inner ViewPager because it reports the page positions.
        vp.getViewPager().addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                ;
            }

            @Override
            public void onPageSelected(int position) {
                if (dataList.size() > canScrollCount) {
                    // Converts a page position to a point. For example, position 42 with a doubled
                    // pair gives 42 % 4 = 2, then minus 2 gives point 0.
                    int newPosition = position % vpList.size();
                    if (finalIsTwo) {
                        if (newPosition > 1) {
                            newPosition -= 2;  // 复制出的页对应原来的两个指示点
                        }
                    }
                    // Lights the new point, clears the previous one, and stores the new index.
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
                // Returns false so RollPagerView still receives the touch for swiping.
                return isMove;
            }
        });
    }

    private String getHtmlData(String bodyHTML) {
        String head = "<head>" +
                "<meta name=\"viewport\" content=\"width=device-width, initial-scale=1.0, user-scalable=no\"> " +
                "<style>img{max-width: 100%; width:100%; height:auto;}</style>" +
                "</head>";
        return "<html>" + head + "<body style=\"margin: 0; padding: 0\">" + bodyHTML + "</body></html>";
    }

    Runnable vpRun = new Runnable() {
        @Override
        public void run() {
            if (!vpStopFlg) {
                if (vpRunFlg) {
                    long currentTime = System.currentTimeMillis();
                    if (currentTime - upTime >= 5000) {
                        vp.getViewPager().setCurrentItem(vp.getViewPager().getCurrentItem() + 1, true);
                    }
                }
                VpHandler.sendEmptyMessage(0);
            }
        }
    };

    private void startRun() {
        VpHandler.postDelayed(vpRun, 5000);
    }

    Handler VpHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            startRun();
        }
    };

    @Override
    protected void onStop() {
        super.onStop();
        vpStopFlg = true;
    }
}
