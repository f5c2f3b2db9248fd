/*
 * Shows photos in a grid with Universal Image Loader. getView inflates or reuses an item and sizes
 * its image to a fixed box derived from the screen width. It clears any earlier click handler and
 * starts an asynchronous load with shared display options. If a load fails,
 * AnimateFirstDisplayListener logs the reason and makes the image clickable, so a tap shows a
 * warning dialog that the image is damaged. PhotoViewModel carries each item's URL and photo id.
 */
package cn.com.fenrovex.darwin.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import cn.com.fenrovex.darwin.R;
import cn.pedant.SweetAlert.SweetAlertDialog;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.ArrayList;

public class GridViewAdapter extends BaseAdapter
{
    private Context context;

    private ArrayList<PhotoViewModel> datas;
    private LayoutInflater inflater;
    private DisplayImageOptions defaultOptions;
    ImageLoader imageLoader;
    private ImageLoadingListener animateFirstListener = new AnimateFirstDisplayListener();
    int widthformat;
    int heightformat;

    public GridViewAdapter(ArrayList<PhotoViewModel> datas, Context context, GridView gridView)
    {
        this.datas = datas;
        this.context = context;
        inflater = LayoutInflater.from(this.context);
        imageLoader = ImageLoader.getInstance();
        // Each cell is 40% of the screen width and 90% of that high, e.g. a 1080 px wide screen
        // gives 432 by 388 after truncation.
        widthformat = (int)(context.getResources().getDisplayMetrics().widthPixels * 0.4);

        heightformat = (int)(widthformat * 0.9);
        initOptions();
    }

    /**
     * Builds one options set for every load. Images are cached on disk but not in memory, decoded
     * as ARGB_8888 with EXIF parameters considered, and subsampled by an integer factor. The same
     * placeholder shows for an empty URI, while loading and on failure.
     */
    private void initOptions()
    {
        DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder();
        builder.bitmapConfig(Bitmap.Config.ARGB_8888);
        builder.cacheOnDisk(true);
        builder.cacheInMemory(false);
        builder.considerExifParams(true);
        builder.showImageForEmptyUri(R.drawable.challenge_plachholder);
        builder.showImageOnLoading(R.drawable.challenge_plachholder);
        builder.showImageOnFail(R.drawable.challenge_plachholder);
        builder.imageScaleType(ImageScaleType.IN_SAMPLE_INT);
        defaultOptions = builder.build();
    }

    @Override
    public int getCount()
    {
        // A null list passed to the constructor makes this throw.
        return datas.size();
    }

    @Override
    public Object getItem(int position)
    {
        return datas.get(position);
    }

    @Override
    public long getItemId(int position)
    {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        ViewHolder vh;
        if (convertView == null)
        {
            convertView = inflater.inflate(R.layout.photo_gridview_item, parent, false);
            vh = new ViewHolder(convertView);
            // Size is applied only on inflation; recycled views keep it.
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(widthformat, heightformat);
            vh.mPhotoImageview.setLayoutParams(layoutParams);
            convertView.setTag(vh);
        } else
        {
            // The holder stored in the tag on inflation avoids repeating the view lookup.
            vh = (ViewHolder) convertView.getTag();
        }

        PhotoViewModel model = datas.get(position);

        // A recycled view may still hold the click listener from an earlier failed load.
        vh.mPhotoImageview.setOnClickListener(null);
        vh.mPhotoImageview.setClickable(false);
        // One listener instance serves every cell; it receives the failing view, so the click
        // handler lands on the right image.
        imageLoader.displayImage(model.getImgUrl(), vh.mPhotoImageview, defaultOptions, animateFirstListener);
        return convertView;
    }

    static class ViewHolder
    {
        @InjectView(R.id.photo_imageview)
        ImageView mPhotoImageview;

        ViewHolder(View view)
        {
            ButterKnife.inject(this, view);
        }
    }

    public static class PhotoViewModel
    {
        private String imgUrl;
        private String photoId;

        public String getImgUrl()
        {
            return imgUrl;
        }

        public void setImgUrl(String imgUrl)
        {
            this.imgUrl = imgUrl;
        }

        public String getPhotoId()
        {
            return photoId;
        }

        public void setPhotoId(String photoId)
        {
            this.photoId = photoId;
        }
    }

    private class AnimateFirstDisplayListener extends SimpleImageLoadingListener
    {
        @Override
        public void onLoadingFailed(String imageUri, View view, final FailReason failReason)
        {
            // Logs the failure type, cause and URI under the tag "FailReason".
            Log.e("FailReason", failReason.getType().toString() + "   " + failReason.getCause() + "   " + imageUri);
            // Attached to the view that failed; getView removes it again when that view is reused
            // for another load.
            view.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    // A new dialog is built on each tap, and its confirm button simply dismisses
                    // it.
                    SweetAlertDialog warnAlert = new SweetAlertDialog(context, SweetAlertDialog.WARNING_TYPE);
                    warnAlert.setTitleText("图片已损坏");
                    warnAlert.setConfirmText("确认");
                    warnAlert.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener()
                    {
                        @Override
                        public void onClick(SweetAlertDialog sweetAlertDialog)
                        {
                            sweetAlertDialog.dismiss();
                        }
                    });
                    warnAlert.show();

                }
            });
        }
    }
}
