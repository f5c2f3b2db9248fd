/*
 * Shows one ListView row per image folder: a cover image, the folder name, and its image count
 * with the "张" suffix. The cover is the last entry in the bucket's image list, loaded through the
 * ImageLoader singleton with options built once in the constructor. When a load fails, a single
 * shared listener puts a click handler on the cover that opens a "图片已损坏" warning dialog. getView
 * clears that handler before each load, so a recycled row does not keep a click handler from an
 * earlier folder's failed image.
 */
package cn.com.fenrovex.darwin.group.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.fenrovex.darwin.R;
import cn.com.fenrovex.darwin.group.bean.ImageBucket;
import cn.pedant.SweetAlert.SweetAlertDialog;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.List;

public class LvAdapterForFoldersAct extends BaseAdapter {

    private List<ImageBucket> mDataList;
    private Context mContext;

    /**
     * Built once by initOptions in the constructor and reused for every row.
     */
    private DisplayImageOptions defaultOptions;
    private ImageLoader imageLoader;
    /**
     * One instance serves every row; it acts only on the view passed to each failure callback.
     */
    private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();

    public LvAdapterForFoldersAct(Context context, List<ImageBucket> dataList) {
        mContext = context;
        mDataList = dataList;
        imageLoader = ImageLoader.getInstance();
        initOptions();
    }

    @Override
    public int getCount() {
        // The list is not checked for null, so the constructor must get a non-null list.
        return mDataList.size();
    }

    @Override
    public Object getItem(int position) {
        return mDataList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder mHolder;

        if (convertView == null) {

            convertView = View.inflate(mContext, R.layout.activity_folders_cell_layout, null);

            mHolder = new ViewHolder();
            mHolder.coverIv = (ImageView) convertView.findViewById(R.id.cover);
            mHolder.titleTv = (TextView) convertView.findViewById(R.id.title);
            mHolder.countTv = (TextView) convertView.findViewById(R.id.count);

            convertView.setTag(mHolder);
        } else {
            mHolder = (ViewHolder) convertView.getTag();
        }

        ImageBucket item = mDataList.get(position);
        // A bucket with no images keeps the empty URL, so the loader shows the empty-URI
        // placeholder.
        String url = "";
        if (item.imageList != null && item.imageList.size() > 0) {
            //加载最近一张图片
            url = item.imageList.get(item.imageList.size() - 1).getImagePath();
        }
        // Clears any failure handler a recycled view still has before the new load. A new failure
        // adds it back through the listener.
        mHolder.coverIv.setOnClickListener(null);
        mHolder.coverIv.setClickable(false);
        imageLoader.displayImage(url, mHolder.coverIv, defaultOptions, animateFirstListener);
        mHolder.titleTv.setText(item.bucketName);
        // Shows the bucket's count field, not the size of imageList, so the two can differ.
        mHolder.countTv.setText(item.count + "张");
        convertView.setBackgroundResource(R.drawable.folders_listview_selector);
        return convertView;
    }

    private class ViewHolder {
        private ImageView coverIv;
        private TextView titleTv;
        private TextView countTv;
    }

    private void initOptions() {
        DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder();
        builder.bitmapConfig(Bitmap.Config.ARGB_8888);
        builder.cacheOnDisk(true);
        // Covers are cached on disk but not in memory, so scrolling back decodes them again from
        // the disk cache.
        builder.cacheInMemory(false);
        builder.considerExifParams(true);
        builder.showImageForEmptyUri(R.drawable.challenge_plachholder);
        builder.showImageOnLoading(R.drawable.challenge_plachholder);
        builder.showImageOnFail(R.drawable.challenge_plachholder);
        builder.imageScaleType(ImageScaleType.IN_SAMPLE_INT);
        defaultOptions = builder.build();
    }

    private class AnimateFirstDisplayListener extends SimpleImageLoadingListener {
        @Override
        public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
            // Logs the failure type, its cause, and the URI on one line.
            Log.e("FailReason", failReason.getType().toString()+ "   " + failReason.getCause() + "   " + imageUri);
            // 设置"图片损坏"提示框
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    SweetAlertDialog warnAlert = new SweetAlertDialog(mContext, SweetAlertDialog.WARNING_TYPE);
                    warnAlert.setTitleText("图片已损坏");
                    warnAlert.setConfirmText("确认");
                    warnAlert.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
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
}
