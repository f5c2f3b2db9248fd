// Stand-in for RollViewPager's LoopPagerAdapter (com.jude:rollviewpager): pages repeat endlessly,
// page n showing item n % getRealCount().
package com.jude.rollviewpager.adapter;

import com.jude.rollviewpager.RollPagerView;

import android.view.ViewGroup;

public abstract class LoopPagerAdapter extends StaticPagerAdapter {
    public LoopPagerAdapter(RollPagerView viewPager) {
    }

    public abstract int getRealCount();

    @Override
    public int getCount() {
        return getRealCount() <= 1 ? getRealCount() : Integer.MAX_VALUE;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        return super.instantiateItem(container, position % getRealCount());
    }
}
