/*
 * Shows a picture scaled to a width of 1080 pixels with a draggable overlay image on top, and
 * converts the overlay's position between view coordinates and the picture's own pixel
 * coordinates. init inflates the layout, binds the children and attaches a touch listener to the
 * overlay container. Each layout stores the picture's bounds in imgRect, and the listener clamps
 * drags to them. The first onMeasure rescales the overlay bitmap from overlayRes by the ratio of
 * the picture's measured width to 1080. setOverlayPosition and getOverlayPositionInfo do the
 * coordinate mapping using oriBitmapWidth, oriBitmapHeight and a fixed offset.
 */
package cn.com.fenrovex.darwin.widget;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.RectF;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.annotation.AttrRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import cn.com.fenrovex.darwin.R;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.BitmapImageViewTarget;

import java.io.File;

/**
 * 功能：图片选择Logo位置
 */
public class ImagePositionSetView extends FrameLayout {


    private static final String TAG = "ImagePositionSetView";
    /**
     * Width every bitmap passed to setBitmap is scaled to, and the reference width onMeasure
     * divides by when sizing the overlay.
     */
    private final static int PREFER_WIDTH = 1080;

    @InjectView(R.id.img)
    ImageView img;
    @InjectView(R.id.overlay_view)
    ImageView overlayView;
    @InjectView(R.id.overlay_view_container)
    ViewGroup overlayViewContainer;

    /**
     * Picture size in the coordinate space used by setOverlayPosition and getOverlayPositionInfo.
     * setBitmap sets it to the 1080-wide scaled size, and setImg sets it to the size of the bitmap
     * Glide delivers. Both are 0 until one of these has run.
     */
    private int oriBitmapWidth, oriBitmapHeight;

    /**
     * Set on the first onMeasure, so the overlay is rescaled and the view remeasured only once per
     * instance.
     */
    boolean isRelayout;

    /**
     * Drawable id stored by setOverlayViewRes and decoded again in onMeasure to build the scaled
     * overlay.
     */
    private int overlayRes;

    /**
     * Ratio of 1080 to the width of the last bitmap passed to setBitmap.
     */
    private float scaleRatio;//比例

    /**
     * Picture bounds refreshed on every layout; drags of the overlay container are clamped to this
     * rectangle.
     */
    private RectF imgRect = new RectF();

    /**
     * Added when mapping a view position to picture coordinates and subtracted when mapping back;
     * init copies them from the LOGO_FRAME constants.
     */
    private float offsetX;
    private float offsetY;

    private static final float LOGO_FRAME_OFFSET_X = 84;
    private static final float LOGO_FRAME_OFFSET_Y = 82;

    /**
     * Moves the overlay container with the finger by changing its translation, never letting it
     * leave imgRect.
     */
    private class OverlayViewTouchListener implements OnTouchListener {

        private float touchX;
        private float touchY;

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                touchX = event.getX();
                touchY = event.getY();
            } else if (event.getAction() == MotionEvent.ACTION_MOVE) {

                // touchX and touchY are not updated on MOVE because event coordinates are relative
                // to the container, which itself moves by its translation, so this difference is
                // already the step since the last move.
                float disX = event.getX() - touchX;
                float disY = event.getY() - touchY;

                calculateTransition(disX, disY);

            }
            // Returning true consumes DOWN, which is what keeps the MOVE events of the same
            // gesture arriving here.
            return true;
        }

        private void calculateTransition(float disX, float disY) {

            float x = retrieveDestX(disX);
            float y = retrieveDestY(disY);

            overlayViewContainer.setTranslationX(x);
            overlayViewContainer.setTranslationY(y);
        }

        /**
         * Returns a new translation, not a position. getX() is the layout left plus the current
         * translation, so every branch adds that translation back. Example: layout left 0,
         * translation 50, getX 50, imgRect.left 20, distX -40 gives 10 < 20, so destX = 20 - 10 -
         * 40 + 50 = 20 and the container's x lands exactly on 20.
         */
        private float retrieveDestX(float distX) {
            float destX;
            if (overlayViewContainer.getX() + distX < imgRect.left) {
                destX = imgRect.left - (overlayViewContainer.getX() + distX) + distX + overlayViewContainer.getTranslationX();
            } else if (overlayViewContainer.getX() + distX > imgRect.right - overlayViewContainer.getMeasuredWidth()) {
                float right = imgRect.right - overlayViewContainer.getMeasuredWidth();
                destX = distX - (overlayViewContainer.getX() + distX - right) + overlayViewContainer.getTranslationX();
            } else {
                destX = distX + overlayViewContainer.getTranslationX();
            }

            return destX;
        }

        /**
         * Mirrors retrieveDestX on the vertical axis, using imgRect.top, imgRect.bottom and the
         * container's measured height.
         */
        private float retrieveDestY(float distY) {

            float destY;
            if (overlayViewContainer.getY() + distY < imgRect.top) {
                destY = imgRect.top - (overlayViewContainer.getY() + distY) + distY + overlayViewContainer.getTranslationY();
            } else if (overlayViewContainer.getY() + distY > imgRect.bottom - overlayViewContainer.getMeasuredHeight()) {
                float bottom = imgRect.bottom - overlayViewContainer.getMeasuredHeight();
                destY = distY - (overlayViewContainer.getY() + distY - bottom) + overlayViewContainer.getTranslationY();
            } else {
                destY = distY + overlayViewContainer.getTranslationY();
            }

            return destY;
        }
    }

    /**
     * Both constructors run init, so the children are bound and the touch listener attached before
     * any setter can be called.
     */
    public ImagePositionSetView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ImagePositionSetView(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public void init() {
        offsetX = LOGO_FRAME_OFFSET_X;
        offsetY = LOGO_FRAME_OFFSET_Y;
        // With this view as root, the layout's children are attached to this FrameLayout.
        // ButterKnife must bind them before overlayViewContainer is used on the next lines.
        View rootView = LayoutInflater.from(getContext()).inflate(R.layout.view_image_position_set, this);
        ButterKnife.inject(this, rootView);

        overlayViewContainer.setOnTouchListener(new OverlayViewTouchListener());
    }

    public void setBitmap(Bitmap bitmap) {
        // Height that keeps the aspect ratio at width 1080. Example: a 2160x1440 bitmap gives 1080
        // / 2160 * 1440 = 720, and a 540x960 bitmap gives 1920.
        int targetHeight = (int) (PREFER_WIDTH / (float) bitmap.getWidth() * bitmap.getHeight());

        // Both branches scale to width 1080, enlarging narrower bitmaps and shrinking wider ones,
        // and both set the same aspect-preserving height up to float rounding.
        if (bitmap.getWidth() <= PREFER_WIDTH) {
            scaleRatio = PREFER_WIDTH / (float) bitmap.getWidth();
            oriBitmapWidth = PREFER_WIDTH;
            oriBitmapHeight = (int) (PREFER_WIDTH * (float) bitmap.getHeight() / bitmap.getWidth());
        } else {
            scaleRatio = PREFER_WIDTH / (float) bitmap.getWidth();
            oriBitmapWidth = PREFER_WIDTH;
            oriBitmapHeight = (int) (bitmap.getHeight() * scaleRatio);
        }

        // The check shows createScaledBitmap can return the same object. The source is recycled
        // only when a new bitmap was made, so the caller's bitmap must not be used after this
        // call.
        Bitmap tempBitmap = Bitmap.createScaledBitmap(bitmap, PREFER_WIDTH, targetHeight, false);
        if (tempBitmap != bitmap) {
            bitmap.recycle();
        }
        img.setImageBitmap(tempBitmap);
    }

    /**
     * Loads asynchronously. oriBitmapWidth and oriBitmapHeight change only when the bitmap
     * arrives, and they take the delivered bitmap's size, so conversions made before that use the
     * earlier values.
     */
    public void setImg(File file) {
        Glide.with(getContext()).load(file).asBitmap().into(new BitmapImageViewTarget(img) {


            @Override
            protected void setResource(Bitmap resource) {
                super.setResource(resource);
                oriBitmapWidth = resource.getWidth();
                oriBitmapHeight = resource.getHeight();
            }
        });

    }

    /**
     * Shows the resource at once. The first onMeasure replaces it with a scaled copy decoded from
     * the stored id.
     */
    public void setOverlayViewRes(int overlayRes) {
        overlayView.setImageResource(overlayRes);
        this.overlayRes = overlayRes;
    }

    /**
     * Waits for the next global layout so img and overlayView have measured sizes, then places the
     * container from picture coordinates. An x of -1 centres it horizontally; y has no such value.
     */
    public void setOverlayPosition(final float x, final float y) {
        getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Removed at once so the placement runs a single time, and later layouts don't
                // move the overlay back.
                getViewTreeObserver().removeGlobalOnLayoutListener(this);

                float realX;
                if (x == -1) {
                    realX = (img.getMeasuredWidth() - overlayView.getMeasuredWidth()) / 2 + img.getX();
                } else {
                    // Inverse of getOverlayPositionInfo: subtract the offset, then scale from
                    // picture width to img's measured width. Example: x 624, offset 84,
                    // oriBitmapWidth 1080, measured width 540 gives 540 / 1080 * 540 = 270. If
                    // oriBitmapWidth is still 0, the float division gives infinity or NaN.
                    realX = ((x - offsetX) / oriBitmapWidth) * img.getMeasuredWidth();
                }
                // Keeps the overlay inside the picture. Below 0 it snaps to img's left, and past
                // the last x where it still fits it snaps to that right-hand limit.
                if (realX < 0) {
                    realX = img.getX();
                } else if (realX > img.getMeasuredWidth() - overlayView.getMeasuredWidth()) {
                    realX = img.getMeasuredWidth() - overlayView.getMeasuredWidth() + img.getX();
                }

                // Same mapping and clamping as x, using heights and offsetY.
                float realY = ((y - offsetY) / oriBitmapHeight) * img.getMeasuredHeight();
                if (realY < 0) {
                    realY = img.getY();
                } else if (realY > img.getMeasuredHeight() - overlayView.getMeasuredHeight()) {
                    realY = img.getMeasuredHeight() - overlayView.getMeasuredHeight() + img.getY();
                }

                overlayViewContainer.setX(realX);
                overlayViewContainer.setY(realY);
            }

        });
    }

    /**
     * Only the container's translation is saved. setX and setY in setOverlayPosition also work by
     * setting translation relative to the layout position, so this covers both placed and dragged
     * positions.
     */
    @Override
    protected Parcelable onSaveInstanceState() {
        Bundle bundle = new Bundle();
        bundle.putParcelable("parent", super.onSaveInstanceState());
        bundle.putFloat("transX", overlayViewContainer.getTranslationX());
        bundle.putFloat("transY", overlayViewContainer.getTranslationY());
        return bundle;
    }

    @Override
    protected void onRestoreInstanceState(Parcelable state) {
        // Only a Bundle from onSaveInstanceState is unpacked. The wrapped parent state must be
        // passed to FrameLayout, and any other state goes to it unchanged.
        if (state != null && state instanceof Bundle) {
            Bundle bundle = (Bundle) state;
            float transX = bundle.getFloat("transX");
            float transY = bundle.getFloat("transY");

            overlayViewContainer.setTranslationX(transX);
            overlayViewContainer.setTranslationY(transY);
            super.onRestoreInstanceState(bundle.getParcelable("parent"));
        } else {
            super.onRestoreInstanceState(state);
        }
    }

    /**
     * Position in picture coordinates. getOverlayPositionInfo fills only x and y, so width and
     * height stay 0.
     */
    public class OverlayImgPositionInfo {
        private float x;
        private float y;
        private float width;
        private float height;

        public float getX() {
            return x;
        }

        public float getY() {
            return y;
        }

        public float getWidth() {
            return width;
        }

        public float getHeight() {
            return height;
        }
    }

    /**
     * Reads the container's current x and y, which include any drag translation, and maps them to
     * picture coordinates; y mirrors x with heights and offsetY.
     */
    public OverlayImgPositionInfo getOverlayPositionInfo() {
        OverlayImgPositionInfo info = new OverlayImgPositionInfo();

        getResources().getDisplayMetrics();
        // This maps the view position back to bitmap space. Example: getX 270, offsetX 84, img
        // width 540, oriBitmapWidth 1080 gives 270 / 540 * 1080 + 84 = 624. It needs img to have been
        // measured, with a non-zero width.
        info.x = overlayViewContainer.getX() / img.getMeasuredWidth() * oriBitmapWidth + offsetX;
        info.y = overlayViewContainer.getY() / img.getMeasuredHeight() * oriBitmapHeight + offsetY;

        return info;
    }

    //获取状态栏高度
    public int getStatusBarHeight(Context context) {
        // Looks up the platform dimension by name. If it doesn't exist, getIdentifier returns 0
        // and getDimensionPixelSize throws.
        Resources resources = context.getResources();
        int resourceId = resources.getIdentifier("status_bar_height", "dimen", "android");
        return resources.getDimensionPixelSize(resourceId);
    }

    //dp与px相互转化
    public float dip2px(Context context, float dpValue) {
        // Adds 0.5 so that truncating to int rounds to the nearest pixel. The float itself is 0.5
        // above the exact value: 10 dp at density 3 returns 30.5.
        final float scale = context.getResources().getDisplayMetrics().density;
        return dpValue * scale + 0.5f;
    }

    //合并Bitmap
    private Bitmap mergeBitmap(Bitmap topBitmap, Bitmap bottomBitmap, float left, float top) {

        // The result takes topBitmap's size and config. topBitmap is drawn first at the origin and
        // bottomBitmap over it at (left, top), so bottomBitmap ends up on top and any part beyond
        // topBitmap's bounds is cut off.
        Bitmap newBitmap = Bitmap.createBitmap(topBitmap.getWidth(), topBitmap.getHeight(), topBitmap.getConfig());
        Canvas canvas = new Canvas(newBitmap);

        canvas.drawBitmap(topBitmap, 0, 0, null);
        canvas.drawBitmap(bottomBitmap, left, top, null);
        return newBitmap;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // This first pass gives img the measured width used below to size the overlay.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);


        if (!isRelayout) {
            isRelayout = true;
            Bitmap oriBitmap = BitmapFactory.decodeResource(getResources(), overlayRes);

            //根据比例关系算出logo原大小
            float calculateRadio = img.getMeasuredWidth() / (float) PREFER_WIDTH;

            // decodeResource returns null when the resource can't be decoded; overlayView then
            // keeps what it already shows.
            if (oriBitmap != null) {
                Bitmap tempBitmap = Bitmap.createScaledBitmap(oriBitmap, (int) (oriBitmap.getWidth() * calculateRadio),
                        (int) (oriBitmap.getHeight() * calculateRadio), false);

                if (oriBitmap != tempBitmap) {
                    oriBitmap.recycle();
                }

                overlayView.setImageBitmap(tempBitmap);
            }

            //需要再测量一遍，不然logo的imageView宽度无法随bitmap改变宽度
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);

        // img's edges are relative to its parent, as are the container's getX and getY, which the
        // drag listener compares them with.
        imgRect.left = img.getLeft();
        imgRect.right = img.getRight();
        imgRect.top = img.getTop();
        imgRect.bottom = img.getBottom();

    }
}
