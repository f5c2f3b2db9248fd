/*
 * Shows a dialog that cannot be cancelled, built from two counts kept in UserDAO: how many have
 * been done and how many are required. The constructor reads the current count from UserDAO. It
 * reads the required count from UserDAO, or from DefaultConfigUtils when that value is empty, and
 * otherwise keeps the default of 20. onCreate then loads the texts, fills in the counts, colours
 * them, and blocks the back key. Each of the two buttons opens ShowPageActivity with a URL ending
 * in the remaining count and then dismisses the dialog, so the buttons are the only way out.
 */
package cn.com.fenrovex.darwin.ui.widget;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.fenrovex.darwin.R;
import cn.com.fenrovex.darwin.ShowPageActivity;
import cn.com.fenrovex.darwin.database.UserDAO;
import cn.com.fenrovex.darwin.utils.DefaultConfigUtils;

public class ForceFollowDialog extends Dialog {
    private Context context;
    private String titleStr ;
    private String contentStr;
    private UserDAO dao;
    /**
     * Defaults to 0 when follow_count is absent. A stored value that is not an integer makes the
     * constructor throw NumberFormatException, and the same holds for the required count.
     */
    private int count_now ;
    private int count_all = 20;
    public ForceFollowDialog(Context context) {
        super(context,R.style.dialog_share_theme);
        this.context = context;
        dao = new UserDAO(context);
        String storedCount = dao.readKey("follow_count");
        if(storedCount != null){
            count_now = Integer.parseInt(storedCount);
        }
        storedCount = dao.readKey("must_follow_count");
        if(TextUtils.isEmpty(storedCount)) {
            // The cast requires the dialog to be built with an Activity context; initView casts
            // the same way.
            storedCount = DefaultConfigUtils.readKey((Activity)context, "must_follow_count");
        }
        if(storedCount != null){
            count_all = Integer.parseInt(storedCount);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.view_force_follow);
        this.getData();
        this.initView();
        this.setOnKeyListener(new OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // Consuming BACK here, together with setCancelable(false), leaves the buttons as
                // the only way to dismiss the dialog.
                if(keyCode == event.KEYCODE_BACK){
                    return true;
                }
                return false;
            }
        });
        this.setCancelable(false);
    }
    private void getData(){
        titleStr = context.getResources().getString(R.string.follow_view_title);
        contentStr = context.getResources().getString(R.string.follow_view_content);
    }
    private void initView(){
        RelativeLayout root = (RelativeLayout) findViewById(R.id.root);
        ViewGroup.LayoutParams layoutParams = root.getLayoutParams();
        DisplayMetrics mDisplayMetrics = new DisplayMetrics();
        ((Activity)context).getWindowManager().getDefaultDisplay().getMetrics(mDisplayMetrics);
        int height = context.getResources().getDisplayMetrics().heightPixels;
        layoutParams.height = height;// this is in pixels
        root.setLayoutParams(layoutParams);
        TextView title = (TextView) findViewById(R.id.title);
        SpannableStringBuilder style_title=new SpannableStringBuilder(titleStr);
        // Characters 12 to 15 of the title are coloured red, so the title string must be at least
        // 15 characters long or setSpan throws.
        style_title.setSpan(new ForegroundColorSpan(Color.RED),12,15, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        title.setText(style_title);
        TextView content = (TextView) findViewById(R.id.content);
        // With count_now 3 and count_all 20, {0} becomes 3, {1} becomes 17 and {2} becomes 20.
        contentStr = contentStr.replace("{0}",String.valueOf(count_now)).replace("{1}", String.valueOf(count_all - count_now)).
                replace("{2}", String.valueOf(count_all));
        SpannableStringBuilder style_content=new SpannableStringBuilder(contentStr);
        // The spans are placed by fixed offsets plus the lengths of the inserted numbers, not by
        // searching the text. With the example above they cover 8 to 9, 35 to 37 and 65 to 67.
        // They stay on the numbers only while the text around the placeholders keeps its length.
        int start = 8;
        int end = start+String.valueOf(count_now).length();
        style_content.setSpan(new ForegroundColorSpan(Color.RED),start,end,Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        start = end + 26;
        end = start + String.valueOf(count_all - count_now).length();
        style_content.setSpan(new ForegroundColorSpan(Color.RED),start,end,Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        start = end + 28;
        end = start + String.valueOf(count_all).length();
        style_content.setSpan(new ForegroundColorSpan(Color.RED),start,end,Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        content.setText(style_content);
        Button button1 = (Button) findViewById(R.id.button_1);
        button1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The remaining count, count_all - count_now, ends the fragment, for example
                // #recommend_personal/17. button2 differs only in using recommend_public and its
                // own title.
                String url=dao.readKey(context.getString(R.string.url_head))+"index_login.html"+"#recommend_personal/"+(count_all-count_now);
                gotoPageActivity(context.getString(R.string.follow_btn_1),url);
                dismiss();
            }
        });
        Button button2 = (Button) findViewById(R.id.button_2);
        button2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String url=dao.readKey(context.getString(R.string.url_head))+"index_login.html"+"#recommend_public/"+(count_all-count_now);
                gotoPageActivity(context.getString(R.string.follow_btn_2),url);
                dismiss();
            }
        });
    }

    /**
     * Title and URL are saved in UserDAO under the show_page_title and show_page_url string keys,
     * along with params_type nativeUrl. ShowPageActivity is then started with the type and toolbar
     * extras.
     */
    private void gotoPageActivity(String titile, String url) {
        dao.saveKey("params_type", "nativeUrl");
        dao.saveKey(context.getString(R.string.show_page_title), titile);
        dao.saveKey(context.getString(R.string.show_page_url), url);
        Intent intent = new Intent();
        intent.setClass(context, ShowPageActivity.class);
        intent.putExtra("type", "pictureUrl");
        intent.putExtra(context.getString(R.string.show_page_has_toolbar), true);
        context.startActivity(intent);
    }
}
