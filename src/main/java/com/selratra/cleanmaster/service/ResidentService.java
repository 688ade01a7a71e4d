package com.selratra.cleanmaster.service;

import android.app.Service;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;

import com.selratra.cleanmaster.b.Logger;
import com.selratra.cleanmaster.receiver.LockScreenReceiver;

/**
 * 常驻后台服务
 */
public class ResidentService extends Service {
    String logTag=this.getClass().getName();
    private LockScreenReceiver lockReceiver;
    /**
     * Static, so it lasts across service instances in the same process. The thread sets it only
     * after it has started running.
     */
    private static boolean threadStarted = false;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * 仅仅是注册系统事件接收器
     */
    private void registerLockReceiver() {
        lockReceiver = new LockScreenReceiver();
        IntentFilter filter = new IntentFilter();
        // Registered in onCreate and removed in onDestroy, so there is exactly one registration
        // per service instance.
        filter.addAction(Intent.ACTION_SCREEN_OFF); // 屏幕灭屏广播
        filter.addAction(Intent.ACTION_SCREEN_ON); // 屏幕亮屏广播
        registerReceiver(lockReceiver, filter);
    }

    @Override
    public void onCreate() {
        Logger.debug(logTag, "onCreate");
        super.onCreate();

        //注册系统事件接收器
        registerLockReceiver();
    }
    // 服务被系统杀死后会自动重启
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // super runs onStart, which starts the resident thread.
        super.onStartCommand(intent, flags, startId);
        // Asks the system to recreate the service after it kills the process.
        return START_STICKY;
    }

    @Override
    public void onStart(Intent intent, int startid) {
        Logger.debug(logTag,"onStart");
        super.onStart(intent, startid);
        //启动一个常驻的后台线程
        if (!threadStarted) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    threadStarted = true;
                    while (true) {
                        try {
                            // Sleeps in 360 000 ms (6 minute) steps forever. An interrupt is only
                            // printed, so the thread never ends.
                            Thread.sleep(360000);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                }
            }).start();
        }

    }

    @Override
    public void onDestroy() {
        Logger.debug(logTag,"onDestroy");
        super.onDestroy();
        // Clearing the flag lets a later onStart start another thread, even though the old one
        // keeps running.
        threadStarted = false;
        //注销在onCreate()中注册的接收器
        unregisterReceiver(lockReceiver);
    }
}
