/*
 * Updates a three-dot page indicator when a ViewPager settles on a page. The dot for the current
 * page turns white and the others black, and on the third page all three dots are hidden.
 */
package cn.com.fenrovex.darwin.index;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

public class IndexPageChangeListener implements ViewPager.OnPageChangeListener {

	private TextView[] dots;

	public IndexPageChangeListener(TextView[] dots) {
		this.dots = dots;
	}

	public void onPageScrollStateChanged(int state) {
	}

	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	/**
	 * The dots array must hold at least three views, and positions other than 0 to 2 leave the
	 * dots unchanged. Pages 0 and 1 reset visibility so that dots hidden on page 2 reappear when
	 * the user swipes back.
	 */
	public void onPageSelected(int position) {
		switch (position) {
		case 0:
			dots[0].setVisibility(View.VISIBLE);
			dots[0].setTextColor(android.graphics.Color.WHITE);
			dots[1].setVisibility(View.VISIBLE);
			dots[1].setTextColor(android.graphics.Color.BLACK);
			dots[2].setVisibility(View.VISIBLE);
			dots[2].setTextColor(android.graphics.Color.BLACK);
			break;
		case 1:
			dots[0].setVisibility(View.VISIBLE);
			dots[0].setTextColor(android.graphics.Color.BLACK);
			dots[1].setVisibility(View.VISIBLE);
			dots[1].setTextColor(android.graphics.Color.WHITE);
			dots[2].setVisibility(View.VISIBLE);
			dots[2].setTextColor(android.graphics.Color.BLACK);
			break;
		case 2:
			dots[0].setVisibility(View.INVISIBLE);
			dots[1].setVisibility(View.INVISIBLE);
			dots[2].setVisibility(View.INVISIBLE);
			break;
		}
	}

}
