/*
 * Application subclass that stores itself in a static field on creation, registers a crash
 * reporter and drives an online configuration fetch. After initUmengUpdate requests the config,
 * the listener calls checkUpdate with the last context given to checkUpdate, then
 * startExternalSdk. Both methods read an online parameter for logging and use a boolean guard so
 * their main step runs once per process. getInstance returns null until onCreate has run.
 */
package com.selratra.cleanmaster.core;

import android.app.Application;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.selratra.cleanmaster.b.Logger;
import com.selratra.cleanmaster.helper.UpdateHelper;
import com.pgyersdk.crash.PgyCrashManager;
import com.umeng.onlineconfig.OnlineConfigAgent;
import com.umeng.onlineconfig.UmengOnlineConfigureListener;

import org.json.JSONObject;

public class ApplicationEx extends Application
{

    /**
     * Set in onCreate; the listener and both check methods reach the app through this field, so
     * they rely on onCreate having run.
     */
    private static ApplicationEx instance;

    public static ApplicationEx getInstance() {
        return instance;
    }

    String logTag = this.getClass().getName();
    /**
     * Remembered by checkUpdate so the listener can reuse it; stays null until a non-null context
     * is passed in.
     */
    Context updateContext = null;
    boolean updateChecked = false;
    boolean sdkStarted = false;

    UmengOnlineConfigureListener onlineConfigListener = new UmengOnlineConfigureListener() {
        @Override
        public void onDataReceived(JSONObject jsonObject) {
            Logger.debug(logTag,"UmengOnlineConfigureListener: json="+jsonObject);
            // If checkUpdate never received a context, updateContext is null and this call does
            // nothing.
            instance.checkUpdate(updateContext);
            instance.startExternalSdk();
        }

    };

    /**
     * Returns "default" only when the package lookup throws; if the UMENG_CHANNEL entry is absent,
     * getString yields null instead.
     */
    public String getChannelId() {
        String channelId = "default";
        try {
            PackageManager pm = getPackageManager();
            ApplicationInfo ai = pm.getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA);
            if (ai != null) {

                channelId = ai.metaData.getString("UMENG_CHANNEL");

                Logger.debug(logTag, "GetChannelID: channelId = " + channelId);
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return channelId;

    }

    @Override
    public void onCreate() {
        Logger.debug(logTag, "onCreate");
        super.onCreate();
        instance = this;
        PgyCrashManager.register(getApplicationContext());
    }

    public void initUmengUpdate() {
        Logger.debug(logTag, "InitUpdate");

        // 初始化数据
        OnlineConfigAgent.getInstance().setDebugMode(true);
        OnlineConfigAgent.getInstance().setOnlineConfigListener(onlineConfigListener);
        OnlineConfigAgent.getInstance().updateOnlineConfig(getApplicationContext());
    }

    public void checkUpdate(Context context) {
        Logger.debug(logTag, "CheckUpdate");
        // A null context is ignored without touching updateContext or the guard, so a later call
        // with a real context can still run the update check.
        if(context != null) {
            updateContext = context;
            String strUpdateKey = "updatebystart";
            String strUpdateInfo = OnlineConfigAgent.getInstance().getConfigParams(instance.getApplicationContext(), strUpdateKey);
            Logger.debug(logTag, "CheckUpdate: 线上配置参数 updatebystart = " + strUpdateInfo);
            // The guard lets UpdateHelper.checkUpdate run at most once, whether reached from a
            // caller or from the listener.
            if (!updateChecked) {

                updateChecked = true;
                UpdateHelper.checkUpdate(updateContext);
            }
        }
    }

    public void startExternalSdk()
    {
        Logger.debug(logTag, "StartSDK");
        try {
            String strSdkKey = "startsdk";     // 在线参数
            String strSdkInfo = OnlineConfigAgent.getInstance().getConfigParams(instance.getApplicationContext(), strSdkKey);
            Logger.debug(logTag, "StartSDK: 线上配置参数 startsdk = " + strSdkInfo);

            if (!sdkStarted) {
                sdkStarted = true;

                Logger.debug(logTag, "StartSDK: 启动接入的外部SDK");


            }
        } catch(Exception e) {
            Logger.error(logTag,"StartSDK: 启动外部SDK出现异常："+e.toString());
        }
    }

    @Override
    public void onTerminate() {
        Logger.debug(logTag, "onTerminate");
        PgyCrashManager.unregister();
        super.onTerminate();
    }

    @Override
    public void onLowMemory() {
        Logger.debug(logTag, "onLowMemory");
        super.onLowMemory();
        OnlineConfigAgent.getInstance().onLowMemory();
    }
}
