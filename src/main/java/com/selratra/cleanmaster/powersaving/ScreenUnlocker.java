/*
 * A lazily created singleton that wakes the screen and disables the keyguard, then later restores
 * both. unlockScreen takes a dim-screen wake lock with ACQUIRE_CAUSES_WAKEUP for at most 15 s and
 * disables the keyguard. relockScreen re-enables the keyguard and releases the wake lock. Both run
 * under the same lock object so they cannot interleave.
 */
package com.selratra.cleanmaster.powersaving;

import android.annotation.TargetApi;
import android.app.KeyguardManager;
import android.content.Context;
import android.os.PowerManager;
import android.os.Build;
import android.util.Log;

public class ScreenUnlocker {
	static ScreenUnlocker instance = null;
	/**
	 * Milliseconds; the wake lock releases itself after 15 s even if relockScreen is never called.
	 */
	private final int timeout = 15000;
	private Object lock = new Object();
	private KeyguardManager.KeyguardLock keyguardLock = null;
	private PowerManager.WakeLock wakeLock = null;

	public static ScreenUnlocker getInstance() {
		if (instance == null) {
			instance = new ScreenUnlocker();
		}
		return instance;
	}

	public boolean isDeviceSecure(Context context) {
		KeyguardManager manager = (KeyguardManager) context
				.getSystemService(Context.KEYGUARD_SERVICE);
		return manager.isKeyguardSecure();
	}

	public void unlockScreen(Context context) {
		synchronized (lock) {
			try {
				PowerManager pm = (PowerManager) context
						.getSystemService(Context.POWER_SERVICE);
				wakeLock = pm.newWakeLock(
						PowerManager.SCREEN_DIM_WAKE_LOCK
								| PowerManager.ACQUIRE_CAUSES_WAKEUP, "bright");
				wakeLock.acquire(timeout);
				KeyguardManager km = ((KeyguardManager) context
						.getSystemService(Context.KEYGUARD_SERVICE));
				keyguardLock = km.newKeyguardLock("unLock");
				keyguardLock.disableKeyguard();
			} catch (Exception err) {
				// Any failure while waking or unlocking is only logged; whatever had been acquired
				// up to that point stays held.
				Log.e("keyguard", err.toString());
			}
		}
	}

	@TargetApi(Build.VERSION_CODES.FROYO)
	public void relockScreen(Context context) {
		synchronized (lock) {
			try {
				if (keyguardLock != null) {
					keyguardLock.reenableKeyguard();
					// Clearing the references makes a repeated relockScreen call a no-op.
					keyguardLock = null;
				}
				if (wakeLock != null) {
					wakeLock.release();
					wakeLock = null;
				}
			} catch (Exception err) {
				Log.e("keyguard", err.toString());
			}
		}
	}
}
