/*
 * Hands bound clients an IConnectService binder in which only registerCallback keeps anything: the
 * callback is stored in remote, replacing any earlier one. The other methods report fixed values:
 * port -1, null info, not started, not paused and an empty version. start, stop and setPort change
 * nothing, and the lifecycle callbacks are empty.
 */
package com.selratra.cleanmaster.server;

import android.app.Service;
import android.content.Intent;
import android.os.Environment;
import android.os.IBinder;

import com.connect.remote.aidl.IConnectCallback;
import com.connect.remote.aidl.IConnectService;

/** 对外提供 IConnectService 绑定接口的服务，接口方法均为空实现 */
public class ServerService extends Service {

    public static byte[] lock = new byte[1];

    private String logTag = getClass().getName();

    private boolean running = false;
    private boolean paused = false;
    private boolean ready = false;
    private IConnectCallback remote = null;

    private String socketDirectory = Environment.getExternalStorageDirectory() + "/nd/connect/socketport/";
    /**
     * One stub per service instance, returned by onBind to every client, so all clients share it
     * and its remote field.
     */
    private IConnectService.Stub binder = new IConnectService.Stub() {

        @Override
        public void registerCallback(IConnectCallback callback) {
            // AIDL calls from other processes arrive on binder threads, and each registration
            // overwrites the previous callback.
            remote = callback;
        }

        @Override
        public int getPort() {
            // Always -1, whatever value was passed to setPort.
            return -1;
        }

        @Override
        public String getInfo() {
            return null;
        }

        @Override
        public boolean isStarted() {
            return false;
        }

        @Override
        public void setPort(int port) {

        }

        @Override
        public void stop() {

        }

        @Override
        public void start() {

        }

        @Override
        public String getVersion() {
            return "";
        }

        @Override
        public boolean isPaused() {
            return false;
        }

    };

    @Override
    public void onCreate() {

    }

    @Override
    public void onStart(Intent intent, int startId) {

    }

    @Override
    public void onDestroy() {

    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }
}
