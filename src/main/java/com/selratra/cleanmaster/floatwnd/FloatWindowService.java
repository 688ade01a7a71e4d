/*
 * onStartCommand attaches the window on the first start only. After that, refresh fills in the
 * percentage and reposts itself every REFRESH_MS, and onDestroy removes that callback before
 * removing the view. A tap starts the package's own activity for the shortcut action.
 */
package com.selratra.cleanmaster.floatwnd;

import android.app.Service;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Handler;
import android.os.IBinder;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.selratra.cleanmaster.R;
import com.selratra.cleanmaster.util.SystemInfoUtils;

/**
 * While it runs, a small window floats over other apps showing the share of memory in use,
 * refreshed every few seconds. Tapping it starts the one-tap clean.
 */
public class FloatWindowService extends Service {

	private static final int REFRESH_MS = 3000;

	private WindowManager windowManager;
	private View floatView;
	private TextView percentText;
	/**
	 * Created when the service object is constructed on the main thread, so refresh runs there and
	 * can touch the views.
	 */
	private Handler handler = new Handler();

	private Runnable refresh = new Runnable() {
		@Override
		public void run() {
			long total = SystemInfoUtils.getTotalMemory(FloatWindowService.this);
			long available = SystemInfoUtils.getAvailableMemory(FloatWindowService.this);
			// Used share of total: total 4,000,000,000 and available 1,000,000,000 give
			// 3,000,000,000 * 100 / 4,000,000,000 = 75. A zero total shows 0 instead of dividing
			// by zero.
			int percent = total > 0 ? (int) ((total - available) * 100 / total) : 0;
			percentText.setText(getString(R.string.float_window_percent, percent));
			handler.postDelayed(this, REFRESH_MS);
		}
	};

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// Started again by each caller: the one window stays.
		if (floatView == null) {
			showWindow();
		}
		// Sticky, so a killed service is recreated; the null intent it then receives is never
		// read.
		return START_STICKY;
	}

	private void showWindow() {
		windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
		floatView = LayoutInflater.from(this).inflate(R.layout.float_window, null);
		percentText = (TextView) floatView.findViewById(R.id.float_percent);
		floatView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent("com.selratra.cleanmaster.shortcut");
				intent.setPackage(getPackageName());
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(intent);
			}
		});
		WindowManager.LayoutParams params = new WindowManager.LayoutParams(
				WindowManager.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.WRAP_CONTENT,
				WindowManager.LayoutParams.TYPE_PHONE, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
				PixelFormat.TRANSLUCENT);
		params.gravity = Gravity.END | Gravity.CENTER_VERTICAL;
		windowManager.addView(floatView, params);
		refresh.run();
	}

	@Override
	public void onDestroy() {
		// Stopping the loop first keeps a queued refresh from writing to the removed view.
		handler.removeCallbacks(refresh);
		if (floatView != null) {
			windowManager.removeView(floatView);
			floatView = null;
		}
		super.onDestroy();
	}
}
