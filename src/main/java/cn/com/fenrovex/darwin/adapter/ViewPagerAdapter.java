package cn.com.fenrovex.darwin.adapter;

import android.app.Activity;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import cn.com.fenrovex.darwin.modules.service.api.response.Campaign;
import cn.com.fenrovex.darwin.modules.service.api.response.result.ChallengeResult;
import cn.com.fenrovex.darwin.ui.widget.AdvertisementPopup;

import java.util.ArrayList;
import java.util.List;

import wendu.webviewjavascriptbridge.WVJBWebView;

/**
 * AdvertisementPopup's pages: one prebuilt view per campaign (its web view inside), looping
 * endlessly when there are more campaigns than AdvertisementPopup.canScrollCount.
 */
public class ViewPagerAdapter extends PagerAdapter {
    private final ArrayList<View> viewList;
    private final List<Campaign> dataList;

    public ViewPagerAdapter(ArrayList<View> viewList, ArrayList<WVJBWebView> webViews, List<Campaign> dataList,
                            ChallengeResult result, Activity activity) {
        this.viewList = viewList;
        this.dataList = dataList;
    }

    @Override
    public int getCount() {
        return dataList.size() > AdvertisementPopup.canScrollCount ? Integer.MAX_VALUE : viewList.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    /**
     * A view serves every position that wraps onto it, so it leaves its old place first.
     */
    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View view = viewList.get(position % viewList.size());
        ViewGroup parent = (ViewGroup) view.getParent();
        if (parent != null) {
            parent.removeView(view);
        }
        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
    }
}
