package cn.com.fenrovex.darwin.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import cn.com.fenrovex.darwin.modules.service.api.response.bean.BannerBean;
import cn.com.fenrovex.darwin.utils.PhotoUrlFormatUtil;

import com.bumptech.glide.Glide;

import java.util.List;

/**
 * Banner images, each opening its banner on a tap. With more than one banner the pages loop, so
 * the count is Integer.MAX_VALUE and position wraps onto the list.
 */
public class NewsBannerAdapter extends PagerAdapter {

    public interface OnItemClickListener {
        void onItemClick(BannerBean bannerBean);
    }

    private final List<BannerBean> banners;
    private final OnItemClickListener listener;

    public NewsBannerAdapter(List<BannerBean> banners, OnItemClickListener listener) {
        this.banners = banners;
        this.listener = listener;
    }

    @Override
    public int getCount() {
        return banners.size() > 1 ? Integer.MAX_VALUE : banners.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        final BannerBean banner = banners.get(position % banners.size());
        Context context = container.getContext();
        ImageView imageView = new ImageView(context);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onItemClick(banner);
            }
        });
        String url = PhotoUrlFormatUtil.photoUrlFormatWidth(context, banner.getMobileImageUrl(),
                context.getResources().getDisplayMetrics().widthPixels);
        Glide.with(context).load(url).into(imageView);
        container.addView(imageView);
        return imageView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }
}
