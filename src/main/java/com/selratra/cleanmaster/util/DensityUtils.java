package com.selratra.cleanmaster.util;

import android.content.res.Resources;
import android.util.TypedValue;

public class DensityUtils {

	/**
	 * dp to pixels at the screen's density, unrounded: 60 dp is 90.0 at 1.5x.
	 */
	public static float dpToPx(Resources resources, float dp) {
		return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, resources.getDisplayMetrics());
	}
}
