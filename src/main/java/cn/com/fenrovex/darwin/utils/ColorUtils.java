/*
 * Maps stage ID strings "1" to "7" to packed ARGB color ints through four fixed switch tables.
 * Each table returns its own fallback when an ID has no case, and every color is parsed from a
 * fixed hex literal.
 */
package cn.com.fenrovex.darwin.utils;

import android.graphics.Color;

public class ColorUtils {


	/**
	 * Matches the "7" case in getSecondaryStageColor, getStageColor and getUnArrivedColor, but
	 * getArrivedColor has no "7" case and returns -1 for it.
	 */
	public static final String LEVEL_SEASON_CHALLENGE = "7";

	public static int getSecondaryStageColor(String stageID) {
		// As a packed ARGB int, -1 is 0xFFFFFFFF, which is opaque white. It is returned for null
		// and for any ID outside "1" to "7".
		int color = -1;
		if (stageID != null){
			switch (stageID) {
				case "1":
					color = Color.parseColor("#727171");
					break;
				case "2":
					color = Color.parseColor("#0090cb");
					break;
				case "3":
					color = Color.parseColor("#128766");
					break;
				case "4":
					color = Color.parseColor("#5a4891");
					break;
				case "5":
					color = Color.parseColor("#ff9900");
					break;
				case "6":
					color = Color.parseColor("#be1542");
					break;
				case "7":
					color = Color.parseColor("#de4719");
					break;
			}
		}
		return color;
	}
	public static int getStageColor(String stageID) {
		int color = 0;
		if (stageID == null) {
			// Null and unknown IDs get different fallbacks: opaque red here, and opaque blue in
			// the default case below.
			color = 0xffff0000;
		} else {
			switch (stageID) {
				case "1":
					color = Color.parseColor("#9e9e9e");
					break;
				case "2":
					color = Color.parseColor("#2ea9df");
					break;
				case "3":
					color = Color.parseColor("#24936e");
					break;
				case "4":
					color = Color.parseColor("#6a4c9c");
					break;
				case "5":
					color = Color.parseColor("#ffb11b");
					break;
				case "6":
					color = Color.parseColor("#cb1b45");
					break;
				case "7":
					color = Color.parseColor("#f05e1c");
					break;
				default:
					color = 0xff0000ff;
					break;
			}
		}
		return color;
	}


	static public int getArrivedColor(String stage) {
		int color = -1;
		// Switching on a null String throws NullPointerException, so callers must pass a non-null
		// ID. Unknown IDs, including "7", give -1.
		switch (stage) {
		case "1":
			color = Color.parseColor("#EEEEEE");
			break;
		case "2":
			color = Color.parseColor("#90CAF9");
			break;
		case "3":
			color = Color.parseColor("#A5D6A7");
			break;
		case "4":
			color = Color.parseColor("#CE93D8");
			break;
		case "5":
			color = Color.parseColor("#FFE082");
			break;
		case "6":
			color = Color.parseColor("#EF9A9A");
			break;
		}
		
		return color;
	}

	static public int getUnArrivedColor(String stage) {
		int color = -1;
		// Same null rule as getArrivedColor. Only IDs outside "1" to "7" give -1.
		switch (stage) {
		case "1":
			color = Color.parseColor("#F5F5F5");
			break;
		case "2":
			color = Color.parseColor("#BBDEFB");
			break;
		case "3":
			color = Color.parseColor("#C8E6C9");
			break;
		case "4":
			color = Color.parseColor("#E1BEE7");
			break;
		case "5":
			color = Color.parseColor("#FFECB3");
			break;
		case "6":
			color = Color.parseColor("#FFCDD2");
			break;
		case "7":
			color = Color.parseColor("#522f22");
			break;
		}
		return color;
	}
	
}
