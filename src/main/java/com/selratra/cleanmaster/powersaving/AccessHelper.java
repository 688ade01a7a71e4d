package com.selratra.cleanmaster.powersaving;

import android.content.ComponentName;
import android.content.Context;
import android.provider.Settings;

import com.selratra.cleanmaster.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * 无障碍服务的状态，以及清理线程与 AccessibilityProcessor 之间的等待/通知
 */
public class AccessHelper {

	/** 确认弹窗的“确定”按钮文字 */
	public static List<String> dialogButtonTexts = new ArrayList<String>();
	/** 应用详情界面的“强行停止”按钮文字 */
	public static List<String> forceStopTexts = new ArrayList<String>();
	/** “强行停止”按钮的 view id，文字找不到时使用 */
	public static List<String> forceStopViewIds = new ArrayList<String>();

	/** Kept by the service's callbacks, first taken from the system settings by saveOriginalState. */
	private static boolean serviceEnabled = false;

	/** How long the run's thread waits for one app's result. */
	static long killTimeout = 10000;
	private static final Object killLock = new Object();
	private static boolean killDone = false;
	private static boolean killPending = false;

	public static void init(Context context) {
		dialogButtonTexts = Arrays.asList(context.getResources().getStringArray(R.array.battery_dialog_ok_texts));
		forceStopTexts = Arrays.asList(context.getResources().getStringArray(R.array.battery_force_stop_texts));
		forceStopViewIds = Arrays.asList(context.getResources().getStringArray(R.array.battery_force_stop_ids));
	}

	public static void setServiceEnabled(boolean enabled) {
		serviceEnabled = enabled;
	}

	public static boolean isServiceEnabled(Context context) {
		return serviceEnabled;
	}

	/**
	 * 本应用的无障碍服务是否已在系统设置中开启
	 */
	public static boolean isAccessServiceOk(Context context) {
		if (Settings.Secure.getInt(context.getContentResolver(), Settings.Secure.ACCESSIBILITY_ENABLED, 0) != 1) {
			return false;
		}
		String services = Settings.Secure.getString(context.getContentResolver(),
				Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES);
		if (services == null) {
			return false;
		}
		ComponentName own = new ComponentName(context, SuperAccAccessibilityService.class);
		for (String service : services.split(":")) {
			if (own.equals(ComponentName.unflattenFromString(service))) {
				return true;
			}
		}
		return false;
	}

	/**
	 * 记录无障碍服务的原始开启状态: the system setting when a run's service starts, which the
	 * service's own callbacks keep current afterwards.
	 */
	public static void saveOriginalState(Context context) {
		serviceEnabled = isAccessServiceOk(context);
	}

	/**
	 * Called before each app's settings screen opens: from here until its result, events are
	 * processed.
	 */
	public static void resetKillState() {
		synchronized (killLock) {
			killDone = false;
			killPending = true;
		}
	}

	/**
	 * Blocks until notifyKillDone or killTimeout; true when the result came.
	 */
	public static boolean waitKillResult() {
		synchronized (killLock) {
			long end = System.currentTimeMillis() + killTimeout;
			long left = killTimeout;
			while (!killDone && left > 0) {
				try {
					killLock.wait(left);
				} catch (InterruptedException e) {
					break;
				}
				left = end - System.currentTimeMillis();
			}
			killPending = false;
			return killDone;
		}
	}

	public static void notifyKillDone() {
		synchronized (killLock) {
			killDone = true;
			killPending = false;
			killLock.notifyAll();
		}
	}

	/**
	 * True while no run waits for a result, so the user's own visits to the settings app are left
	 * alone.
	 */
	public static boolean isProcessingPaused() {
		synchronized (killLock) {
			return !killPending;
		}
	}
}
