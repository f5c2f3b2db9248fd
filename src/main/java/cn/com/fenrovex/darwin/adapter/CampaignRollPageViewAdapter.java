package cn.com.fenrovex.darwin.adapter;

import android.app.Activity;

import cn.com.fenrovex.darwin.modules.service.api.response.Campaign;

import com.jude.rollviewpager.RollPagerView;

import java.util.ArrayList;
import java.util.List;

import wendu.webviewjavascriptbridge.WVJBWebView;

/**
 * CampaignPopup's pages in its RollPagerView: the campaign web views of CampaignViewPagerAdapter,
 * looping when there is more than one.
 */
public class CampaignRollPageViewAdapter extends CampaignViewPagerAdapter {

    public CampaignRollPageViewAdapter(RollPagerView rollPagerView, ArrayList<WVJBWebView> webViews,
                                       List<Campaign> dataList, Activity activity) {
        super(webViews, dataList, activity);
    }
}
