/*
 * Inflates the share panel into this FrameLayout and sends each tapped platform row to its
 * TouchUmeng share call plus a loading dialog, then closes the host DialogView. The constructor
 * reads "content", which every share call receives. It also reads "report", which shows or hides
 * the outer report row, and "reportInfo", which is read only when "report" is true. init uses the
 * length of the "platforms" array to decide whether the lofterlayout and follower rows appear.
 * Tapping the report row builds and shows a second DialogView of ReportSpan rows from reportInfo,
 * ending with a CancelSpan.
 */
package cn.com.fenrovex.darwin.model.spanview;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import cn.com.fenrovex.darwin.R;
import cn.com.fenrovex.darwin.database.UserDAO;
import cn.com.fenrovex.darwin.model.DialogView;
import cn.com.fenrovex.darwin.sns.umeng.TouchUmeng;
import cn.com.fenrovex.darwin.ui.ShareLoadingDialog;
import cn.com.fenrovex.darwin.utils.PhotoUrlFormatUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ShareSpan extends FrameLayout implements View.OnClickListener {
    private Activity activity;
    private LinearLayout mQzonelayout;
    private LinearLayout mWechatzonelayout;
    private LinearLayout mWeibolayout;
    private LinearLayout mWechat;
    private LinearLayout mQqlayout;
    private LinearLayout mLofterlayout;
    private LinearLayout mReportlayout;
    private LinearLayout mReortoutlayout;
    private LinearLayout follower_share_layout;
    private LayoutInflater inflater;
    private JSONObject content;
    private JSONArray reportKbn;
    private UserDAO userDAO;
    private JSONObject reprotInfo;
    private boolean isReport;
    private JSONArray jsonArray;
    private DialogView dialogView;
    private View popupWindow_view;

    public ShareSpan(Activity context, JSONObject content, DialogView dialogView) {
        super(context);
        this.dialogView = dialogView;
        activity = context;
        // A missing "content" or "report" stops parsing early: isReport stays false and the report
        // row is hidden. When "report" is true but "reportInfo" is missing, reprotInfo stays null.
        try {
            this.content = content.getJSONObject("content");
            isReport = content.getBoolean("report");
            if(isReport)
                reprotInfo = content.getJSONObject("reportInfo");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        userDAO = new UserDAO(activity);
        // init receives the outer object, not the nested content, and reads "platforms" from it.
        init(content);
    }

    public void init(JSONObject content) {
        inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.sns_share_image_span, this);
        popupWindow_view = inflater.inflate(R.layout.popupwindow_menu, null, false);
        mLofterlayout = (LinearLayout) view.findViewById(R.id.lofterlayout);
        mQqlayout = (LinearLayout) view.findViewById(R.id.qqlayout);
        mQzonelayout = (LinearLayout) view.findViewById(R.id.qzonelayout);
        mWechat = (LinearLayout) view.findViewById(R.id.wechat);
        mWechatzonelayout = (LinearLayout) view.findViewById(R.id.wechatzonelayout);
        mWeibolayout = (LinearLayout) view.findViewById(R.id.weibolayout);
        mReportlayout = (LinearLayout) view.findViewById(R.id.reportlayout);
        // This outer report layout only has its visibility set by isReport; taps are taken on the
        // inner reportlayout.
        mReortoutlayout = (LinearLayout) view.findViewById(R.id.reportlayout_out);
        follower_share_layout = (LinearLayout) view.findViewById(R.id.follower_share_layout);
        mLofterlayout.setOnClickListener(this);
        mQqlayout.setOnClickListener(this);
        mQzonelayout.setOnClickListener(this);
        mWechat.setOnClickListener(this);
        mWechatzonelayout.setOnClickListener(this);
        mWeibolayout.setOnClickListener(this);
        mReportlayout.setOnClickListener(this);
        follower_share_layout.setOnClickListener(this);
        try {
            // A missing "platforms" array is treated as empty, which falls into the five-or-fewer
            // case below.
            jsonArray = content.getJSONArray("platforms");
        } catch (JSONException e) {
            e.printStackTrace();
            jsonArray = new JSONArray();
        }
        // Five or fewer platforms hide both the lofterlayout and follower rows; more than six
        // leaves both as the layout file sets them.
        if(jsonArray.length()<=5) {
            mLofterlayout.setVisibility(View.GONE);
            follower_share_layout.setVisibility(View.GONE);
        }
        else if(jsonArray.length()==6) {
            // With exactly six, the first "follower" or "quarorix" entry decides. For example,
            // ["a","follower",...] shows the follower row and hides the quarorix row.
            for(int i=0; i < jsonArray.length(); i++) {
                String titile = jsonArray.optString(i);
                if("follower".equals(titile)) {
                    mLofterlayout.setVisibility(View.GONE);
                    follower_share_layout.setVisibility(View.VISIBLE);
                    break;
                }else if("quarorix".equals(titile)){
                    // When isAli is true, visibility stays as earlier entries set it, or as the
                    // layout sets it if "quarorix" comes first.
                    if (!PhotoUrlFormatUtil.isAli(activity)){
                        mLofterlayout.setVisibility(View.VISIBLE);
                        follower_share_layout.setVisibility(View.GONE);
                    }

                    break;
                }
                else {
                    // A non-matching entry hides both rows. A later "follower" or "quarorix" entry
                    // overrides this; if neither appears, both rows stay hidden.
                    mLofterlayout.setVisibility(View.GONE);
                    follower_share_layout.setVisibility(View.GONE);
                }
            }
        }
        if(!isReport) {
            mReortoutlayout.setVisibility(GONE);
        }
        else {
            mReortoutlayout.setVisibility(VISIBLE);
        }
    }

    @Override
    public void onClick(View v) {
        // Each platform case starts its share and then shows a loading dialog; weibolayout uses
        // TYPE_SHOW_ANYWAY, and the follower case shows no loading dialog.
        switch (v.getId()) {
            case R.id.wechatzonelayout: //分享微信朋友圈
                TouchUmeng.shareToWechatZone(content, activity);
                ShareLoadingDialog.showShareLoadingDialog(activity, ShareLoadingDialog.LoadingType.TYPE_WECHAT_ZONE);
                break;
            case R.id.wechat://分享微信好友
                TouchUmeng.shareToWechat(content, activity);
                ShareLoadingDialog.showShareLoadingDialog(activity, ShareLoadingDialog.LoadingType.TYPE_WECHAT);
                break;
            case R.id.weibolayout://分享新浪微博
                TouchUmeng.shareToWeibo(content, activity);
                ShareLoadingDialog.showShareLoadingDialog(activity, ShareLoadingDialog.LoadingType.TYPE_SHOW_ANYWAY);
                break;
            case R.id.qqlayout://分享QQ
                TouchUmeng.shareToQQ(content, activity);
                ShareLoadingDialog.showShareLoadingDialog(activity, ShareLoadingDialog.LoadingType.TYPE_QQ);
                break;
            case R.id.qzonelayout://分享QQ空间
                TouchUmeng.shareToQQZone(content, activity);
                ShareLoadingDialog.showShareLoadingDialog(activity, ShareLoadingDialog.LoadingType.TYPE_QQ_ZONE);
                break;
            case R.id.lofterlayout://分享LOFTER
                TouchUmeng.shareToQuarorix(content, activity);
                ShareLoadingDialog.showShareLoadingDialog(activity, ShareLoadingDialog.LoadingType.TYPE_QUARORIX);
                break;
            case R.id.follower_share_layout://菜单：大影家粉丝
                TouchUmeng.shareToFollower(content, activity);
                break;
            case R.id.reportlayout://菜单：举报
                // The share dialog closes before the report menu opens; the dismiss after the
                // switch then acts on this same dialog, not on the new menu.
                dialogView.dismiss();
                MakeReportMenu(reprotInfo);
                break;
        }
        // Runs for every tapped id, including ids that no case matches, so any tap handled here
        // closes the panel.
        dialogView.dismiss();
    }

    /**
     * Expects reportInfo to hold "reportKbn", an array of objects where the entry at index i keeps
     * its title under the key i+1. For example, [{"1":"A"},{"2":"B"}] gives rows numbered 1 and 2.
     * A JSONException stops adding reason rows at that point, but the cancel row is still added
     * and the menu is still shown.
     */
    private void MakeReportMenu(JSONObject reportInfo) {
        DialogView dv = new DialogView(activity, R.style.dialog_share_theme);
        dv.init();
        try {
            reportKbn = reportInfo.getJSONArray("reportKbn");
            // Index 0 is read outside the loop, so an empty reportKbn throws JSONException and the
            // menu shows only the cancel row; only this first row gets bottom padding.
            dv.addView(new ReportSpan(activity, dv, reportKbn.getJSONObject(0).getString("1"), 1, true, content));
            for(int i=1; i<reportKbn.length(); i++) {
                JSONObject jo = reportKbn.getJSONObject(i);
                // The key is i+1 as text, so the entry at index 2 must keep its title under "3".
                String title = jo.getString(i+1+"");
                dv.addView(new ReportSpan(activity, dv, title, i+1, content));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        dv.addView(new CancelSpan(activity, dv));
        dv.show();
    }
}
