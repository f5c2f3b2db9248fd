/*
 * Shows chat group photos in a RecyclerView as square cells one third of the screen wide, loading
 * each image with Universal Image Loader. Callers fill the public datas list and call refresh().
 * Each bind clears any leftover click on the image, starts the load, records the row's URL in map
 * and, if an OnItemClick is set, routes taps on the row to it. When a load fails, the shared
 * listener logs why and makes the image open a warning dialog on tap, until the next bind clears
 * that click.
 */
package cn.com.fenrovex.darwin.group.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import cn.com.fenrovex.darwin.R;
import cn.com.fenrovex.darwin.group.bean.ChatGroupMessageObject;
import cn.pedant.SweetAlert.SweetAlertDialog;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.socks.library.KLog;

import java.util.ArrayList;
import java.util.HashMap;

public class ChatPhotoListAdapter extends RecyclerView.Adapter<ChatPhotoListAdapter.ViewHolder> {
    /**
     * Read by getItemCount and onBindViewHolder on every call; after changing it, call refresh()
     * so rows rebind.
     */
    public ArrayList<ChatGroupMessageObject> datas = new ArrayList<>();
    private LayoutInflater inflater;
    /**
     * Position to photo URL for each row bound so far; a rebind overwrites the entry, and getMap
     * returns this same map.
     */
    private HashMap<Integer, String> map;
    private Context context;
    ImageLoader imageLoader;
    private DisplayImageOptions defaultOptions;
    /**
     * One instance serves every cell, so it keeps no per-row state.
     */
    private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();
    private boolean isComplete = false;
    /**
     * Null until setOnItemClick is called; only rows bound after that get a click handler.
     */
    private OnItemClick onItemClick;

    public void setOnItemClick(OnItemClick onItemClick) {
        this.onItemClick = onItemClick;
    }

    public interface OnItemClick {
        void onItemClick(int position);
    }

    public ChatPhotoListAdapter(Context context) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        map = new HashMap<>();
        imageLoader = ImageLoader.getInstance();
        initOptions();
    }

    /**
     * RGB_565 takes 2 bytes per pixel against 4 for ARGB_8888. Images go to the disk cache but not
     * the memory cache, EXIF orientation is applied, and one placeholder covers an empty URI,
     * loading and failure. Large images decode downsampled by a whole-number factor.
     */
    private void initOptions() {
        DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder();
        builder.bitmapConfig(Bitmap.Config.RGB_565);
        builder.cacheOnDisk(true);
        builder.cacheInMemory(false);
        builder.considerExifParams(true);
        builder.showImageForEmptyUri(R.drawable.challenge_plachholder);
        builder.showImageOnLoading(R.drawable.challenge_plachholder);
        builder.showImageOnFail(R.drawable.challenge_plachholder);
        builder.imageScaleType(ImageScaleType.IN_SAMPLE_INT);
        defaultOptions = builder.build();
    }

    public HashMap<Integer, String> getMap() {
        return map;
    }

    @Override
    public ChatPhotoListAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated without a parent, so the root's layout attributes are not applied; the
        // ViewHolder sizes lin_photo itself.
        View view = View.inflate(context, R.layout.photo_gridview_item, null);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ChatPhotoListAdapter.ViewHolder holder, final int position) {
        // A recycled cell may still carry the warning click set after an earlier failed load, so
        // it is cleared. setOnClickListener makes a view clickable, hence the separate
        // setClickable(false).
        holder.mPhotoImageview.setOnClickListener(null);
        holder.mPhotoImageview.setClickable(false);
        imageLoader.displayImage(datas.get(position).getPhotoUrl(), holder.mPhotoImageview, defaultOptions, animateFirstListener);
        map.put(position, datas.get(position).getPhotoUrl());
        // The position is captured at bind time and passed to the listener on each tap of the
        // whole row.
        if(onItemClick != null){//注册监听
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onItemClick.onItemClick(position);
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty.
        return datas == null ? 0 : datas.size();
    }

    private void downloadOriginPhoto(String photoUrl) {
        String strUrl = photoUrl;
        if (photoUrl.contains("?")) {
            strUrl = photoUrl.substring(0, photoUrl.indexOf("?")) + "?imageView";
        }
        DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder();
        builder.bitmapConfig(Bitmap.Config.RGB_565);
        builder.considerExifParams(true);
        builder.cacheInMemory(false);
        builder.cacheOnDisk(true);
        builder.imageScaleType(ImageScaleType.IN_SAMPLE_INT);
        DisplayImageOptions defaultOptions = builder.build();
        ImageLoader.getInstance().loadImage(strUrl, defaultOptions, new ImageLoadingListener() {
            @Override
            public void onLoadingStarted(String s, View view) {
                isComplete = false;
            }

            @Override
            public void onLoadingFailed(String s, View view, FailReason failReason) {

            }

            @Override
            public void onLoadingComplete(String s, View view, Bitmap bitmap) {
                isComplete = true;
                KLog.d("chatRoomAdapter", "download origin photo success:" + s);
            }

            @Override
            public void onLoadingCancelled(String s, View view) {

            }
        });
    }


    /**
     * Only a failure does anything beyond the base class: it logs the fail type, cause and URI,
     * then gives the image view a click that opens a warning dialog whose confirm and cancel
     * buttons both just dismiss it.
     */
    private class AnimateFirstDisplayListener extends SimpleImageLoadingListener {

        @Override
        public void onLoadingStarted(String imageUri, View view) {
            super.onLoadingStarted(imageUri, view);
        }

        @Override
        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
            super.onLoadingComplete(imageUri, view, loadedImage);
        }

        @Override
        public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
            Log.e("FailReason", failReason.getType().toString() + "   " + failReason.getCause() + "   " + imageUri);

            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    SweetAlertDialog warnAlert=new SweetAlertDialog(context, SweetAlertDialog.WARNING_TYPE);
                    warnAlert.setTitleText("图片已损坏");
                    warnAlert.setConfirmText("确认");
                    warnAlert.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                        @Override
                        public void onClick(SweetAlertDialog sweetAlertDialog) {
                            sweetAlertDialog.dismiss();
                        }
                    });
                    warnAlert.setCancelText("取消");
                    warnAlert.setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
                        @Override
                        public void onClick(SweetAlertDialog sweetAlertDialog) {
                            sweetAlertDialog.dismiss();
                        }
                    });
                    warnAlert.show();
                }
            });
        }
    }


    /**
     * Rebinds every row, so map entries and click handlers are rebuilt for the rows bound again.
     */
    public void refresh() {
        notifyDataSetChanged();
    }

    /**
     * Inner rather than static because sizing reads the adapter's context.
     */
    class ViewHolder extends RecyclerView.ViewHolder {
        @InjectView(R.id.photo_imageview)
        ImageView mPhotoImageview;

        @InjectView(R.id.lin_photo)
        FrameLayout lin_photo;

        ViewHolder(View convertView) {
            super(convertView);
            // Must run first: it fills lin_photo and mPhotoImageview, which are null until then.
            ButterKnife.inject(this, convertView);
            //设置图片自适应
            DisplayMetrics displayMetrics= context.getResources().getDisplayMetrics();
            // A 1080-pixel-wide screen gives 360 × 360 cells; integer division drops the
            // remainder, so 1081 also gives 360.
            int width = displayMetrics.widthPixels/3;
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(width, width);
            lin_photo.setLayoutParams(layoutParams);
        }

    }
}
