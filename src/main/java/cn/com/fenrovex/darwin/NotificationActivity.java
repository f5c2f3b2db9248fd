/*
 * Shows a notification list screen with a custom title bar and a badge-counted list of rows.
 * onCreate sets the layout and calls setBar before setItem, and that order is needed because
 * setBar assigns the number image that setItem attaches its badge to. setBar installs the
 * title-bar view with an SVG arrow that closes the activity. setItem fills the list with twenty
 * placeholder rows and shows their count.
 */
package cn.com.fenrovex.darwin;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.PictureDrawable;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import cn.com.fenrovex.darwin.database.UserDAO;
import cn.com.fenrovex.darwin.residemenu.ResideMenuItem;

import com.caverock.androidsvg.SVG;
import com.caverock.androidsvg.SVGParseException;
import com.readystatesoftware.viewbadger.BadgeView;

public class NotificationActivity extends BaseActivity {
    private UserDAO dao;
    private Context context;
    private int press = 0;
    private String urlStr;
    private View view;
    private LinearLayout list;
    private ImageView notificationArrow;
    private TextView title;
    private ImageView number;
    private ScrollView listView;
    private FragmentTransaction fragmentTransaction;
    private Message msg;
    private ProgressBar progressBar;
    private ActionBar.LayoutParams layoutParams;
    private ActionBar actionBar;
    private SVG svg;
    private Toolbar parent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notification);

        dao = new UserDAO(this);

        setBar();

        setItem();

    }

    private void setBar() {
        //中央ボタンの動的loading
        view = getLayoutInflater().inflate(R.layout.title_bar_main, null);
        //通知バーにページ準備
        view = getLayoutInflater().inflate(R.layout.title_bar_notification, null);
        // These views come from the notification title bar, the second inflated layout, which is
        // the one placed in the action bar.
        notificationArrow = (ImageView) view.findViewById(R.id.notification_arrow);
        title = (TextView) view.findViewById(R.id.notification_title);
        number = (ImageView) view.findViewById(R.id.notification_number);

        try {
            svg = SVG.getFromString(dao.readKey(getString(R.string.url_head)) + ("svg/arrow.svg"));
            // The arrow is drawn only when the SVG reports a document width; otherwise, or when
            // parsing fails, the image view keeps whatever the layout gives it.
            if (svg.getDocumentWidth() != -1) {
                notificationArrow.setImageDrawable(new PictureDrawable(svg.renderToPicture()));
                notificationArrow.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
            }
        } catch (SVGParseException e) {
            e.printStackTrace();
        }

        // Filling both dimensions lets the custom view span the whole action bar.
        layoutParams = new ActionBar.LayoutParams(ActionBar.LayoutParams.FILL_PARENT,
                ActionBar.LayoutParams.FILL_PARENT);

        actionBar = getSupportActionBar();
        actionBar.setDisplayShowHomeEnabled(false);
        actionBar.setDisplayShowTitleEnabled(false);
        actionBar.setDisplayShowCustomEnabled(true);
        actionBar.show();
        actionBar.setCustomView(view, layoutParams);

        // The custom view's parent is the support Toolbar, and zeroing its content insets removes
        // the default gap at the start of the bar.
        parent = (Toolbar) view.getParent();
        parent.setContentInsetsAbsolute(0, 0);

        // The listener is attached here because notificationArrow has only just been assigned
        // above.
        setMenuListener();
    }

    private void setItem() {
        listView = (ScrollView) findViewById(R.id.notification_list_view);
        list = (LinearLayout) findViewById(R.id.notification_list);

        int count = 0;

        // The badge is drawn over the number image taken from the title bar in setBar.
        BadgeView badge = new BadgeView(this, number);

        // The body runs before the test and count is incremented in the condition, so rows
        // message0 to message19 are added and count ends at 20.
        do {
            ResideMenuItem item = new ResideMenuItem(this, "svg/arrow.svg", "message" + count);

            System.out.println("!!!!count " + count);

            item.getTitle().setTextColor(Color.rgb(0, 0, 0));
            list.addView(item);

        } while (++count < 20);

        // The badge shows the final loop count, "20", not a count of real messages.
        badge.setText("" + count);
        badge.setBadgePosition(BadgeView.POSITION_CENTER);
        badge.show();

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_sn, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // The settings item is consumed without any action.
        if (id == R.id.action_settings) {
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    private void setMenuListener() {
        // When the arrow exists, tapping it finishes the activity and returns to the previous
        // screen.
        if (notificationArrow != null) {
            notificationArrow.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
        }
    }
}
