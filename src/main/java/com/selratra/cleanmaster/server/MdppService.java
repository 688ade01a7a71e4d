/*
 * Service whose lifecycle callbacks do nothing except keep a flag showing whether a client is
 * bound. onBind returns null, so binding clients get no IBinder.
 */
package com.selratra.cleanmaster.server;

import android.app.Service;
import android.content.Intent;
import android.os.Environment;
import android.os.IBinder;

/** 生命周期回调均为空实现的服务，仅记录绑定状态 */
public class MdppService extends Service {

    private String logTag = getClass().getName();
    public static byte[] lock = new byte[1];

    private boolean paused = false;
    private boolean usbConnected = false;
    private boolean socketOpened = false;
    private boolean bound = false;
    private boolean enabled = true;
    private boolean ready = false;

    /**
     * Built once per instance from the external storage directory when the service object is
     * constructed.
     */
    private String usbSocketDirectory = Environment.getExternalStorageDirectory() + "/nd/connect/usbtcpsocketport/";
    private long lastActivityTime = 0;
    private static boolean started = false;

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public void onStart(Intent intent, int startId) {

    }

    @Override
    public void onDestroy() {
    }

    /**
     * Sets bound on every bind. onUnbind clears it and returns the superclass result, which
     * decides whether onRebind is called later.
     */
    @Override
    public IBinder onBind(Intent intent) {
        bound = true;
        return null;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        bound = false;
        return super.onUnbind(intent);
    }
}
