/*
 * A floating progress view shown while apps are being cleaned. A background ticker drives a
 * three-step text animation through a main-thread handler, and a counter shows the apps remaining.
 * finishClean shows the completion panel with an estimated time and adds that time to the stored
 * battery total. It then spins the icon, sends the close broadcast, and after a delay asks the
 * service to close. Every message to serviceHandler has what 0. Callers use setAppNum first, then
 * setKillAppName once per app, then finishClean; release detaches both handlers.
 */
package com.selratra.cleanmaster.powersaving;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selratra.cleanmaster.R;
import com.selratra.cleanmaster.ui.powersavingui.PowerSavingClearingView;
import com.selratra.cleanmaster.util.ConfigManager;

/**
 * 自定义浮窗动画
 */
public class SuperAccProgressFloatLayout extends LinearLayout {

	private Handler serviceHandler = null;
	private Context context = null;

	String tag = "SuperAccProgressFloatLayout";

	LinearLayout floatRoot, topBar;
	/**
	 * Compact mode hides the top bar and stop button, and shortens the wait before the final close
	 * message from 9 s to 3 s.
	 */
	boolean compactMode = false;

	final String closeAction = "com.selratra.cleanmaster.powerSavingShowWinClose";
	/**
	 * Sent on normal completion with extra obj1 set to 102.
	 */
	private Intent closeIntent = new Intent(closeAction);

	// 动画
	PowerSavingClearingView radiationView;

	ImageView killAppIcon;
	ImageView completeIcon;
	TextView timeText0;
	TextView timeText1;
	TextView timeText2;
	TextView killAppNumText;
	TextView killAppText1;
	TextView killAppText2;
	/**
	 * Cycles 0, 1, 2, 0 on each tick message; see handleProgressMessage.
	 */
	int stepIndex = 0;
	boolean stopRequested = false;
	boolean finished = false;

	Button stopButton;
	int remainingCount = 0;
	int totalCount = 0;

	public SuperAccProgressFloatLayout(Context context, Handler handler, boolean compactMode) {
		super(context);
		this.context = context;
		serviceHandler = handler;
		this.compactMode = compactMode;
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.activity_powersaving_cleaning, this);
		floatRoot = (LinearLayout) findViewById(R.id.lyfloat);
		topBar = (LinearLayout) findViewById(R.id.lyTop);
		radiationView = (PowerSavingClearingView) findViewById(R.id.mRadiationView);

		killAppIcon = (ImageView) findViewById(R.id.kill_app_icon);
		completeIcon = (ImageView) findViewById(R.id.complete_icon);
		timeText0 = (TextView) findViewById(R.id.kill_app_time0);
		timeText1 = (TextView) findViewById(R.id.kill_app_time1);
		timeText2 = (TextView) findViewById(R.id.kill_app_time2);
		killAppNumText = (TextView) findViewById(R.id.kill_app_num);
		killAppText1 = (TextView) findViewById(R.id.kill_app_text1);
		killAppText2 = (TextView) findViewById(R.id.kill_app_text2);

		stopButton = (Button) findViewById(R.id.stop_clean);
		stopButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Log.d(tag, "closebtn");
				stopClean();
			}

		});
		topBar.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Log.d(tag, "lyTop");
				stopClean();

			}

		});
		if (compactMode == true) {
			topBar.setVisibility(View.GONE);
			stopButton.setVisibility(View.GONE);

		}
		// Bound to the main looper so that visibility changes run on the UI thread, even though
		// the ticker posts from a background thread.
		uiHandler = new Handler(this.context.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				handleProgressMessage(msg);
			}
		};

	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		Log.e(tag, "dispatchKeyEvent ");
		boolean handled = false;
		// BACK is consumed for both down and up. Stopping happens only on the first down, so
		// holding the key does not stop twice.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			if (event.getAction() == KeyEvent.ACTION_DOWN && event.getRepeatCount() == 0) {
				Log.d(tag, "dispatchKeyEvent KEYCODE_BACK");
				stopClean();
			}
			handled = true;

		} else {
			// HOME also triggers a stop but is still passed on to the default dispatch.
			if (event.getKeyCode() == KeyEvent.KEYCODE_HOME) {
				Log.d(tag, "dispatchKeyEvent KEYCODE_HOME");
				stopClean();
			}
			handled = super.dispatchKeyEvent(event);
		}
		return handled;

	}

	private void sendMessage(int what, int arg1) {
		Message msg = new Message();
		msg.what = what;
		msg.arg1 = arg1;
		if (serviceHandler != null) {
			serviceHandler.sendMessage(msg);
		}

	}

	Handler uiHandler = null;

	public void handleProgressMessage(Message msg) {
		switch (msg.what) {
		case 1:
			if (finished)
				return;
			// On each tick, step 0 hides both texts, step 1 shows the first, and step 2 shows both
			// before wrapping back to 0.
			if (stepIndex == 0) {
				stepIndex = 1;
				killAppText1.setVisibility(View.GONE);
				killAppText2.setVisibility(View.GONE);
			} else if (stepIndex == 1) {
				stepIndex = 2;
				killAppText1.setVisibility(View.VISIBLE);
				killAppText2.setVisibility(View.GONE);
			} else if (stepIndex == 2) {
				stepIndex = 0;
				killAppText1.setVisibility(View.VISIBLE);
				killAppText2.setVisibility(View.VISIBLE);

			}
			break;

		default:
			break;
		}

	}

	/**
	 * Once released, ticks and close requests are silently dropped; the ticker thread keeps
	 * running until finished is set.
	 */
	public void release() {
		uiHandler = null;
		serviceHandler = null;
	}

	public void startProgressThread() {
		radiationView.startClearing();
		new Thread(new Runnable() {

			@Override
			public void run() {
				// Posts what 1 every 500 ms; the check after the sleep keeps a tick from being
				// sent after finishClean has set finished.
				while (!finished) {
					SystemClock.sleep(500);
					if (finished)
						break;

					Log.d(tag + " Thread sendMessage ", Thread.currentThread().getId() + "");
					Message message = new Message();
					message.what = 1;
					if (uiHandler != null) {
						uiHandler.sendMessage(message);
					}
				}

			}
		}).start();
	}

	/**
	 * Before completion it marks the stop, shows the stopping text and disables the button before
	 * asking to close. After completion it only asks to close.
	 */
	void stopClean() {
		if (finished) {
			sendMessage(0, 0);
		} else {
			Log.e(tag, "isStop");
			stopRequested = true;
			timeText0.setText(R.string.battery_killApp_stoping);
			stopButton.setClickable(false);
			sendMessage(0, 0);
		}
	}

	public void setKillAppName(String name) {

		// Shows the count before decrementing it, so after setAppNum(3) successive calls display
		// 3, 2, 1.
		killAppNumText.setText(remainingCount + "");
		remainingCount--;
	}

	public void setKillAppIcon(Drawable icon) {
		killAppIcon.setImageDrawable(icon);
	}

	public void finishClean() {
		finished = true;
		if (!stopRequested) {
			killAppNumText.setVisibility(View.GONE);
			killAppText1.setVisibility(View.GONE);
			killAppText2.setVisibility(View.GONE);
			completeIcon.setVisibility(View.VISIBLE);
			killAppIcon.setVisibility(View.GONE);
			this.stopButton.setText(R.string.battery_mightiness_complete);

			// 清理完毕，显示用时
			int time = 0;

			// Adds 9 to 11 per app, because (int)(Math.random()*3) is 0, 1 or 2; three apps give a
			// total between 27 and 33.
			for (int i = 0; i < totalCount; i++) {

				int t = 9 + (int) (Math.random() * 3);
				time += t;
			}

			timeText0.setText(R.string.battery_complete_text);
			timeText1.setVisibility(View.VISIBLE);
			timeText2.setVisibility(View.VISIBLE);
			timeText1.setText(time + "");
			// 更新节省电量
			int batterySaveTotal = ConfigManager.getBatterySaveTotal(context);
			// Accumulates the displayed time into the persisted total.
			ConfigManager.setBatterySaveTotal(context, batterySaveTotal + time);
			// 播放旋转动画
			ObjectAnimator anim = ObjectAnimator.ofFloat(completeIcon, "rotationY", 0.0F, 90.0F,
					180.0F, 270.0F, 360.0F);
			anim.setDuration(2000);
			anim.start();

			// Delays the close request so the completion panel and animation stay visible.
			new Thread(new Runnable() {

				@Override
				public void run() {
					
					if (compactMode == true) {
						SystemClock.sleep(3000);
					} else {
						SystemClock.sleep(9000);

					}
					sendMessage(0, 0);

				}
			}).start();
			// 发送关闭窗口广播
			closeIntent.putExtra("obj1", 102);
			context.sendBroadcast(closeIntent);

		} else {
			// 用户手动停止
			sendMessage(0, 0);

		}

	}

	public void setAppNum(int numOfApp) {
		Log.d(tag, "setAppNum " + numOfApp);
		killAppNumText.setText(numOfApp + "");
		// Sets both counters; remainingCount is counted down by setKillAppName, while totalCount
		// sizes the estimate in finishClean.
		remainingCount = numOfApp;
		totalCount = numOfApp;
	}
}
