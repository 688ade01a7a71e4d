/*
 * On API 16 and above, with power saving enabled, turns screen-off and screen-on broadcasts into a
 * decision whether to pass the current foreground package to a bound BatteryService. A screen-off
 * starts one background thread that waits on the static screenOnSignal semaphore, which screen-on
 * broadcasts release. If 45 seconds pass with no release and the screen is still off, startKillApp
 * binds BatteryService or reuses its binding. KillAppHandler then looks up the foreground package
 * and hands it to setStartKillApps. The config screen-off flag toggles on every wait call, and
 * only calls that find it set actually wait.
 */
package com.selratra.cleanmaster.receiver;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.PowerManager;
import android.os.RemoteException;

import com.selratra.cleanmaster.IBatteryService;
import com.selratra.cleanmaster.b.Logger;
import com.selratra.cleanmaster.util.ConfigManager;
import com.selratra.cleanmaster.util.PlatformHelper;
import com.selratra.cleanmaster.powersaving.BatteryService;
import com.selratra.cleanmaster.powersaving.ScreenUnlocker;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

/** 用于接收 锁屏 解锁屏幕的广播 */
public class LockScreenReceiver extends BroadcastReceiver {
    private String logTag = getClass().getName();
    /**
     * Overwritten on every onReceive and read later by the wait thread, the service connection and
     * the handler, so they all use the context of the latest broadcast.
     */
    private Context context = null;

    /**
     * Starts with no permits. Each screen-on broadcast, or an exception in onReceive, adds one,
     * and the wait thread takes one as proof that the screen came back on. Being static, it is
     * shared by every receiver instance.
     */
    public static Semaphore screenOnSignal = new Semaphore(0);
    /**
     * True from a screen-off that starts a wait thread until that thread ends, so screen-offs in
     * between start no second one.
     */
    private static volatile boolean isKilling = false;
    /**
     * Built with the no-argument Handler constructor, so handleMessage runs on the looper of the
     * thread that constructs the receiver, not on the wait thread.
     */
    KillAppHandler handler = new KillAppHandler();
    /**
     * Null until onServiceConnected sets it; after that, later startKillApp calls on this instance
     * reuse it instead of binding again.
     */
    private IBatteryService killService = null;

    @SuppressLint("NewApi")
    @Override
    public void onReceive(Context context, Intent intent) {
        Logger.debug(logTag, "onReceive");
        try {
            this.context = context;
            // 仅在 JELLY_BEAN 及以上系统处理锁屏逻辑
            if (PlatformHelper.getSdkVersion() >= Build.VERSION_CODES.JELLY_BEAN) {
                // 判断省电优化是否关闭，如果关闭则不需要处理锁屏逻辑
                if (!ConfigManager.isPowerSavingOpen(this.context)) {
                    Logger.debug(logTag, "onReceive: 省电优化配置关闭");
                } else {
                    Logger.debug(logTag, "onReceive: intent.action = " + intent.getAction());
                    // A null action throws here and ends in the outer catch, which resets
                    // isKilling and releases a permit.
                    if (intent.getAction().equals(Intent.ACTION_SCREEN_OFF)) {
                        try {
                            // 未在执行且未满足停止条件时，启动线程等待
                            if (!isKilling && !shouldStopKilling()) {
                                // A screen-off that arrives while a wait thread runs is dropped,
                                // not queued.
                                isKilling = true;
                                new Thread(new Runnable() {

                                    @Override
                                    public void run() {
                                        // Running the wait here keeps the broadcast callback from
                                        // blocking for up to 45 seconds.
                                        waitForSuperAccFinish();
                                        // Reached however the wait ended, by signal, timeout or
                                        // caught exception, because waitForSuperAccFinish catches
                                        // its own exceptions.
                                        isKilling = false;
                                    }
                                }).start();
                            }
                        } catch (Exception e) {
                            Logger.error(logTag, "onReceive: 出现异常：" + e.toString());
                        }
                    } else if (intent.getAction().equals(Intent.ACTION_SCREEN_ON)) {
                        // A release with no waiting thread leaves a permit behind; the next wait
                        // drains such permits before it blocks.
                        screenOnSignal.release();
                    }
                }
            }
        } catch (Exception e) {
            Logger.error(logTag, "onReceive: 出现异常：" + e.toString());
            // Resets state so a failed broadcast cannot stop later screen-offs from starting a
            // thread, and releases a permit in case a wait thread is blocked.
            isKilling = false;
            screenOnSignal.release();
        }
    }

    /**
     * Reads this.context, so it depends on onReceive having set it first.
     */
    public boolean shouldStopKilling() {
        Logger.debug(logTag, "IsStopRunning");
        // 省电开关关闭或设备已设置安全锁时停止
        return !ConfigManager.isBatterySwitchOn(context) || ScreenUnlocker.getInstance().isDeviceSecure(context);
    }

    @SuppressLint("NewApi")
    public boolean waitForSuperAccFinish() {
        Logger.debug(logTag, "waitSuperAccFinish");
        boolean accResult = true;
        // For example, two earlier screen-ons leave two permits: the drain loop takes both, and
        // the third tryAcquire returns false, ending the loop. Without this, a stale permit would
        // end the wait at once.
        try {
            // 开始前清空残留的信号量许可，保证屏幕点亮信号的准确性
            while (screenOnSignal.tryAcquire()) {

            }
            boolean screenOffByUser = ConfigManager.isBatteryScreenOff(this.context);
            Logger.debug(logTag, "waitSuperAccFinish: 是否主动关闭屏幕配置screenOffByUser = " + screenOffByUser);
            // Example with the flag starting false: the first screen-off sets it and returns false
            // without waiting. The second finds it true, clears it and waits. So of two eligible
            // screen-offs in a row, only the second waits.
            if (!screenOffByUser) {
                // 记录为true后直接返回
                ConfigManager.setBatteryScreenOff(this.context, true);
                accResult = false;
            } else {
                // 恢复状态为false
                ConfigManager.setBatteryScreenOff(this.context, false);
                // 等待屏幕点亮信号
                if (!screenOnSignal.tryAcquire(45, TimeUnit.SECONDS)) {
                    // On timeout the real screen state is checked, so startKillApp runs only if
                    // the screen is still off after 45 seconds.
                    accResult = false;
                    PowerManager pm = (PowerManager) this.context.getSystemService(Context.POWER_SERVICE);
                    // 屏幕仍未点亮时关闭应用
                    if (!pm.isScreenOn()) {
                        startKillApp();
                    }
                }
            }
        } catch (Exception e) {
            accResult = false;
            Logger.error(logTag, "waitSuperAccFinish: 出现异常：" + e.toString());
        }

        return accResult;
    }

    /**
     * The first connection and every later request both end in message 0 to the handler.
     * onServiceDisconnected leaves killService unchanged.
     */
    private final ServiceConnection connection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
            killService = IBatteryService.Stub.asInterface(binder);
            // 连上服务后完成自动关闭处理
            sendHandlerMessage(0, 0);
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
        }
    };

    /**
     * On the first call it only binds, and the work runs from onServiceConnected. Later calls,
     * once killService is set, send message 0 at once. The receiver extra is set on the bind
     * intent for BatteryService.
     */
    private void startKillApp() {
        try {
            if (null == killService) {
                // 服务尚未绑定，先绑定 BatteryService
                MobclickAgent.onEvent(this.context, "20010");
                Intent intent = new Intent(this.context, BatteryService.class);
                intent.putExtra("receiver", true);
                // Bound on the application context: the binding is kept for later requests and
                // would leak when the service that registered this receiver is destroyed.
                this.context.getApplicationContext().bindService(intent, connection, Context.BIND_AUTO_CREATE);
            } else {
                // 已绑定则直接发送处理消息
                sendHandlerMessage(0, 0);
            }
        } catch (Exception e) {
            e.printStackTrace();
            Logger.error(logTag, "StartKillApp: 出现异常：" + e.toString());
        }
    }

    /**
     * what selects the handler case; KillAppHandler does not read arg1.
     */
    private void sendHandlerMessage(int what, int arg1) {
        Message message = new Message();
        message.what = what;
        message.arg1 = arg1;
        handler.sendMessage(message);
    }

    /**
     * Message 0 sends the foreground package name to BatteryService through setStartKillApps,
     * message 1 asks ScreenUnlocker to relock the screen, and any other value is ignored.
     */
    class KillAppHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0: {
                    try {
                        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
                        String packName = null;
                        // Above API 19 the running-process list is used; at API 19 and below, the
                        // running-task list.
                        if (PlatformHelper.getSdkVersion() > Build.VERSION_CODES.KITKAT) {
                            packName = getForegroundPackageName(am);
                        } else {
                            packName = getTopPackageName(am);
                        }
                        Logger.debug(logTag, "handleMessage: The first activity packageName:" + packName);
                        // packName may be null when no foreground process or task was found, and
                        // it is passed on as it is.
                        if (killService != null) {
                            killService.setStartKillApps(packName);
                        }
                    } catch (RemoteException ex) {
                        ex.printStackTrace();
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
                    break;
                case 1:
                    ScreenUnlocker.getInstance().relockScreen(context);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * SDK 版本不大于 19 时使用
     */
    String getTopPackageName(ActivityManager am) {
        // At most one task is requested, so the loop runs zero or one time, and an empty list
        // returns null.
        List<ActivityManager.RunningTaskInfo> tasks = am.getRunningTasks(1);
        String currentTopPackage = null;
        for (ActivityManager.RunningTaskInfo task : tasks) {
            currentTopPackage = task.topActivity.getPackageName();
        }
        return currentTopPackage;
    }

    /**
     * SDK 版本大于 19 时使用
     */
    String getForegroundPackageName(ActivityManager am) {
        String currentTopPackage = null;
        List<String> pkgs = new ArrayList<String>();
        List<ActivityManager.RunningAppProcessInfo> appProcessInfos = am.getRunningAppProcesses();
        // Gathers the package lists of all foreground-importance processes in the order returned
        // and picks the first entry. A process hosting several packages adds all of them, and with
        // none the result is null.
        for (ActivityManager.RunningAppProcessInfo process : appProcessInfos) {
            // 前台进程为100
            if (process.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                pkgs.addAll(Arrays.asList(process.pkgList));
            }
        }
        if (pkgs.size() > 0) {
            currentTopPackage = pkgs.get(0);
        }
        return currentTopPackage;

    }
}
