/*
 * Supplies full-screen zoomable pages of chat group photos to a roll view pager. getView builds a
 * PinchImageView for each page, derives a resized URL by comparing the photo's stored size with
 * the screen, records the URL and the view under the message id, and shows only a placeholder.
 * Glide fetches an image only through loadImage, called at once when the page being built equals
 * currentPosition, or later by a caller with a message id. Each load drives one shared loading
 * dialog and on success sets the zoom limit from the image size; callers fill the public datas
 * list directly.
 */
package cn.com.fenrovex.darwin.adapter;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;

import cn.com.fenrovex.darwin.R;
import cn.com.fenrovex.darwin.group.bean.ChatGroupMessageObject;
import cn.com.fenrovex.darwin.myimageview.PinchImageView;
import cn.com.fenrovex.darwin.ui.widget.LoadingDialog;
import cn.com.fenrovex.darwin.utils.PhotoUrlFormatUtil;
import cn.pedant.SweetAlert.SweetAlertDialog;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.GlideDrawableImageViewTarget;
import com.jude.rollviewpager.adapter.StaticPagerAdapter;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class RollPageViewAdapter extends StaticPagerAdapter {
    public ArrayList<ChatGroupMessageObject> datas = new ArrayList<ChatGroupMessageObject>();
    /**
     * Both maps are keyed by message id; a later getView for the same id overwrites the entry, so
     * loadImage targets the view most recently built for that message.
     */
    private Map<BigInteger, String> pathDaoMap = null;
    private Map<BigInteger, PinchImageView> imgMap = null;
    /**
     * -1 means no current page; set only through setCurrentPosition.
     */
    private int currentPosition = -1;
    /**
     * One dialog is shared by all loads; touching it or pressing back dismisses it.
     */
    private LoadingDialog progressDialog;
    Context context;
    private int screenWidth;
    private int screenHeight;

    public RollPageViewAdapter(Context context) {
        this.context = context;
        progressDialog = new LoadingDialog(context, new LoadingDialog.DialogEventListener() {
            public boolean onTouch(Dialog dialog) {
                progressDialog.dismiss();
                return true;
            }

            public boolean onKeyback(Dialog dialog) {
                progressDialog.dismiss();
                return true;
            }
        });
        progressDialog.setCancelable(true);
        progressDialog.setCanceledOnTouchOutside(true);
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        screenWidth = dm.widthPixels;
        screenHeight = dm.heightPixels;

        pathDaoMap = new HashMap<>();
        imgMap = new HashMap<>();
    }

    @Override
    public View getView(ViewGroup container, final int position) {
        ChatGroupMessageObject chatGroupMessageObject = datas.get(position);
        PinchImageView imageView = new PinchImageView(container.getContext());
        // A starting limit; replaced by calculateMaxScale once the image is loaded.
        imageView.setMaxScale(2.0f);
        imageView.setInnerMatrixDector(new PinchImageView.InnerMatrixDector() {
            @Override
            public boolean dector(Matrix innerMatrix, PinchImageView view, Drawable imageDrawable) {
                // When the drawable is smaller than the view in both directions it is centred at
                // natural size, e.g. 540x960 in a 1080x1920 view is shifted by 270 and 480;
                // returning true marks the matrix as set.
                if (view.getWidth() > imageDrawable.getIntrinsicWidth() && view.getHeight() > imageDrawable.getIntrinsicHeight()) {
                    innerMatrix.postTranslate((view.getWidth() - imageDrawable.getIntrinsicWidth()) / 2, (view.getHeight() - imageDrawable.getIntrinsicHeight()) / 2);
                    return true;
                }
                return false;
            }
        });
        String pathDao = datas.get(position).getPhotoUrl();
        // The query part is dropped so the resize parameters below are added to the bare path.
        if (!TextUtils.isEmpty(pathDao) && pathDao.contains("?")) {
            pathDao = datas.get(position).getPhotoUrl().substring(0, datas.get(position).getPhotoUrl().indexOf("?"));
        }
        /**
         * 1、如果图片的宽高比大于屏幕可视区的宽高比的时候，这个时候先将图片的宽度等比例拉伸到屏幕可视区的宽度然后再请求图片（这种图片在查看的时候是填满屏幕的）
         * 2、如果图片的宽高比小于屏幕可视区的宽高比的时候，这个时候先将图片的高度等比例拉伸到屏幕可视区的高度然后再请求图片（这种图片在查看的时候是填满屏幕的）
         */
        if (chatGroupMessageObject.getWidth() == null || chatGroupMessageObject.getWidth().intValue() == 0 ||
                chatGroupMessageObject.getHeight() == null || chatGroupMessageObject.getHeight().intValue() == 0) {
            // Without a stored size the request asks for twice the screen width, e.g. 2160 px on a
            // 1080 px screen.
            int newWidth = screenWidth * 2;
            pathDao = PhotoUrlFormatUtil.photoUrlFormatWidth(context, pathDao, newWidth);
        } else {
            // Compares aspect ratios: on a 1080x1920 screen (0.5625) a 4000x3000 photo (1.33) is
            // requested 2160 wide, and a 1000x3000 photo (0.33) 3840 tall.
            if (((float) chatGroupMessageObject.getWidth().intValue() / (float) chatGroupMessageObject.getHeight().intValue()) > ((float) screenWidth / (float) screenHeight)) {
                int newWidth = screenWidth * 2;
                pathDao = PhotoUrlFormatUtil.photoUrlFormatWidth(context, pathDao, newWidth);
            } else {
                int newHeight = screenHeight * 2;
                pathDao = PhotoUrlFormatUtil.photoUrlFormatHeight(context, pathDao, newHeight);
            }
        }

        // Entries are added on every getView and are not removed in this class.
        pathDaoMap.put(chatGroupMessageObject.getMessageId(), pathDao);
        imgMap.put(chatGroupMessageObject.getMessageId(), imageView);
        imageView.setImageResource(R.drawable.challenge_plachholder);
        // Only the current page loads when its view is built; other pages keep the placeholder
        // until loadImage is called for them.
        if (-1 != currentPosition && currentPosition == position) {
            loadImage(chatGroupMessageObject.getMessageId());
        }
        return imageView;
    }

    /**
     * 加载图片
     *
     * @param messageId
     */
    public void loadImage(BigInteger messageId) {
        if (null == pathDaoMap || null == imgMap) {
            return;
        }
        String pathDao = pathDaoMap.get(messageId);
        PinchImageView imageView = imgMap.get(messageId);
        // An id with no built page does nothing.
        if (null != imageView) {
            Glide.with(context).load(pathDao)
                    .placeholder(R.drawable.challenge_plachholder)
                    .error(R.drawable.challenge_plachholder)
                    .fallback(R.drawable.challenge_plachholder)
                    .into(new GlideDrawableImageViewTarget(imageView) {
                        @Override
                        public void onResourceReady(GlideDrawable resource, GlideAnimation<? super GlideDrawable> animation) {
                            super.onResourceReady(resource, animation);
                            // The zoom limit comes from the size the loaded drawable reports.
                            float maxScale = calculateMaxScale(resource.getMinimumWidth(), resource.getMinimumHeight());
                            imageView.setMaxScale(maxScale);
                            imageView.setImageDrawable(resource);
                            progressDialog.dismiss();
                        }


                        @Override
                        public void onLoadStarted(Drawable placeholder) {
                            super.onLoadStarted(placeholder);
                            // Checked first because several loads can share the dialog at once.
                            if (!progressDialog.isShowing()) {
                                progressDialog.show();
                            }
                        }

                        @Override
                        public void onLoadFailed(Exception e, Drawable errorDrawable) {
                            super.onLoadFailed(e, errorDrawable);
                            // Built as a progress dialog and switched to the error type before it
                            // is shown.
                            SweetAlertDialog sweetAlertDialog = new SweetAlertDialog(context, SweetAlertDialog.PROGRESS_TYPE);
                            sweetAlertDialog.setTitleText("加载失败");
                            sweetAlertDialog.changeAlertType(SweetAlertDialog.ERROR_TYPE);
                            sweetAlertDialog.show();
                            imageView.setImageResource(R.drawable.challenge_plachholder);
                            progressDialog.dismiss();
                        }
                    });
        }
    }

    @Override
    public int getCount() {
        return datas == null ? 0 : datas.size();
    }

    /**
     * Returns 1 when the image fits the screen, else the larger overflow ratio; 4320x2430 on
     * 1080x1920 gives max(4.0, 1.27) = 4.0.
     */
    private float calculateMaxScale(int bmWidth, int bmHeight) {
        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        int width = displayMetrics.widthPixels;
        int height = displayMetrics.heightPixels;
        float max = 1.0f;
        if (bmWidth > width || bmHeight > height) {
            max = Math.max(((float) bmWidth) / width, ((float) bmHeight) / height);
        }
        return max;
    }

    /**
     * Does not load anything itself; it only affects getView calls made after it.
     */
    public void setCurrentPosition(int currentPosition) {
        this.currentPosition = currentPosition;
    }
}
