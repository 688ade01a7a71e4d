package com.selratra.cleanmaster.util;

import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;

/**
 * Hides one view and shows another in its place, with a short animation on the one shown.
 */
public class ViewAnimator {

	private static final int DURATION = 300;

	/** Hides the first view and fades the second in. */
	public static void switchViews(View hide, View show) {
		hide.setVisibility(View.GONE);
		show.setVisibility(View.VISIBLE);
		Animation fadeIn = new AlphaAnimation(0f, 1f);
		fadeIn.setDuration(DURATION);
		show.startAnimation(fadeIn);
	}

	/** Hides the first view and shows the second, turning over like a card when flip is true. */
	public static void replaceView(View hide, View show, boolean flip) {
		if (!flip) {
			switchViews(hide, show);
			return;
		}
		hide.setVisibility(View.INVISIBLE);
		show.setVisibility(View.VISIBLE);
		Animation turn = new ScaleAnimation(0f, 1f, 1f, 1f, Animation.RELATIVE_TO_SELF, 0.5f,
				Animation.RELATIVE_TO_SELF, 0.5f);
		turn.setDuration(DURATION);
		show.startAnimation(turn);
	}
}
