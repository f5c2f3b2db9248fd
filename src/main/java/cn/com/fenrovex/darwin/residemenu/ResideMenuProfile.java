/*
 * Builds the profile entry of the reside menu: a circular avatar and a name label inflated from
 * residemenu_item_profile. The five-argument constructor stores the context and sorts the given
 * dimensions so the longer side is kept as screenHeight. It then runs init, which loads six level
 * drawables and inflates the layout, and only after that sets the name text. setLevel recolours
 * the avatar border by stage, and callers reach the avatar through getImageView or getImage. The
 * one-argument constructor only stores the context and does not call init, so the views stay
 * unset.
 */
package cn.com.fenrovex.darwin.residemenu;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.fenrovex.darwin.R;
import cn.com.fenrovex.darwin.database.UserDAO;
import de.hdodenhof.circleimageview.CircleImageView;

import java.util.HashMap;
import java.util.Map;

public class ResideMenuProfile extends ResideMenuItem {

    private CircleImageView imageView;
    private TextView name;
    /**
     * Six drawables keyed by level 1 to 6, filled by initLevel.
     */
    private Map<Integer, Drawable> level;
    /**
     * Border width applied by every setLevel branch, including stages it does not recognise.
     */
    private int borderWidth = 10;
    private Context context;
    /**
     * Holds the longer of the two constructor dimensions; screenWidth holds the shorter one.
     */
    private int screenHeight;
    private int screenWidth;
    private double rate;
    /**
     * True when the width argument is smaller than the height argument.
     */
    private boolean change;

    public ResideMenuProfile(Context context) {
        super(context);
        this.context = context;
    }

    public ResideMenuProfile(Context context, String text, int height, int width, double rate) {
         super(context, true);

        // Must be assigned before init, because initLevel loads its drawables through this field
        // rather than through the parameter.
        this.context = context;
        screenHeight = height > width ? height : width; //长边为屏高，短边为屏宽
        // Example: height 1920 and width 1080 give screenHeight 1920, screenWidth 1080 and change
        // true; height 1080 and width 1920 give the same sizes with change false; equal sides give
        // change false.
        screenWidth = height < width ? height : width;
        this.rate = rate;
        change = (width < height);

        init(context);
        // Has to follow init, which is where name is assigned.
        name.setText(text);
    }

    private void init(Context context) {
        initLevel();
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflating with a non-null root attaches the layout to this view and returns that root,
        // so view is this and both findViewById calls search the same tree.
        View view = inflater.inflate(R.layout.residemenu_item_profile, this);
        name = (TextView) findViewById(R.id.profile_title);
        imageView = (CircleImageView) view.findViewById(R.id.user_header);
        // The avatar shows the anonymous picture until a caller loads another image through
        // getImageView or getImage.
        imageView.setImageResource(R.drawable.anonymous);
    }

    private void initLevel() {
        level = new HashMap<>();

        level.put(6, context.getResources().getDrawable(R.drawable.profile_bar_6));
        level.put(5, context.getResources().getDrawable(R.drawable.profile_bar_5));
        level.put(4, context.getResources().getDrawable(R.drawable.profile_bar_4));
        level.put(3, context.getResources().getDrawable(R.drawable.profile_bar_3));
        level.put(2, context.getResources().getDrawable(R.drawable.profile_bar_2));
        level.put(1, context.getResources().getDrawable(R.drawable.profile_bar_1));
    }


    public CircleImageView getImageView() {
        return imageView;
    }


    /**
     * If setText throws, for example because name is null after the one-argument constructor, the
     * exception is caught and the dao's "userParams" value is logged instead.
     */
    public void setName(String userName) {
        try {
            name.setText(userName);
        } catch (Exception e) {
            UserDAO mUserDAO = new UserDAO(context);
            String userParams = mUserDAO.readKey("userParams");
            Log.e("Exception e",userParams);
        }
    }

    /**
     * Returns the same view as getImageView, typed as a plain ImageView.
     */
    public ImageView getImage() {
        return imageView;
    }

    /**
     * Stage -1 draws a border in a fixed colour literal, stages 1 to 6 use the level1 to level6
     * colours, and any other value such as 0 or 7 falls back to level1; the width is always
     * borderWidth.
     */
    public void setLevel(int stage) {
        switch (stage) {
            case -1:
                imageView.setBorderWidth(borderWidth);
                imageView.setBorderColor(0xFF363636);
                break;
            case 1:
                imageView.setBorderWidth(borderWidth);
                imageView.setBorderColor(context.getResources().getColor(R.color.level1));
                break;
            case 2:
                imageView.setBorderWidth(borderWidth);
                imageView.setBorderColor(context.getResources().getColor(R.color.level2));
                break;
            case 3:
                imageView.setBorderWidth(borderWidth);
                imageView.setBorderColor(context.getResources().getColor(R.color.level3));
                break;
            case 4:
                imageView.setBorderWidth(borderWidth);
                imageView.setBorderColor(context.getResources().getColor(R.color.level4));
                break;
            case 5:
                imageView.setBorderWidth(borderWidth);
                imageView.setBorderColor(context.getResources().getColor(R.color.level5));
                break;
            case 6:
                imageView.setBorderWidth(borderWidth);
                imageView.setBorderColor(context.getResources().getColor(R.color.level6));
                break;
            default:
                imageView.setBorderWidth(borderWidth);
                imageView.setBorderColor(context.getResources().getColor(R.color.level1));
                break;
        }

    }
}
