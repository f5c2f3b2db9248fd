/*
 * Formats a numeric like-count string for display. Counts of 10000 and up are scaled to one
 * decimal place with a 万 or 亿 suffix, smaller counts return the original string, and non-numbers
 * throw NumberFormatException.
 */
package cn.com.fenrovex.darwin.utils;

import java.math.BigDecimal;

public class LikeDisplayConverter {
    public static String getDisplay(String like) {
        int likeCount = Integer.parseInt(like);
        if (likeCount >= 10000) {
            if (likeCount >= 10000 && likeCount < 100000000) {
                // Rounds half-up, so 12500 becomes 1.25 and then "1.3万", and 150000000 becomes
                // "1.5亿".
                BigDecimal bd = new BigDecimal((float) likeCount / 10000);
                bd = bd.setScale(1, BigDecimal.ROUND_HALF_UP);
                like = String.valueOf(bd) + "万";
            } else {
                BigDecimal bd = new BigDecimal((float) likeCount / 100000000);
                bd = bd.setScale(1, BigDecimal.ROUND_HALF_UP);
                like = String.valueOf(bd) + "亿";
            }
        }
        return like;
    }
}
