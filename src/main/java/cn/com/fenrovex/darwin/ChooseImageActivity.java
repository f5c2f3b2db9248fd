package cn.com.fenrovex.darwin;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.fenrovex.darwin.adapter.GridViewAdapter;
import cn.com.fenrovex.darwin.group.bean.ImageBucket;
import cn.com.fenrovex.darwin.group.bean.ImageObject;
import cn.com.fenrovex.darwin.helper.ActivityGroupHelper;
import cn.com.fenrovex.darwin.helper.ContextDelieverParamHelper;
import cn.com.fenrovex.darwin.myimageview.LineGridView;

import java.util.ArrayList;

import wendu.webviewjavascriptbridge.WVJBWebView;

/**
 * The photos of one local folder, handed over by FoldersActivity as "ChooseImageActivity.EXTRA_BUCKET".
 * A tap opens the photo in GestureImageActivity, which uploads it and answers the page through
 * function.
 */
public class ChooseImageActivity extends BaseActivity {

    /**
     * Set by FoldersActivity just before this screen starts; handed on to GestureImageActivity.
     */
    public static WVJBWebView.WVJBResponseCallback function;

    private ActivityGroupHelper activityGroupHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_photo);
        activityGroupHelper = new ActivityGroupHelper(this);
        activityGroupHelper.onCreate();
        ImageBucket bucket = ContextDelieverParamHelper.getParam("ChooseImageActivity.EXTRA_BUCKET");

        LinearLayout titleBar = (LinearLayout) findViewById(R.id.photo_album_linearLayout);
        View titleView = getLayoutInflater().inflate(R.layout.title_bar_main_left_only, titleBar, true);
        ((TextView) titleView.findViewById(R.id.main_title_bar_text_only)).setText(bucket.bucketName);
        titleView.findViewById(R.id.main_title_bar_button_only).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        ArrayList<GridViewAdapter.PhotoViewModel> datas = new ArrayList<>();
        for (ImageObject image : bucket.imageList) {
            GridViewAdapter.PhotoViewModel model = new GridViewAdapter.PhotoViewModel();
            model.setImgUrl("file://" + image.getImagePath());
            datas.add(model);
        }
        findViewById(R.id.no_data_tv).setVisibility(datas.isEmpty() ? View.VISIBLE : View.GONE);
        LineGridView gridView = (LineGridView) findViewById(R.id.photo_album);
        gridView.setAdapter(new GridViewAdapter(datas, this, gridView));
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                GridViewAdapter.PhotoViewModel model = (GridViewAdapter.PhotoViewModel) parent.getAdapter().getItem(position);
                GestureImageActivity.function = function;
                Intent intent = new Intent(ChooseImageActivity.this, GestureImageActivity.class);
                intent.putExtra(GestureImageActivity.EXTRA_URL, model.getImgUrl());
                startActivity(intent);
            }
        });
    }

    @Override
    protected void onDestroy() {
        activityGroupHelper.onDestory();
        super.onDestroy();
    }
}
