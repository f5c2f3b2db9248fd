/*
 * Shows an error screen whose share button retries: when the device is online it opens
 * PhotoActivity and closes itself, otherwise it shows a no-internet toast. After ButterKnife binds
 * the layout's views, onCreate inflates a separate title bar view. initTitleBar sizes that view
 * from the screen density, and setTitleBar fills in the back button and title and swaps the view
 * into the bound titleBar container. onResume and onPause report page start and end to Baidu's
 * StatService under the same page label.
 */
package cn.com.fenrovex.darwin;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.ButterKnife;
import butterknife.InjectView;

import cn.com.fenrovex.darwin.utils.Fileutils;

import com.baidu.mobstat.StatService;

public class ErrorPage extends BaseActivity{

    private FrameLayout leftSupport;
    private ImageView backButton;
    /**
     * Pixel sizes scaled from density in initTitleBar; with density 2.0 the button is 38 by 44 px
     * and lip is 30 px.
     */
    private int button_height_size;
    private int button_width_size;
    private int lip;
    private int top_lip;
    private TextView textView;
    private FrameLayout.LayoutParams layoutParams;
    private RelativeLayout.LayoutParams params;
    private View view;


    @InjectView(R.id.test_view) ImageView mTestView;
    @InjectView(R.id.share) Button mShare;
    @InjectView(R.id.local_album_title_bar_layout) LinearLayout titleBar;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.errorpage);

        // Must run before mShare and titleBar are used, because the injected fields stay null
        // until then.
        ButterKnife.inject(this);
        mShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (Fileutils.isOnline(ErrorPage.this)) {
                    Intent intent = new Intent(ErrorPage.this,PhotoActivity.class);
                    startActivity(intent);
                    finish();
                } else {
                    Toast.makeText(ErrorPage.this,R.string.global_no_internet_msg,Toast.LENGTH_SHORT).show();
                }
            }
        });
        // Inflated without a parent, so it has no layout params until initTitleBar sets them.
        view =  getLayoutInflater().inflate(R.layout.title_bar_main_left_only, null);
        leftSupport = (FrameLayout)view. findViewById(R.id.main_button_only_left_support);
        initTitleBar();
    }

    private void initTitleBar(){
        leftSupport = (FrameLayout)view.findViewById(R.id.main_button_only_left_support);
        // Taps on the wider left area are forwarded to the back button; backButton is assigned
        // below, which works because the field is read only when the click happens.
        leftSupport.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                backButton.callOnClick();
            }
        });

        backButton = (ImageView) view.findViewById(R.id.main_title_bar_button_only);

        DisplayMetrics metric = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metric);
        float density = metric.density;
        // Dimensions are dp values turned into pixels; with density 3.0, lip is 45 px and the
        // title bar height set below is 132 px.
        button_height_size = (int)(19 * density);
        button_width_size = (int)(22 *density);
        lip = (int)(15*density);
        top_lip = (int)(13 * density);

        layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, (int)(44*density));

        view.setBackgroundColor(Color.rgb(0, 0, 0));

        view.setLayoutParams(layoutParams);
        // Fixes the title bar container at full width and 44 dp tall.
        titleBar.setLayoutParams(params);

        setTitleBar("错误页面");
    }

    private void setTitleBar(String title){

        backButton = (ImageView) view.findViewById(R.id.main_title_bar_button_only);
        FrameLayout.LayoutParams backButtonParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT);
        backButtonParams.gravity = Gravity.CENTER_VERTICAL | Gravity.LEFT;
        backButtonParams.setMargins(
                lip,
                0,
                0,
                0);
        backButton.setLayoutParams(backButtonParams);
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



        // Clearing first keeps exactly one title view in the container if setTitleBar runs again.
        titleBar.removeAllViews();
        titleBar.addView(view);

        // Replaces the listener set above; either way a tap on the back arrow only finishes the
        // activity.
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Paired with onPageEnd in onPause, which uses the same page label.
        StatService.onPageStart(this, "出错页面");
    }

    @Override
    protected void onPause() {
        super.onPause();
        StatService.onPageEnd(this, "出错页面");
    }
}
