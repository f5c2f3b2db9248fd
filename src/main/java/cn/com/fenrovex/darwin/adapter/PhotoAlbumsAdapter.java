/*
 * Shows album photos as square cells, each one third of the screen width, with images loaded
 * through Glide at that size. Callers fill the list with appendData and empty it with clearData.
 * They may also register an OnItemClick listener, which gets the clicked bean with its photo id,
 * user id and row number. The ViewHolder sets the cell size once when it is created, and
 * onBindViewHolder requests an image URL formatted for the same size.
 */
package cn.com.fenrovex.darwin.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import butterknife.ButterKnife;
import butterknife.InjectView;

import cn.com.fenrovex.darwin.R;
import cn.com.fenrovex.darwin.modules.service.api.response.bean.PhotoAlbumBean;
import cn.com.fenrovex.darwin.utils.PhotoUrlFormatUtil;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;

import java.util.ArrayList;
import java.util.List;

public class PhotoAlbumsAdapter extends RecyclerView.Adapter<PhotoAlbumsAdapter.ViewHolder> {

    /**
     * Starts empty; appendData only adds to it and clearData empties it.
     */
    private List<PhotoAlbumBean> photoAlbumBeanList = new ArrayList<>();
    private Context context;
    /**
     * Package-private and read only at bind time, so a listener set after a row is bound reaches
     * that row only once it is bound again.
     */
    OnItemClick onItemClick;

    public PhotoAlbumsAdapter(Context context) {
        this.context = context;
    }

    @Override
    public PhotoAlbumsAdapter.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.adapter_photo_albums, viewGroup, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final PhotoAlbumsAdapter.ViewHolder holder, final int position) {
        PhotoAlbumBean photo = getItem(position);
        // Cell size in pixels: a screen 1080 pixels wide gives 360, the same square the ViewHolder
        // constructor sets on rel_item.
        int width = context.getResources().getDisplayMetrics().widthPixels / 3;
        String url = PhotoUrlFormatUtil.photoUrlFormatWidthHeight(context, photo.getPhotoUrl(), width, width);
        // The loaded drawable is not put into the ImageView by Glide; onResourceReady sets it on
        // the holder's photo_imageview.
        Glide.with(context).load(url).centerCrop()
                .placeholder(R.drawable.challenge_plachholder).error(R.drawable.challenge_plachholder).into(new SimpleTarget<GlideDrawable>() {
            @Override
            public void onResourceReady(GlideDrawable resource, GlideAnimation<? super GlideDrawable> glideAnimation) {
                holder.photo_imageview.setImageDrawable(resource);
            }
        });

        if (onItemClick != null) {
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Fetches the bean again by the position captured at bind time and passes its
                    // photo id, user id and row number along with it.
                    onItemClick.onItemClick(getItem(position), getItem(position).getPhotoId(), getItem(position).getUserId(),getItem(position).getRowNum());
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        return null == photoAlbumBeanList ? 0 : photoAlbumBeanList.size();
    }

    @Override
    public int getItemViewType(int position) {
        return position;
    }

    public PhotoAlbumBean getItem(int position) {
        return photoAlbumBeanList.get(position);
    }

    public void appendData(List<PhotoAlbumBean> photo) {
        // Null or empty input is ignored. Other input is added without notifying the adapter, so
        // the visible list changes only after a later notify call.
        if (photo == null || photo.size() < 1) return;
        photoAlbumBeanList.addAll(photo);
    }

    public void clearData(){
        photoAlbumBeanList.clear();
        notifyDataSetChanged();
    }

    class ViewHolder extends RecyclerView.ViewHolder {

        @InjectView(R.id.rel_item)
        RelativeLayout rel_item;

        @InjectView(R.id.photo_imageview)
        ImageView photo_imageview;

        public ViewHolder(View itemView) {
            super(itemView);
            ButterKnife.inject(this, itemView);
            // Uses the same one-third-width value as onBindViewHolder, so the cell is a fixed
            // square before any image arrives.
            int width = context.getResources().getDisplayMetrics().widthPixels / 3;
            RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(width, width);
            rel_item.setLayoutParams(layoutParams);
        }
    }

    public void setOnItemClick(OnItemClick onItemClick) {
        this.onItemClick = onItemClick;
    }

    public interface OnItemClick {
        void onItemClick(PhotoAlbumBean photoAlbumBean, String photoId, String userId,String rowNum);
    }
}
