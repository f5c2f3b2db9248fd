/*
 * Shows a comment screen with a title bar, a text box and a grid of the device's gallery images
 * loaded in batches of 21. onCreate builds the title bar, then addViewToAlbum sets up the shared
 * Universal Image Loader, and getDarwin queries MediaStore for all external images and adds the
 * first batch. Each time the ObservableScrollView reports that scrolling has ended, onScrollEnded
 * queries again and resumes from the row counted by index. Tapping an image makes the edit text
 * visible. The cursor held in the field is closed in onDestroy.
 */
package cn.com.fenrovex.darwin;

import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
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
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

public class EvaluationActivity extends BaseActivity implements ScrollViewListener {

    private  ObservableScrollView scrollView;
    private DisplayMetrics displayMetrics = new DisplayMetrics();
    private Cursor cursor;
    private int width;
    private int height;
    /**
     * Process-wide singleton; it must be initialised in addViewToAlbum before displayImage is
     * called.
     */
    private final ImageLoader imageLoader = ImageLoader.getInstance();
    private GridLayout gridLayout;
    private EditText editText;
    private FrameLayout leftSupport;
    private int lip;
    private int top_lip;
    private LinearLayout.LayoutParams layoutParams;
    private LinearLayout.LayoutParams params;
    private LinearLayout titleBar;
    private TextView textView;
    private ImageView backButton;
    private int button_height_size ;
    private int button_width_size;
    private UserDAO dao;
    private View view;
    /**
     * Number of images added to the grid so far; it serves both as the batch counter and as the
     * cursor row where the next batch starts.
     */
    private int index = 0;
    /**
     * Reference to this activity for use inside nested anonymous listeners.
     */
    private EvaluationActivity activity = this;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_evaluation);

        titleBar = (LinearLayout)findViewById(R.id.evaluation_title_bar_layout);
        view =  getLayoutInflater().inflate(R.layout.title_bar_main_left_only, null);
        initTitleBar();

        // Runs after initTitleBar, so lip already holds the density-scaled left margin; before
        // that call it would still be 0.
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
        textView.setText("留言评价");

        titleBar.removeAllViews();
        titleBar.addView(view);

        scrollView = (ObservableScrollView)findViewById(R.id.evaluation_scroll_view);
        scrollView.setScrollViewListener(this);

        editText = (EditText)findViewById(R.id.evaluation_edit_text);
        gridLayout = (GridLayout)findViewById(R.id.evaluation_album);
        addViewToAlbum();

        // Replaces the earlier back listener; both only finish the activity.
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

    }
    /**
     * Scales title bar sizes by screen density (density 2.0 gives lip 30 px and an 88 px tall bar)
     * and forwards taps on the left support area to the back button.
     */
    private void initTitleBar(){

            leftSupport = (FrameLayout)view.findViewById(R.id.main_button_only_left_support);
            leftSupport.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    backButton.callOnClick();
                }
            });

        DisplayMetrics metric = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metric);
        float density = metric.density;
        button_height_size = (int)(19 * density);
        button_width_size = (int)(22 *density);
        lip = (int)(15*density);
        top_lip = (int)(13 * density);

        layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (int)(44*density));

        view.setBackgroundColor(Color.rgb(0, 0, 0));

        // The inflated view has no parent, so its params are set here before it is added to
        // titleBar.
        view.setLayoutParams(layoutParams);
        titleBar.setLayoutParams(params);
    }


    private void addViewToAlbum(){

        // Screen width is stored here because loaderNext21 derives the grid cell size from it.
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        width = displayMetrics.widthPixels;
        height = displayMetrics.heightPixels;

        ImageLoaderConfiguration.Builder config = new ImageLoaderConfiguration.Builder(this);

        // Loading threads run below normal priority, and LIFO order serves the most recently
        // requested images first.
        config.threadPriority(Thread.NORM_PRIORITY - 2);
        config.denyCacheImageMultipleSizesInMemory();
        config.diskCacheFileNameGenerator(new Md5FileNameGenerator());
        config.diskCacheSize(50 * 1024 * 1024); // 50 MiB
        config.tasksProcessingOrder(QueueProcessingType.LIFO);
        config.writeDebugLogs(); // Remove for release app
        imageLoader.init(config.build());
        dao = new UserDAO(this);

        getDarwin();
    }

    private void getDarwin() {

        String STAR[] = {"*"};

        // managedQuery ties the cursor to the activity lifecycle; the {"*"} projection asks for
        // every column, with no selection or sort order.
        cursor = managedQuery(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, STAR, null, null, null);

        if (cursor != null) {
            // An empty result leaves moveToFirst false and the grid empty.
            if (cursor.moveToFirst()) {

                    loaderNext21(cursor);

            }
        }
    }

    // Adds images from the cursor's current row on, stopping after each batch of 21
    private void loaderNext21(Cursor cursor) {



            do {

                    int columnIndex = cursor.getColumnIndex(MediaStore.Images.Media.DATA);

                    String url = "file://" + cursor.getString(columnIndex);

                    System.out.println("!!!parse " + width);
                    System.out.println("!!!!path " + url);
                    ImageView imageView = new ImageView(this);
                    imageView.setPadding(2, 2, 2, 2);

                    imageLoader.displayImage(url, imageView, new ImageLoadingListener() {
                        @Override
                        public void onLoadingStarted(String s, View view) {
                            // The click listener is attached to the grid cell when loading starts;
                            // a tap makes the edit text visible via runOnUiThread.
                            view.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    activity.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            editText.setVisibility(View.VISIBLE);
                                        }
                                    });
                                }
                            });
                        }

                        @Override
                        public void onLoadingFailed(String s, View view, FailReason failReason) {

                        }

                        @Override
                        public void onLoadingComplete(String s, View view, Bitmap bitmap) {

                        }

                        @Override
                        public void onLoadingCancelled(String s, View view) {

                        }
                    });
                    // Each cell is a third of the screen wide and 4/3 of that tall; at 1080 px
                    // wide that is 360 by 480 px.
                    gridLayout.addView(imageView, width / 3, (width * 4 / 9));
                    // The loop ends when the cursor runs out or index reaches a multiple of 21;
                    // starting from 0, rows 0 to 20 are added and the batch stops at index 21.
                    // moveToNext is evaluated before the modulo check.
                    index++;
                    System.out.println("!!! index next " + index);

            }while (cursor.moveToNext() && index % 21 != 0);

    }

    /**
     * Re-queries the images and resumes at row index, so the second call starts at row 21; if
     * index equals the row count, moveToPosition fails and nothing is added.
     */
    @Override
    public void onScrollEnded(ObservableScrollView scrollView, int x, int y, int oldx, int oldy) {

        String STAR[] = {"*"};

        cursor = managedQuery(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, STAR, null, null, null);

        if (cursor != null) {
            if (cursor.moveToPosition(index)) {

                    loaderNext21(cursor);

            }
        }
    }

    @Override
    protected void onDestroy() {
        // Closes the cursor currently held in the field before the base class tears down.
        if (cursor != null) {
            cursor.close();
        }
        super.onDestroy();
    }
}
