package cn.com.fenrovex.darwin.residemenu;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.PictureDrawable;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.caverock.androidsvg.SVG;

/**
 * One row of the side menu: an icon and a title, with the page it opens (url) and its position
 * (index). Subclasses that build their own views override initViews or use the (Context, boolean)
 * form.
 */
public class ResideMenuItem extends LinearLayout {
    private ImageView icon;
    private TextView title;
    private String url;
    private int index;

    public ResideMenuItem(Context context) {
        super(context);
        initViews(context);
    }

    /**
     * With ownViews true no views are built; the subclass adds its own.
     */
    public ResideMenuItem(Context context, boolean ownViews) {
        super(context);
        if (!ownViews) {
            initViews(context);
        }
    }

    public ResideMenuItem(Context context, int iconRes, String title, String url, int index) {
        this(context);
        this.icon.setImageResource(iconRes);
        this.title.setText(title);
        this.url = url;
        this.index = index;
    }

    /**
     * The icon is an SVG file in the app's assets.
     */
    public ResideMenuItem(Context context, String svgAssetPath, String title) {
        this(context);
        try {
            SVG svg = SVG.getFromAsset(context.getAssets(), svgAssetPath);
            icon.setLayerType(LAYER_TYPE_SOFTWARE, null);
            icon.setImageDrawable(new PictureDrawable(svg.renderToPicture()));
        } catch (Exception e) {
            Log.e("ResideMenuItem", "svg " + svgAssetPath, e);
        }
        this.title.setText(title);
    }

    protected void initViews(Context context) {
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        setPadding(dp(24), dp(12), dp(24), dp(12));
        icon = new ImageView(context);
        addView(icon, new LayoutParams(dp(24), dp(24)));
        title = new TextView(context);
        title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        title.setTextColor(0xFF363636);
        LayoutParams titleParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        titleParams.leftMargin = dp(16);
        addView(title, titleParams);
    }

    /**
     * The selected item's title turns bold; its background is set by the menu's owner.
     */
    public void setItemSelected(boolean selected) {
        title.setTypeface(selected ? Typeface.DEFAULT_BOLD : Typeface.DEFAULT);
    }

    public TextView getTitle() {
        return title;
    }

    public String getUrl() {
        return url;
    }

    public int getIndex() {
        return index;
    }

    private int dp(int value) {
        return (int) (value * getResources().getDisplayMetrics().density);
    }
}
