/*
 * Fills IndexActivity's intro ViewPager with four full-screen images followed by a page inflated
 * from index_image_2 that holds a button. The first click on that button saves the app version
 * name through UserDAO, starts MainActivity with scene 1001 and a login page URL, and finishes the
 * index activity. run() looks up and changes views, so the activity's content view must already
 * contain index_view_pager; otherwise pager is null and setAdapter throws.
 */
package cn.com.fenrovex.darwin.jsbridge.runnable.index;

import android.content.Context;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import cn.com.fenrovex.darwin.IndexActivity;
import cn.com.fenrovex.darwin.MainActivity;
import cn.com.fenrovex.darwin.R;
import cn.com.fenrovex.darwin.database.UserDAO;
import cn.com.fenrovex.darwin.index.IndexAdapter;
import cn.com.fenrovex.darwin.utils.AppUtils;

import java.util.ArrayList;

public class RunnableSortIndex implements Runnable {
    ViewPager pager = null;
    Button indexButton;
    IndexActivity activity;
    ArrayList<View> viewList;
    /**
     * Set on the first button click and never reset, so later clicks on this instance do nothing.
     */
    private boolean isShowMainSceneClick;
    private UserDAO userDAO;

    public RunnableSortIndex(IndexActivity activity) {
        this.activity = activity;
        this.userDAO = new UserDAO(this.activity);
    }


    @Override
    public void run() {
        pager = (ViewPager) activity.findViewById(R.id.index_view_pager);
        // The returned inflater is discarded; inflation below uses LayoutInflater.from instead.
        activity.getLayoutInflater();
        View view = LayoutInflater.from(activity).inflate(R.layout.index_image_2, null);
        indexButton = (Button) view.findViewById(R.id.index_button);
        viewList = new ArrayList<>();

        viewList.add(createIntroductView(activity, R.drawable.intro1));
        viewList.add(createIntroductView(activity, R.drawable.intro2));
        viewList.add(createIntroductView(activity, R.drawable.intro3));
        viewList.add(createIntroductView(activity, R.drawable.intro4));
        // Insertion order is page order, so the button page is always last, at index 4.
        viewList.add(view);

        view.findViewById(R.id.index_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //防止重复点击
                if (!RunnableSortIndex.this.isShowMainSceneClick) {
                    RunnableSortIndex.this.isShowMainSceneClick = true;
                    String version = AppUtils.getVersionName(RunnableSortIndex.this.activity);
                    // The version name is stored as both key and value, for example "1.2.0" under
                    // "1.2.0", and again under the package_version string key.
                    RunnableSortIndex.this.userDAO.saveKey(version, version);
                    RunnableSortIndex.this.userDAO.saveKey(RunnableSortIndex.this.activity.getString(R.string.package_version), version);
                    Intent intent = new Intent();
                    intent.setClass(RunnableSortIndex.this.activity, MainActivity.class);
                    intent.putExtra("extra_scene", 1001);
                    // The stored url_head value is concatenated directly with the page name, so it
                    // needs its own trailing slash; a null result would produce the text
                    // "nullindex_login.html#".
                    intent.putExtra("webview_url", RunnableSortIndex.this.userDAO.readKey(RunnableSortIndex.this.activity.getString(R.string.url_head)) + "index_login.html#");
                    RunnableSortIndex.this.activity.startActivity(intent);
                    // Finishing removes the intro from the back stack, so pressing back in
                    // MainActivity does not return here.
                    RunnableSortIndex.this.activity.finish();
                }
            }

        });
        pager.setAdapter(new IndexAdapter(viewList));
    }


    private ImageView createIntroductView(Context context, int resId) {
        ImageView imageView = new ImageView(context);
        imageView.setLayoutParams(new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT));
        imageView.setImageResource(resId);
        // FIT_XY stretches each intro image to fill the page and ignores its aspect ratio.
        imageView.setScaleType(ImageView.ScaleType.FIT_XY);
        return imageView;
    }

}
