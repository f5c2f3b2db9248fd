/*
 * Shows chat group photos in an AdapterView such as a grid, reusing each inflated cell through a
 * ViewHolder kept in the view's tag. Each getView clears any leftover click on the image, starts
 * the load with placeholder options and records the URL in map. For a non-empty URL it also
 * fetches a query-trimmed variant of that URL into the disk cache through downloadOriginPhoto. The
 * shared listener turns a failed load into a logged error and a tap-to-warn dialog on that image.
 */
package cn.com.fenrovex.darwin.group.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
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

public class GvAdapterForChatPhotoList extends BaseAdapter {

    /**
     * Read directly by getCount, getItem and getView; after changing it, call notifyDataSetChanged
     * so cells redraw.
     */
    public ArrayList<ChatGroupMessageObject> datas = new ArrayList<>();
    private LayoutInflater inflater;
    /**
     * Position to URL for each cell drawn so far, overwritten on redraw and returned as-is by
     * getMap.
     */
    private HashMap<Integer, String> map;
    private Context context;
    ImageLoader imageLoader;
    private DisplayImageOptions defaultOptions;
    private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();

    public GvAdapterForChatPhotoList(Context context) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        map = new HashMap<>();
        imageLoader = ImageLoader.getInstance();
        initOptions();
    }

    /**
     * RGB_565 pixels at 2 bytes each, disk cache only, EXIF orientation applied, one placeholder
     * for empty, loading and failed images, and whole-number downsampling.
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
    public int getCount() {
        return datas == null ? 0 : datas.size();
    }

    @Override
    public Object getItem(int position) {
        return datas.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so it follows the slot rather than staying with an item
        // when the data changes.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder vh;
        // A new cell is inflated and its ViewHolder stored as the tag; a reused cell gets its
        // holder back from the tag, so lookups by id happen once per cell.
        if (convertView == null) {
            // attachToRoot is false because the AdapterView adds the view itself; passing parent
            // still lets the root's layout attributes apply.
            convertView = inflater.inflate(R.layout.photo_gridview_item, parent, false);
            vh = new ViewHolder(convertView);
            convertView.setTag(vh);
        } else {
            vh = (ViewHolder) convertView.getTag();
        }
        // Clears a warning click left on this reused view by an earlier failed load;
        // setClickable(false) follows because setting a listener makes the view clickable.
        vh.mPhotoImageview.setOnClickListener(null);
        vh.mPhotoImageview.setClickable(false);
        imageLoader.displayImage(datas.get(position).getPhotoUrl(), vh.mPhotoImageview, defaultOptions, animateFirstListener);
        map.put(position, datas.get(position).getPhotoUrl());
        // getView runs again whenever a cell is redrawn, so the same variant URL can be requested
        // more than once.
        if (!TextUtils.isEmpty(datas.get(position).getPhotoUrl())){
            downloadOriginPhoto(datas.get(position).getPhotoUrl());
        }
        return convertView;
    }

    /**
     * Cuts the URL at its first '?' and appends "?imageView", so "a.jpg?w=200" becomes
     * "a.jpg?imageView"; a URL with no '?' is loaded unchanged. loadImage has no target view, so
     * these local options set no placeholders. The result is kept only in the disk cache, and only
     * success is logged.
     */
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

            }

            @Override
            public void onLoadingFailed(String s, View view, FailReason failReason) {

            }

            @Override
            public void onLoadingComplete(String s, View view, Bitmap bitmap) {
                KLog.d("chatRoomAdapter","download origin photo success:"+s);
            }

            @Override
            public void onLoadingCancelled(String s, View view) {

            }
        });
    }

    /**
     * Shared by every cell: on failure it logs the fail type, cause and URI, then makes the failed
     * image open a warning dialog whose two buttons both dismiss it.
     */
    private class AnimateFirstDisplayListener extends SimpleImageLoadingListener {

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
     * Static and holds only the image view; unlike the RecyclerView holder above, it does not
     * resize the cell.
     */
    static class ViewHolder {
        @InjectView(R.id.photo_imageview)
        ImageView mPhotoImageview;

        ViewHolder(View view) {
            ButterKnife.inject(this, view);
        }

    }
}
