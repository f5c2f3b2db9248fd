/*
 * Pages through campaign WebViews, loading each page's HTML from the Campaign at the same index.
 * Above AdvertisementPopup.canScrollCount views the count becomes effectively endless and
 * positions wrap with modulo, so one WebView serves many positions. instantiateItem registers a
 * "darwin" bridge handler that defers to DefaultHandler and attaches a touch listener. It then
 * detaches the view from any previous parent, reloads its HTML and adds it to the container.
 */
package cn.com.fenrovex.darwin.adapter;

import android.app.Activity;
import android.support.v4.view.PagerAdapter;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import cn.com.fenrovex.darwin.modules.service.api.response.Campaign;
import cn.com.fenrovex.darwin.ui.widget.AdvertisementPopup;
import cn.com.fenrovex.darwin.ui.widget.CampaignPopup;
import cn.com.fenrovex.darwin.wbjs.DefaultHandler;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

import wendu.webviewjavascriptbridge.WVJBWebView;

public class CampaignViewPagerAdapter extends PagerAdapter
{
    private ArrayList<WVJBWebView> mList;
    private List<Campaign> dataList;
    private Activity activity;

    public CampaignViewPagerAdapter(ArrayList<WVJBWebView> mList, List<Campaign> dataList, Activity activity)
    {
        this.mList = mList;
        this.dataList = dataList;
        this.activity = activity;
    }

    @Override
    public int getCount()
    {
        // With more than canScrollCount views, Integer.MAX_VALUE positions allow near-endless
        // swiping; otherwise there is one position per view, and an empty list gives 0.
        return mList == null ? 0 : (mList.size() > AdvertisementPopup.canScrollCount ? Integer.MAX_VALUE : mList.size());
    }

    @Override
    public boolean isViewFromObject(View view, Object object)
    {
        return view == object;
    }

    @Override
    public Object instantiateItem(final ViewGroup container, int position)
    {
        // Maps any position onto a real index, e.g. 3 views and position 7 give index 1; dataList
        // needs an entry at every index of mList.
        final int pageIndex = position % mList.size();

        final WVJBWebView v = mList.get(pageIndex);
        // A one-element array lets the anonymous handler assign the instance lazily on its first
        // call, since a captured local cannot be reassigned.
        final DefaultHandler[] defaultHandler = new DefaultHandler[1];
        v.registerHandler("darwin", new WVJBWebView.WVJBHandler<String, String>()
        {
            @Override
            public void handler(String data, WVJBWebView.WVJBResponseCallback<String> jsCallback)
            {
                if (defaultHandler[0] == null)
                {
                    defaultHandler[0] = DefaultHandler.getInstance();
                }
                defaultHandler[0].handler(activity, data, jsCallback);
            }
        });

        v.setOnTouchListener(new View.OnTouchListener()
        {
            boolean click = false;
            long time = 0;
            float x0 = 0, y0 = 0;

            @Override
            public boolean onTouch(View v, MotionEvent event)
            {
                if (event.getAction() == MotionEvent.ACTION_DOWN)
                {
                    click = true;
                    time = System.currentTimeMillis();
                    x0 = event.getX();
                    y0 = event.getY();
                } else if (event.getAction() == MotionEvent.ACTION_MOVE)
                {
                    if (Math.abs(event.getX() - x0) > 20 || Math.abs(event.getY() - y0) > 20)
                    {
                        click = false;
                    }
                } else if (event.getAction() == MotionEvent.ACTION_UP)
                {
                    // On every release, whatever the movement, any showing CampaignPopup is
                    // dismissed before the HTML is inspected.
                    if (CampaignPopup.instance!=null){
                        CampaignPopup.instance.dismiss();
                    }
                    String content = dataList.get(pageIndex).mobileHtml;
                    if (content.contains("onclick=\"callFunc("))
                    {
                        // Extract the second argument of callFunc(...) from the HTML
                        String subStr1 = "onclick=\"callFunc(";
                        String subStr2 = ",";
                        String subStr3 = ");\"";
                        // Traced on "xonclick=\"callFunc(A,B);\"y": temp1 is "A,B);\"y", index2 is
                        // 2 (just past the first comma), temp2 is "B);\"y", index3 is 1, so
                        // resultStr is "B". Only the first callFunc and the first comma after it
                        // are used.
                        int index1 = content.indexOf(subStr1) + subStr1.length();
                        String temp1 = content.substring(index1, content.length());
                        int index2 = temp1.indexOf(subStr2) + subStr2.length();
                        String temp2 = content.substring(content.length() - temp1.length() + index2, content.length());
                        int index3 = temp2.indexOf(subStr3);
                        String resultStr = content.substring((content.length() - temp1.length() + index2), content.length() - temp2.length() + index3);
                        try
                        {
                            JSONObject object = new JSONObject(resultStr);
                        } catch (Exception e)
                        {
                        }
                    }
                }
                // Returning false leaves the event unconsumed, so the WebView still handles it.
                return false;
            }
        });

        // Because positions wrap, the same WebView may still be attached from another position; a
        // view can have only one parent, so it is removed before being added again.
        ViewGroup parent = (ViewGroup) v.getParent();
        if (parent != null)
        {
            parent.removeView(v);
        }
        v.loadDataWithBaseURL(null, dataList.get(pageIndex).mobileHtml, "text/html", "UTF-8", null);
        container.addView(v);
        return v;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object)
    {
    }
}
