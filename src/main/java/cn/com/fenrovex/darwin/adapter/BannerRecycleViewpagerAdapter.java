/*
 * Feeds a RecyclerView with ready-made WebViews, one per position. getItemViewType returns the
 * position, so each position has its own view type, and createViewHoldeHolder wraps the WebView at
 * that index. As a result, holders are reused only for the same index. showViewHolder binds
 * nothing.
 */
package cn.com.fenrovex.darwin.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

import wendu.webviewjavascriptbridge.WVJBWebView;

public class BannerRecycleViewpagerAdapter extends BaseRecyclerAdapter
{
    ArrayList<WVJBWebView> mList;
    Context context;

    public BannerRecycleViewpagerAdapter(Context context, ArrayList<WVJBWebView> mList)
    {
        super(context);
        this.context = context;
        this.mList = mList;
    }

    @Override
    protected void showViewHolder(BaseRecyclerViewHolder holder, int position)
    {

    }

    @Override
    public int getItemCount()
    {
        return mList == null ? 0 : mList.size();
    }

    @Override
    public int getItemViewType(int position)
    {
        return position;
    }

    @Override
    protected BaseRecyclerViewHolder createViewHoldeHolder(ViewGroup parent, int viewType)
    {
        viewHolder holder =null;
        // The loop yields the holder for index viewType, or null when viewType is outside the
        // list.
        for (int i = 0; i < mList.size(); i++)
        {
            if (i==viewType){
                holder=(new viewHolder(mList.get(viewType)));
                break;
            }
        }
        return holder;
    }

    class viewHolder extends BaseRecyclerViewHolder
    {
        viewHolder(View view)
        {
            super(view);
        }
    }
}
