/*
 * Hosts the gallery layout. onCreate only sets the content view. addViewToAlbum records the screen
 * size, configures the shared ImageLoader singleton, creates a UserDAO and then calls getPhoto.
 * initTitleBar wires the enlarged back-button area and sizes the title parts from the screen
 * density. It needs view, titleBar and backButton to be assigned before it runs.
 */
package cn.com.fenrovex.darwin;

import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.fenrovex.darwin.database.UserDAO;
import cn.com.fenrovex.darwin.model.ObservableScrollView;
import cn.com.fenrovex.darwin.model.ScrollViewListener;

import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;

public class GalleryActivity extends BaseActivity implements ScrollViewListener {

    private ObservableScrollView scrollView;
    private GridLayout gridLayout;
    private DisplayMetrics displayMetrics = new DisplayMetrics();
    /**
     * A process-wide singleton, so the configuration set in addViewToAlbum applies to every screen
     * that uses it.
     */
    private final ImageLoader imageLoader = ImageLoader.getInstance();

    private LinearLayout.LayoutParams params;
    private LinearLayout.LayoutParams layoutParams;
    private FrameLayout leftSupport;
    private ImageView backButton;
    private TextView textView;

    private int width;              //屏幕宽度
    private int height;             //屏幕高度
    private int lip;                //小间距
    private int top_lip;
    private int button_width_size;
    private int button_height_size;

    private UserDAO dao;
    private EditText editText;
    private Cursor cursor;

    private LinearLayout titleBar;
    private View view;
    private int index = 0;      //控制显示第多少条数据


    private GalleryActivity activity = this;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gallery);
    }

    /**
     * 相册视图章节化
     */
    private void addViewToAlbum() {
        //屏幕像素
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        width = displayMetrics.widthPixels;
        height = displayMetrics.heightPixels;

        //图片配置
        ImageLoaderConfiguration.Builder config = new ImageLoaderConfiguration.Builder(this);
        // NORM_PRIORITY is 5, so the loading threads run at priority 3, below the UI thread.
        config.threadPriority(Thread.NORM_PRIORITY - 2);
        config.denyCacheImageMultipleSizesInMemory(); // 不在内存中缓存同一图片的多种尺寸
        config.diskCacheFileNameGenerator(new Md5FileNameGenerator()); // 用MD5生成磁盘缓存文件名
        // 50 * 1024 * 1024 = 52,428,800 bytes.
        config.diskCacheSize(50 * 1024 * 1024); // 50 MiB
        // With LIFO, the most recently requested images load first, which favors what is currently
        // on screen.
        config.tasksProcessingOrder(QueueProcessingType.LIFO);
        config.writeDebugLogs();
        // ImageLoader accepts its configuration only once. If the singleton was already set up,
        // this call does not replace that configuration.
        imageLoader.init(config.build());

        dao = new UserDAO(activity);
        getPhoto();    //获取照片数据
    }

    private void getPhoto() {
    }

    /**
     * 分步加载数据
     */
    private void loadNext21() {
    }

    /**
     * Reads view and titleBar without checking them, so both must already be assigned. backButton
     * must be set too before the forwarded click can work.
     */
    private void initTitleBar() {
        //标题栏部分
        leftSupport = (FrameLayout) view.findViewById(R.id.main_button_only_left_support);
        leftSupport.setOnClickListener(new View.OnClickListener() { //增大按钮点击区域
            @Override
            public void onClick(View v) {
                // Forwards taps on the larger frame to backButton so the whole frame acts as the
                // back button.
                backButton.callOnClick();
            }
        });

        //标题文字和LayoutParams
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        // Sizes in dp converted to pixels. At density 3.0 the button is 66x57px, lip is 45px,
        // top_lip is 39px and the title bar is 132px high.
        button_height_size = (int) (19 * displayMetrics.density);
        button_width_size = (int) (22 * displayMetrics.density);
        lip = (int) (15 * displayMetrics.density);
        top_lip = (int) (13 * displayMetrics.density);
        layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) (44 * displayMetrics.density));

        // Gives the title view a black background.
        view.setBackgroundColor(Color.rgb(0, 0, 0));

        view.setLayoutParams(layoutParams);
        titleBar.setLayoutParams(params);
    }


    /**
     * Scroll-end callback from ScrollViewListener. It takes no action here.
     */
    @Override
    public void onScrollEnded(ObservableScrollView scrollView, int x, int y, int oldx, int oldy) {
    }
}
