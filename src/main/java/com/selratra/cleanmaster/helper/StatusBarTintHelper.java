package com.selratra.cleanmaster.helper;

import android.app.Activity;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * Puts a status-bar-sized view at the top of the window's decor, under the translucent status
 * bar, and tints it with a drawable.
 */
public class StatusBarTintHelper {

	private View statusBarView;

	public static boolean isSupported() {
		// FLAG_TRANSLUCENT_STATUS exists from KitKat on.
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT;
	}

	public StatusBarTintHelper(Activity activity) {
		ViewGroup decorView = (ViewGroup) activity.getWindow().getDecorView();
		int height = 0;
		int resId = activity.getResources().getIdentifier("status_bar_height", "dimen", "android");
		if (resId > 0) {
			height = activity.getResources().getDimensionPixelSize(resId);
		}
		statusBarView = new View(activity);
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height);
		params.gravity = Gravity.TOP;
		statusBarView.setLayoutParams(params);
		statusBarView.setVisibility(View.GONE);
		decorView.addView(statusBarView);
	}

	public void setTintEnabled(boolean enabled) {
		statusBarView.setVisibility(enabled ? View.VISIBLE : View.GONE);
	}

	public void setTintDrawable(Drawable drawable) {
		statusBarView.setBackgroundDrawable(drawable);
	}
}
