package cn.com.fenrovex.darwin.widget;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The support library's ViewPager under this package's name; its callers use the support shape
 * (PageTransformer, OnPageChangeListener, setPageTransformer, setOffscreenPageLimit, ...).
 */
public class ViewPager extends android.support.v4.view.ViewPager {

    public ViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
