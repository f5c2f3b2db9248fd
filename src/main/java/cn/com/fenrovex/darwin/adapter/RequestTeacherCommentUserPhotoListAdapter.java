/*
 * Shows a grid of user photos in a RecyclerView, loading each one with Universal Image Loader and
 * marking one item as selected. A photo id given to the constructor is used once: the first bind
 * whose item has that id becomes selectedPosition and the id is cleared, so later binds go by
 * position only. Data arrives through refreshData or appendData, and taps on a cell are reported
 * by position to an OnItemClick listener. After each image finishes, a loading listener may dim
 * the photo and attach a dialog showing the item's reject message, or, on failure, attach a dialog
 * saying the picture is damaged.
 */
package cn.com.fenrovex.darwin.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import butterknife.ButterKnife;
import butterknife.InjectView;

import cn.com.fenrovex.darwin.R;
import cn.com.fenrovex.darwin.modules.service.api.response.bean.UserPhotoListBean;
import cn.com.fenrovex.darwin.utils.PhotoUrlFormatUtil;
import cn.pedant.SweetAlert.SweetAlertDialog;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.ArrayList;
import java.util.List;

public class RequestTeacherCommentUserPhotoListAdapter extends RecyclerView.Adapter<RequestTeacherCommentUserPhotoListAdapter.ViewHolder> {
    private Context context;

    private ImageLoader imageLoader;

    /**
     * Used only to build the image request URL, not to size the cell: 40% of screen width and 90%
     * of that, e.g. a 1080 px screen gives 432 by 388.
     */
    private int photoWidth, photoHeight;

    private DisplayImageOptions defaultOptions;


    private List<UserPhotoListBean> data = new ArrayList<>();

    private OnItemClick onItemClick;

    /**
     * -1 means nothing is selected; getSelectedPhoto needs a value inside data, since data.get(-1)
     * throws.
     */
    private int selectedPosition = -1;

    private String selectedPhotoId;

    public RequestTeacherCommentUserPhotoListAdapter(Context context, String selectedPhotoId) {
        this.context = context;
        imageLoader = ImageLoader.getInstance();
        initOptions();
        photoWidth = (int) (context.getResources().getDisplayMetrics().widthPixels * 0.4);
        photoHeight = (int) (photoWidth * 0.9);
        this.selectedPhotoId = selectedPhotoId;

    }

    /**
     * One options object is shared by every bind: memory and disk caching, EXIF orientation
     * applied, integer subsampling on decode, and the same placeholder for an empty URI, while
     * loading and on failure.
     */
    private void initOptions() {
        DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder();
        builder.bitmapConfig(Bitmap.Config.ARGB_8888);
        builder.cacheOnDisk(true);
        builder.cacheInMemory(true);
        builder.considerExifParams(true);
        builder.showImageForEmptyUri(R.drawable.challenge_plachholder);
        builder.showImageOnLoading(R.drawable.challenge_plachholder);
        builder.showImageOnFail(R.drawable.challenge_plachholder);
        builder.imageScaleType(ImageScaleType.IN_SAMPLE_INT);
        defaultOptions = builder.build();
    }


    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated without a parent, so the root's XML layout params are dropped; ViewHolder then
        // gives rel_item its own square params.
        View itemView =
                View.inflate(context, R.layout.adapter_user_photo_item, null);
        return new ViewHolder(itemView);
    }


    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        UserPhotoListBean photoListBean = data.get(position);
        // A null URL becomes empty so the contains and split calls below cannot throw.
        if (TextUtils.isEmpty(photoListBean.photoUrl)) {
            photoListBean.photoUrl = "";
        }

        String axis = "";
        String photoUrl = "";
        // axis is the text after the first '?' up to any next '?', and is passed with a "3|"
        // prefix; "a.jpg?xy" gives "3|xy", a URL without '?' gives "3|".
        if (photoListBean.photoUrl.contains("?")) {
            String[] waterMarker = photoListBean.photoUrl.split("\\?");
            if (waterMarker.length > 1) {
                axis = waterMarker[1];
            }
        }
        photoUrl = PhotoUrlFormatUtil.photoUrlFormatWidthHeightAxis(context, photoListBean.photoUrl, photoWidth, photoHeight, "3|" + axis);
        // Holders are recycled, so alpha and click state are reset here; an earlier load for
        // another item may have dimmed this view or attached a dialog listener to it.
        holder.photoImgView.setAlpha(1f);
        holder.photoImgView.setOnClickListener(null);
        holder.photoImgView.setClickable(false);
        // The listener carries this item's allow flag and reject message and acts on whichever
        // view the loader reports when it finishes.
        imageLoader.displayImage(photoUrl, holder.photoImgView, defaultOptions, new AnimateFirstDisplayListener(photoListBean.allowRequestTeacher, photoListBean.rejectRequestTeacherMessage));


        // The first bind that matches wins; clearing the id keeps it from overriding a later
        // setSelectedPosition when this row is bound again.
        if (!TextUtils.isEmpty(selectedPhotoId) && selectedPhotoId.equals(photoListBean.photoId)) {
            selectedPosition = position;
            selectedPhotoId = "";
        }

        // Only the row at selectedPosition shows the marker; after changing the selection the
        // caller has to notify the adapter so rows rebind.
        if (position == selectedPosition) {
            holder.selectedView.setVisibility(View.VISIBLE);
        } else {
            holder.selectedView.setVisibility(View.GONE);
        }


        // The listener and position are captured at bind time, so a listener set later only
        // reaches rows bound after that.
        if (onItemClick != null) {
            holder.rel_item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onItemClick.onItem(position);
                }
            });

        }
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemCount() {
        return data == null ? 0 : data.size();
    }

    /**
     * A null list is replaced by an empty one; otherwise the caller's list itself is kept, so
     * appendData later adds into that same list.
     */
    public void refreshData(List<UserPhotoListBean> photo) {
        data = photo;
        if (data == null) {
            data = new ArrayList<>();
        }
        notifyDataSetChanged();
    }

    public void setSelectedPosition(int selectedPosition) {
        this.selectedPosition = selectedPosition;
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }

    public UserPhotoListBean getSelectedPhoto() {
        return data.get(selectedPosition);
    }

    /**
     * Does not notify the adapter, so the caller must do so before new rows appear.
     */
    public void appendData(List<UserPhotoListBean> photo) {
        data.addAll(photo);
    }

    public List<UserPhotoListBean> getData() {
        return data;
    }

    public void setOnItemClick(OnItemClick onItemClick) {
        this.onItemClick = onItemClick;
    }

    public interface OnItemClick {
        void onItem(int position);
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        @InjectView(R.id.rel_item)
        RelativeLayout rel_item;
        @InjectView(R.id.photo_imageview)
        ImageView photoImgView;
        @InjectView(R.id.selected_view)
        View selectedView;

        ViewHolder(View view) {
            super(view);
            ButterKnife.inject(this, view);
            // Each cell is a square one third of the screen width wide, e.g. 360 px on a 1080 px
            // screen, independent of photoWidth.
            int width = context.getResources().getDisplayMetrics().widthPixels / 3;
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(width, width);
            rel_item.setLayoutParams(layoutParams);
        }
    }

    private class AnimateFirstDisplayListener extends SimpleImageLoadingListener {

        private String allowRequestTeacher;
        private String rejectRequestTeacherMessage;

        public AnimateFirstDisplayListener(String allowRequestTeacher, String rejectRequestTeacherMessage) {
            this.allowRequestTeacher = allowRequestTeacher;
            this.rejectRequestTeacherMessage = rejectRequestTeacherMessage;
        }


        @Override
        public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
            Log.e("FailReason", failReason.getType().toString() + "   " + failReason.getCause() + "   " + imageUri);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    SweetAlertDialog warnAlert =
                            new SweetAlertDialog(context, SweetAlertDialog.WARNING_TYPE);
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


        @Override
        public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
            super.onLoadingComplete(imageUri, view, loadedImage);

            // Only the exact string "0" marks a photo as not allowed; null, empty or any other
            // value leaves it at full opacity without a listener.
            if (!TextUtils.isEmpty(this.allowRequestTeacher) && "0".equals(this.allowRequestTeacher)) {
                view.setAlpha(0.5f);
                // The photo view becomes clickable here, so taps on its area show this dialog
                // instead of reaching the item listener on rel_item.
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        SweetAlertDialog warnAlert =
                                new SweetAlertDialog(context, SweetAlertDialog.WARNING_TYPE);
                        warnAlert.setTitleText(rejectRequestTeacherMessage);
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

}
