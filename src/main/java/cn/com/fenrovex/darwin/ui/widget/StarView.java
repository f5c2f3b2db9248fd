/*
 * Custom View that draws a row of starCount star bitmaps from left to right: the first
 * fullStarCount use the full image and the rest use the empty one. A single SRC_ATOP color filter
 * on the paint tints every star. init decodes both bitmaps, onSizeChanged shrinks them when the
 * view is shorter than the image, and setStarColor changes color, spacing and counts before
 * requesting a redraw. Defaults are five stars, none full, 10-pixel spacing and green.
 */
package cn.com.fenrovex.darwin.ui.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;

import cn.com.fenrovex.darwin.R;

public class StarView extends View {
	private Paint paint;
	private Bitmap fullStarBitmap;
	private Bitmap emptyStarBitmap;
	private ColorFilter colorFilter;

	/**
	 * Spacing in pixels added after each star when computing horizontal positions.
	 */
	private int starPaddinng = 10;
	private int starCount = 5;
	private int fullStarCount;
	public StarView(Context context) {
		super(context);
		init();
	}

	public StarView(Context context, @Nullable AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public StarView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init();
	}

	private void init() {
		// SRC_ATOP paints the filter color only over the bitmap's opaque pixels, so the star shape
		// is kept and only its color changes.
		colorFilter = new PorterDuffColorFilter(Color.GREEN, PorterDuff.Mode.SRC_ATOP);
		paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setColorFilter(colorFilter);
		fullStarBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.challenge_star_full);
		emptyStarBitmap = BitmapFactory.decodeResource(getResources(), R.drawable.challenge_star_empty);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// shrink the star bitmaps to fit the view height
		if (h < fullStarBitmap.getHeight()) {
			float ratio = (float)h / fullStarBitmap.getHeight();
			int destSize = (int) (fullStarBitmap.getWidth() * ratio);
			Bitmap tempFullBitmap = Bitmap.createScaledBitmap(fullStarBitmap, destSize, destSize, true);
			// The old bitmap is recycled only after the scaled copy exists, and the field is
			// replaced at once so that onDraw never draws a recycled bitmap.
			fullStarBitmap.recycle();
			fullStarBitmap = tempFullBitmap;

			Bitmap tempEmptyStarBitmap = Bitmap.createScaledBitmap(emptyStarBitmap, destSize, destSize, true);
			emptyStarBitmap.recycle();
			emptyStarBitmap = tempEmptyStarBitmap;
		}
	}

	/**
	 * invalidate only redraws the view; changing starCount or spacing does not trigger a new
	 * measure pass.
	 */
	public void setStarColor(int starColor, int starPaddinng,int starCount, int fullStarCount) {
		this.starPaddinng = starPaddinng;
		this.starCount = starCount;
		this.fullStarCount = fullStarCount;

		this.colorFilter = new PorterDuffColorFilter(starColor, PorterDuff.Mode.SRC_ATOP);
		this.paint.setColorFilter(colorFilter);
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int paddingTop = getTopOffset();
		// A fullStarCount of 0 draws all empty stars, and any value of starCount or more draws all
		// full stars.
		for (int i = 0; i < starCount; i++) {
			if (i < fullStarCount) {
				canvas.drawBitmap(fullStarBitmap, getXOffset(i), paddingTop, paint);
			} else {
				canvas.drawBitmap(emptyStarBitmap, getXOffset(i), paddingTop, paint);
			}
		}
	}

	/**
	 * x = i * (star width + spacing) + left padding. Example: width 30, spacing 10 and no padding
	 * put star 2 at 80. The full star's width is also used to position empty stars.
	 */
	private int getXOffset(int i) {
		return fullStarBitmap.getWidth() * i + starPaddinng * i + getPaddingLeft();
	}

	/**
	 * Only half of the top padding is used as the y offset for every star.
	 */
	private int getTopOffset() {
		return getPaddingTop() / 2;
	}
}
