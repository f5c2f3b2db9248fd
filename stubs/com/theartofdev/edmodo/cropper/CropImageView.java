// Stand-in for Android-Image-Cropper's CropImageView 2.x (com.theartofdev.edmodo.cropper): shows an
// image fitted in the view with a crop frame over it (dimmed outside) that a drag moves and a drag on a
// corner resizes, keeping the aspect ratio when fixed. The crop rectangle is kept in the image's full
// size pixels; a Uri image is loaded off the main thread, subsampled by powers of two to at most
// MAX_SIZE a side (mBitmap, mLoadedSampleSize), and getCroppedImage decodes the framed part of it at
// full size.
package com.theartofdev.edmodo.cropper;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapRegionDecoder;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.io.IOException;
import java.io.InputStream;

public class CropImageView extends View {
    private static final int MAX_SIZE = 2048;
    private static final int NONE = -2;
    private static final int MOVE = -1;

    public interface OnSetImageUriCompleteListener {
        void onSetImageUriComplete(CropImageView view, Uri uri, Exception error);
    }

    private Bitmap mBitmap;
    private int mLoadedSampleSize = 1;
    private Uri mLoadedImageUri;
    private OnSetImageUriCompleteListener mOnSetImageUriCompleteListener;
    private boolean mShowCropOverlay = true;
    private boolean mFixAspectRatio;
    private int mAspectRatioX = 1;
    private int mAspectRatioY = 1;
    private final RectF mCrop = new RectF();
    private final Paint mDimPaint = new Paint();
    private final Paint mBorderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mBitmapPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
    private final float mHandle;
    private int mTouch = NONE;
    private float mLastX;
    private float mLastY;

    public CropImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = getResources().getDisplayMetrics().density;
        mHandle = 24 * density;
        mDimPaint.setColor(0xB0000000);
        mBorderPaint.setColor(Color.WHITE);
        mBorderPaint.setStyle(Paint.Style.STROKE);
        mBorderPaint.setStrokeWidth(2 * density);
    }

    public void setOnSetImageUriCompleteListener(OnSetImageUriCompleteListener listener) {
        mOnSetImageUriCompleteListener = listener;
    }

    public void setShowCropOverlay(boolean show) {
        mShowCropOverlay = show;
        invalidate();
    }

    public void setAspectRatio(int aspectRatioX, int aspectRatioY) {
        mAspectRatioX = aspectRatioX;
        mAspectRatioY = aspectRatioY;
    }

    public void setFixedAspectRatio(boolean fixAspectRatio) {
        mFixAspectRatio = fixAspectRatio;
    }

    public void setImageBitmap(Bitmap bitmap) {
        setBitmap(bitmap, 1, null);
    }

    public void setImageUriAsync(final Uri uri) {
        final Handler main = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                Bitmap bitmap = null;
                int sampleSize = 1;
                Exception error = null;
                try {
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    options.inJustDecodeBounds = true;
                    decode(uri, options);
                    while (options.outWidth / sampleSize > MAX_SIZE || options.outHeight / sampleSize > MAX_SIZE) {
                        sampleSize *= 2;
                    }
                    options = new BitmapFactory.Options();
                    options.inSampleSize = sampleSize;
                    bitmap = decode(uri, options);
                    if (bitmap == null) {
                        error = new IOException("cannot decode " + uri);
                    }
                } catch (IOException | RuntimeException e) {
                    error = e;
                }
                final Bitmap result = bitmap;
                final int sample = sampleSize;
                final Exception failure = error;
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        if (result != null) {
                            setBitmap(result, sample, uri);
                        }
                        if (mOnSetImageUriCompleteListener != null) {
                            mOnSetImageUriCompleteListener.onSetImageUriComplete(CropImageView.this, uri, failure);
                        }
                    }
                });
            }
        }).start();
    }

    private Bitmap decode(Uri uri, BitmapFactory.Options options) throws IOException {
        try (InputStream in = getContext().getContentResolver().openInputStream(uri)) {
            return BitmapFactory.decodeStream(in, null, options);
        }
    }

    private void setBitmap(Bitmap bitmap, int sampleSize, Uri uri) {
        mBitmap = bitmap;
        mLoadedSampleSize = sampleSize;
        mLoadedImageUri = uri;
        resetCropRect();
    }

    /** The whole image, or with a fixed aspect ratio the largest centred rectangle of that ratio. */
    public void resetCropRect() {
        if (mBitmap == null) {
            mCrop.setEmpty();
        } else {
            float w = imageWidth();
            float h = imageHeight();
            if (mFixAspectRatio) {
                float ratio = (float) mAspectRatioX / mAspectRatioY;
                if (w / h > ratio) {
                    w = h * ratio;
                } else {
                    h = w / ratio;
                }
            }
            float left = (imageWidth() - w) / 2;
            float top = (imageHeight() - h) / 2;
            mCrop.set(left, top, left + w, top + h);
        }
        invalidate();
    }

    /** {@code rect} is in the image's full size pixels; it is clipped to the image. */
    public void setCropRect(Rect rect) {
        mCrop.set(rect);
        if (mBitmap == null || !mCrop.intersect(0, 0, imageWidth(), imageHeight())) {
            mCrop.setEmpty();
        }
        invalidate();
    }

    /** The frame's corners in full size image pixels: left-top, right-top, right-bottom, left-bottom. */
    public float[] getCropPoints() {
        return new float[]{mCrop.left, mCrop.top, mCrop.right, mCrop.top, mCrop.right, mCrop.bottom, mCrop.left, mCrop.bottom};
    }

    public Bitmap getCroppedImage() {
        if (mBitmap == null || mCrop.isEmpty()) {
            return null;
        }
        Rect rect = new Rect();
        mCrop.round(rect);
        if (mLoadedSampleSize > 1) {
            try (InputStream in = getContext().getContentResolver().openInputStream(mLoadedImageUri)) {
                return BitmapRegionDecoder.newInstance(in, false).decodeRegion(rect, new BitmapFactory.Options());
            } catch (IOException e) {
                // falls back to the frame cut from the subsampled bitmap
            }
        }
        int s = mLoadedSampleSize;
        return Bitmap.createBitmap(mBitmap, rect.left / s, rect.top / s, rect.width() / s, rect.height() / s);
    }

    private float imageWidth() {
        return mBitmap.getWidth() * mLoadedSampleSize;
    }

    private float imageHeight() {
        return mBitmap.getHeight() * mLoadedSampleSize;
    }

    /** View pixels per full size image pixel. */
    private float scale() {
        return Math.min(getWidth() / imageWidth(), getHeight() / imageHeight());
    }

    private RectF toView(RectF image) {
        float scale = scale();
        float left = (getWidth() - imageWidth() * scale) / 2;
        float top = (getHeight() - imageHeight() * scale) / 2;
        return new RectF(left + image.left * scale, top + image.top * scale, left + image.right * scale, top + image.bottom * scale);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (mBitmap == null) {
            return;
        }
        RectF image = toView(new RectF(0, 0, imageWidth(), imageHeight()));
        canvas.drawBitmap(mBitmap, null, image, mBitmapPaint);
        if (mShowCropOverlay && !mCrop.isEmpty()) {
            RectF frame = toView(mCrop);
            canvas.drawRect(image.left, image.top, image.right, frame.top, mDimPaint);
            canvas.drawRect(image.left, frame.bottom, image.right, image.bottom, mDimPaint);
            canvas.drawRect(image.left, frame.top, frame.left, frame.bottom, mDimPaint);
            canvas.drawRect(frame.right, frame.top, image.right, frame.bottom, mDimPaint);
            canvas.drawRect(frame, mBorderPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!mShowCropOverlay || mBitmap == null || mCrop.isEmpty()) {
            return false;
        }
        float x = event.getX();
        float y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                RectF frame = toView(mCrop);
                float[] corners = {frame.left, frame.top, frame.right, frame.top, frame.right, frame.bottom, frame.left, frame.bottom};
                mTouch = frame.contains(x, y) ? MOVE : NONE;
                for (int i = 0; i < 4; i++) {
                    if (Math.hypot(x - corners[2 * i], y - corners[2 * i + 1]) < mHandle) {
                        mTouch = i;
                    }
                }
                if (mTouch == NONE) {
                    return false;
                }
                mLastX = x;
                mLastY = y;
                getParent().requestDisallowInterceptTouchEvent(true);
                return true;
            case MotionEvent.ACTION_MOVE:
                if (mTouch != NONE) {
                    drag((x - mLastX) / scale(), (y - mLastY) / scale());
                    mLastX = x;
                    mLastY = y;
                    invalidate();
                }
                return true;
            default:
                mTouch = NONE;
                return true;
        }
    }

    private void drag(float dx, float dy) {
        RectF r = new RectF(mCrop);
        if (mTouch == MOVE) {
            r.offset(Math.max(-r.left, Math.min(dx, imageWidth() - r.right)),
                    Math.max(-r.top, Math.min(dy, imageHeight() - r.bottom)));
        } else {
            boolean left = mTouch == 0 || mTouch == 3;
            boolean top = mTouch == 0 || mTouch == 1;
            if (left) {
                r.left += dx;
            } else {
                r.right += dx;
            }
            if (mFixAspectRatio) {
                float h = r.width() * mAspectRatioY / mAspectRatioX;
                if (top) {
                    r.top = r.bottom - h;
                } else {
                    r.bottom = r.top + h;
                }
            } else if (top) {
                r.top += dy;
            } else {
                r.bottom += dy;
            }
        }
        float min = 2 * mHandle / scale();
        if (r.left >= 0 && r.top >= 0 && r.right <= imageWidth() && r.bottom <= imageHeight()
                && r.width() >= min && r.height() >= min) {
            mCrop.set(r);
        }
    }
}
