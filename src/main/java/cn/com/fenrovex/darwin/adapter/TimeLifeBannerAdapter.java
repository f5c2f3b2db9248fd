/*
 * Supplies one banner row to a vlayout DelegateAdapter, laid out by the given SingleLayoutHelper.
 * Binding sets up a Banner carousel with a circle indicator, the Glide image loader, autoplay
 * every two seconds and a centred indicator, then hands it screen-width image URLs built from the
 * BannerBean list. Taps are passed to BannerCallback with the bean at the tapped index. The
 * constructor keeps the caller's list as is, so later changes to it show on the next bind.
 */
package cn.com.fenrovex.darwin.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.com.fenrovex.darwin.R;
import cn.com.fenrovex.darwin.modules.service.api.response.bean.BannerBean;
import cn.com.fenrovex.darwin.utils.GlideImageLoader;
import cn.com.fenrovex.darwin.utils.PhotoUrlFormatUtil;

import com.alibaba.android.vlayout.DelegateAdapter;
import com.alibaba.android.vlayout.LayoutHelper;
import com.alibaba.android.vlayout.layout.SingleLayoutHelper;
import com.youth.banner.Banner;
import com.youth.banner.BannerConfig;
import com.youth.banner.listener.OnBannerListener;

import java.util.ArrayList;
import java.util.List;

public class TimeLifeBannerAdapter extends DelegateAdapter.Adapter {
    private Context mContext;
    private LayoutHelper mLayoutHelper;
    /**
     * The whole carousel is a single item, so the count is 1 whenever there is a list.
     */
    private int mCount = 1;
    private List<BannerBean> mItemBeanList;
    private BannerCallback bannerCallback;

    public TimeLifeBannerAdapter(Context activity, SingleLayoutHelper singleLayoutHelper, List<BannerBean> banner) {
        this.mContext = activity;
        this.mLayoutHelper = singleLayoutHelper;
        this.mItemBeanList = banner;
    }

    @Override
    public LayoutHelper onCreateLayoutHelper() {
        return mLayoutHelper;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new BannerViewHolder(LayoutInflater.from(mContext).inflate(R.layout.timeline_banner_adapter_item1, parent, false));
    }

    @Override
    public int getItemViewType(int position) {
        return 0;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        BannerViewHolder bannerHolder = (BannerViewHolder) holder;
        // An empty list hides the banner, but it is still configured and given an empty image list
        // below.
        if (mItemBeanList != null) {
            if (mItemBeanList.size() > 0) {
                bannerHolder.mBannerView.setVisibility(View.VISIBLE);
            } else {
                bannerHolder.mBannerView.setVisibility(View.GONE);
            }
        } else {
            bannerHolder.mBannerView.setVisibility(View.GONE);
        }

        //设置指示器
        bannerHolder.mBannerView.setBannerStyle(BannerConfig.CIRCLE_INDICATOR);
        bannerHolder.mBannerView.setImageLoader(new GlideImageLoader());
        //设置是否自动轮播（不设置则默认自动）
        bannerHolder.mBannerView.isAutoPlay(true);
        //设置轮播时间
        bannerHolder.mBannerView.setDelayTime(2000);
        bannerHolder.mBannerView.setIndicatorGravity(BannerConfig.CENTER);
        setBannerData(bannerHolder);
    }

    private void setBannerData(BannerViewHolder bannerHolder) {
        List<String> images = new ArrayList<>();
        List<String> titles = new ArrayList<>();
        // Binding happens only when getItemCount is 1, which needs a non-null list, so the loop
        // never sees null.
        for (BannerBean itemBean : mItemBeanList) {
            // Every image is requested at the full screen width.
            String url = PhotoUrlFormatUtil.photoUrlFormatWidth(mContext, itemBean.getMobileImageUrl(), mContext.getResources().getDisplayMetrics().widthPixels);
            images.add(url);
        }
        bannerHolder.mBannerView.setImages(images);
        bannerHolder.mBannerView.start();
        // The click position indexes mItemBeanList in the same order the images were added.
        bannerHolder.mBannerView.setOnBannerListener(new OnBannerListener() {
            @Override
            public void OnBannerClick(int position) {
                if (bannerCallback != null) {
                    bannerCallback.clickBanner(mItemBeanList.get(position));
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return mItemBeanList == null ? 0 : mCount;
    }

    class BannerViewHolder extends RecyclerView.ViewHolder {

        private Banner mBannerView;


        public BannerViewHolder(View itemView) {
            super(itemView);
            mBannerView = (Banner) itemView.findViewById(R.id.home_banner);
            // Height is the screen width minus 22 dp, divided by 2.8; at density 3 on a 1080 px
            // screen padding is 66, width 1014 and height 362, while the layout width stays
            // MATCH_PARENT.
            float density = mContext.getResources().getDisplayMetrics().density;
            // 宽高比例为2.8：1
            int padding = (int) (22 * density + 0.5f);
            int width = mContext.getResources().getDisplayMetrics().widthPixels - padding;
            float height = (float) (width / 2.8);
            ViewGroup.LayoutParams layoutParams = mBannerView.getLayoutParams();
            layoutParams.height = (int) (height);
            layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
            mBannerView.setLayoutParams(layoutParams);
        }
    }

    public void setBannerCallback(BannerCallback bannerCallback) {
        this.bannerCallback = bannerCallback;
    }

    public interface BannerCallback {

        void clickBanner(BannerBean bannerBean);
    }
}
