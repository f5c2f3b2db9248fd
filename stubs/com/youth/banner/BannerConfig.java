// Stand-in for Banner's BannerConfig (com.youth.banner): the indicator style and gravity the code sets.
package com.youth.banner;

import android.view.Gravity;

public class BannerConfig {
    public static final int CIRCLE_INDICATOR = 1;
    public static final int CENTER = Gravity.CENTER_HORIZONTAL;
}
