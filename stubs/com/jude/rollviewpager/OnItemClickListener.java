// Stand-in for RollViewPager's OnItemClickListener (com.jude:rollviewpager): a tap on a page.
package com.jude.rollviewpager;

public interface OnItemClickListener {
    void onItemClick(int position);
}
