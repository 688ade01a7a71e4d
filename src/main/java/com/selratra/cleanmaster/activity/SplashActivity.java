/*
 * Starts the app. onCreate begins loading an interstitial ad, reads a launch-source extra, starts
 * the resident and float window services, and creates the home shortcut when it is not yet
 * flagged. Every ad callback, directly or through showAdOrMain or a timer, sends message 1 to
 * handler, which opens MainActivity and logs an analytics event. The timer started when the ad
 * opens fires after splashDelayMs, and onPause cancels it. The back key kills the whole process.
 */
package com.selratra.cleanmaster.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.KeyEvent;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.selratra.cleanmaster.R;
import com.selratra.cleanmaster.b.Logger;
import com.selratra.cleanmaster.core.ApplicationEx;
import com.selratra.cleanmaster.floatwnd.FloatWindowService;
import com.selratra.cleanmaster.helper.ShortcutHelper;
import com.selratra.cleanmaster.service.ResidentService;
import com.selratra.cleanmaster.util.ConfigManager;
import com.umeng.analytics.MobclickAgent;

public class SplashActivity extends AppCompatActivity {
    /**
     * Duration of wait *
     */
    private final long splashDelayMs = 5000L;
    private CountDownTimer countDownTimer;
    /**
     * Set in onCreate when the launch extras hold a "from" value equal to the checked string. The
     * handler then logs 10010 instead of 10009 and passes the same extra on to MainActivity.
     */
    private boolean fromMobomarketPc = false;
    /**
     * Used as the log tag; getClass() gives the runtime class, so a subclass would log under its
     * own name.
     */
    private String className = getClass().getName();

    private InterstitialAd interstitialAd;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        MobileAds.initialize(this, "ca-app-pub-0000000000000000~0000000000");
        interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
        interstitialAd.loadAd(new AdRequest.Builder().build());
        // Every callback leads to message 1: onAdClosed and onAdFailedToLoad send it directly,
        // onAdLoaded goes through showAdOrMain, and onAdOpened sends it after splashDelayMs
        // (5000 ms).
        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                handler.sendEmptyMessage(1);
            }

            @Override
            public void onAdLoaded() {
                showAdOrMain();
            }

            @Override
            public void onAdOpened() {
                // Cancelling any earlier timer keeps at most one delayed message pending from this
                // callback.
                if (countDownTimer != null) {
                    countDownTimer.cancel();
                }
                // Interval and total are both splashDelayMs, so only onFinish, 5000 ms after
                // start, does anything.
                countDownTimer = new CountDownTimer(splashDelayMs, splashDelayMs) {
                    @Override
                    public void onTick(long millisUntilFinished) {

                    }

                    @Override
                    public void onFinish() {
                        handler.sendEmptyMessage(1);
                    }
                };
                countDownTimer.start();
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                handler.sendEmptyMessage(1);
            }
        });
        // getExtras returns null when the intent carries no extras, and the "from" value can
        // itself be null, hence both checks.
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            String from = bundle.getString("from");
            if (from != null && from.equals("mobomarket_pc")) {
                this.fromMobomarketPc = true;
            }
        }
        startResidentService();
        startFloatWindowService();
        // The flag is set only inside createShortcut after the broadcast is sent, so this check
        // repeats on each launch until then.
        if (!ConfigManager.isMainShortcut(this)) {
            createShortcut();
        }
        ApplicationEx mApplication = (ApplicationEx) getApplication();
        mApplication.initUmengUpdate();

    }
    /**
     * Message 1 is the only what value handled, and each one received starts MainActivity again,
     * so two senders mean two launches.
     */
    private Handler handler = new Handler()
    {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what)
            {
                case 1:
                    Intent intent = new Intent(SplashActivity.this, MainActivity.class);
                    if (fromMobomarketPc){
                        MobclickAgent.onEvent(SplashActivity.this, "10010");
                        intent.putExtra("from", "mobomarket_pc");
                    } else {
                        MobclickAgent.onEvent(SplashActivity.this, "10009");
                    }
                    startActivity(intent);
                    // Must follow startActivity to replace the default transition for that launch.
                    overridePendingTransition(R.anim.activity_show, R.anim.activity_no);
                    break;
            }

        }

    };
    /**
     * Called only from onAdLoaded; once shown, the ad moves on through onAdOpened and onAdClosed
     * to message 1.
     */
    private void showAdOrMain()
    {
        // interstitialAd.show() is called only when isLoaded() returns true; otherwise MainActivity
        // opens at once.
        if (interstitialAd != null && interstitialAd.isLoaded()){
             interstitialAd.show();
        } else {
            handler.sendEmptyMessage(1);
        }
    }

    /**
     * 程序启动时根据悬浮窗设置自动启动悬浮窗。
     */
    private void startFloatWindowService() {
        // Any exception is logged and swallowed so the splash flow carries on.
        try {
            Logger.debug(className, "StartFloatWindowService");
            if (ConfigManager.isFloatWindowOpen(this)) {
                Logger.debug(className, "StartFloatWindowService: 用户设置开启悬浮窗");
                Intent mIntent = new Intent(this, FloatWindowService.class);
                startService(mIntent);
            }
        } catch (Exception e) {
            Logger.error(className, "StartFloatWindowService: 启动悬浮窗的服务出现异常：" + e.toString());
        }
    }

    /**
     * 程序启动时自动启动常驻内存的服务
     */
    private void startResidentService() {
        // Started on every launch regardless of settings; failures are only logged.
        try {
            Logger.debug(className, "StartResidentService");
            Intent mIntent = new Intent(SplashActivity.this,
                    ResidentService.class);
            startService(mIntent);
        } catch (Exception e) {
            Logger.error(className, "StartResidentService: 启动常驻内存的服务出现异常：" + e.toString());
        }
    }
    private void createShortcut() {
        // Looks for an existing shortcut by the app_name label. The broadcast asks the launcher
        // for a non-duplicate shortcut with that title and the launcher icon, whose intent reopens
        // SplashActivity.
        if (!ShortcutHelper.isShortcutInstalled(this, getString(R.string.app_name))) {
            Log.e("IsInstallShortcut", "false");
            Intent intent = new Intent();
            intent.setAction("com.android.launcher.action.INSTALL_SHORTCUT");
            String title = getResources().getString(R.string.app_name);
            intent.putExtra(Intent.EXTRA_SHORTCUT_NAME,title);
            intent.putExtra("duplicate", false);
            Bitmap icon = BitmapFactory.decodeResource(getResources(),R.mipmap.ic_launcher);
            intent.putExtra(Intent.EXTRA_SHORTCUT_ICON, icon);
            Intent shortcutIntent = new Intent();
            shortcutIntent.addCategory(Intent.CATEGORY_LAUNCHER);
            shortcutIntent.setClass(this, SplashActivity.class);
            intent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, shortcutIntent);
            sendBroadcast(intent);
            // sendBroadcast returns no result, so the flag records that the request was sent, not
            // a confirmed install.
            ConfigManager.setMainShortcut(this, true);
        } else {
            Log.d("IsInstallShortcut", "true");
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        // If the screen pauses within the 5000 ms, the timer's message is never sent, and
        // MainActivity opens only if another callback sends message 1.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        super.onPause();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Every key goes to the superclass first and is then reported as handled by returning
        // true. The back key kills the app's own process instead of just finishing this activity.
        super.onKeyDown(keyCode, event);
        switch (keyCode) {
        case KeyEvent.KEYCODE_BACK:
            int pid = android.os.Process.myPid();
            android.os.Process.killProcess(pid);
            break;
        }
        return true;
    }

}
