/*
 * Owns one full-screen SuperAccProgressFloatLayout for the progress overlay. show attaches it to
 * the window manager and then starts its progress thread. close detaches it if it is attached and
 * then releases it.
 */
package com.selratra.cleanmaster.powersaving;

import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Handler;
import android.view.WindowManager;

/**
 * 清理进度悬浮窗的添加与移除
 */
public class FloatWindowController {

	public SuperAccProgressFloatLayout overlay;
	private WindowManager windowManager;
	/** close() may come more than once (end of run, new run, service destroyed): removes once. */
	private boolean shown = false;

	public FloatWindowController(Context context, Handler handler, boolean lockScreen) {
		windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		overlay = new SuperAccProgressFloatLayout(context, handler, lockScreen);
	}

	public void show() {
		// No flags are set, so the overlay window is focusable and takes the touches that would
		// reach the apps below.
		WindowManager.LayoutParams params = new WindowManager.LayoutParams();
		params.type = WindowManager.LayoutParams.TYPE_PHONE;
		params.format = PixelFormat.RGBA_8888;
		params.width = WindowManager.LayoutParams.MATCH_PARENT;
		params.height = WindowManager.LayoutParams.MATCH_PARENT;
		windowManager.addView(overlay, params);
		shown = true;
		overlay.startProgressThread();
	}

	public void close() {
		if (shown) {
			shown = false;
			windowManager.removeView(overlay);
		}
		// release runs on every close, even when show was never called.
		overlay.release();
	}
}
