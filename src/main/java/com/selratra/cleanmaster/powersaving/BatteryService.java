package com.selratra.cleanmaster.powersaving;

import android.app.ActivityManager;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.SystemClock;
import android.util.Log;
import android.widget.Toast;

import com.selratra.cleanmaster.IBatteryService;
import com.selratra.cleanmaster.R;
import com.selratra.cleanmaster.model.RunningAppInfo;
import com.selratra.cleanmaster.util.ConfigManager;

import java.util.ArrayList;
import java.util.List;

/**
 * 后台清理进程服务
 */
public class BatteryService extends Service {

    //用来获取当前包名等操作，不需每次都获取
    private Context appContext;
    //加载资源文件所用的handle，不需每次都获取
    private PackageManager packageManager;
    //本应用包名
    private String myPackageName = "";
    //是否是由锁屏广播启动的Service
    private boolean launchedByLockScreen = false;
    //是否正在执行kill
    private static boolean killRunning = false;
    //是否正在执行kill
    private static boolean killActive = false;
    //当前kill的APP的名称
    String lastKilledAppName;
    //锁
    private Object killLock = new Object();
    //log tag
    private String logTag = getClass().getName();
    //当前正在执行清理的app
    private RunningAppInfo currentApp = null;
    //ConfigManager.getBatteryApps(appContext)返回的白名单列表
    private ArrayList<RunningAppInfo> whitelistApps = null;
    //需要清理的app
    private ArrayList<RunningAppInfo> killCandidates = new ArrayList<RunningAppInfo>();
    //清理失败的app
    private ArrayList<RunningAppInfo> failedApps = new ArrayList<RunningAppInfo>();

    //uncomplete窗口
    FloatWindowController floatWindow = null;
    //手机上所有的app
    List<ApplicationInfo> installedApps = null;
    //手机上正在运行的app
    List<ActivityManager.RunningAppProcessInfo> runningProcesses = null;
    //清理时需要跳过的包名
    String firstAppPackage = null;

    //closeReceiver要响应的action
    final String closeAction = "com.selratra.cleanmaster.powerSavingShowWinClose";
    //发送清理进度广播用的intent
    private Intent closeIntent = new Intent(closeAction);

    KillStepHandler killHandler = new KillStepHandler();

    int savedVolume = 0;

    EventHandler eventHandler = new EventHandler();

    CloseReceiver closeReceiver = new CloseReceiver();

    CloseHandler closeHandler = new CloseHandler();

    public BatteryService() {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Cached for isWhitelisted, which always excludes this package from cleaning.
        myPackageName = getPackageName();
        Log.d(logTag, "onCreate");
        Log.d(logTag, "MYAPPPKGNAME = " + myPackageName);
        appContext = this.getApplicationContext();
        //注册closeReceiver
        IntentFilter filter = new IntentFilter();
        filter.addAction(closeAction);
        // Registered on the application context, and onDestroy unregisters it on that same
        // context.
        appContext.registerReceiver(closeReceiver, filter);
        packageManager = appContext.getPackageManager();
        //初始化无障碍服务状态
        AccessHelper.init(appContext);
        //记录无障碍服务原始开启状态
        AccessHelper.saveOriginalState(appContext);
        //跟AccessibilityProcessor关联
        AccessibilityProcessor.setHandler(eventHandler);
    }


    /**
     * Returns null when the package is not installed or its icon cannot be loaded.
     */
    public Drawable getAppIcon(String packageName) {
        Drawable icon = null;
        try {
            ApplicationInfo info = packageManager.getApplicationInfo(packageName, 0);
            icon = info.loadIcon(packageManager);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return icon;
    }

    @Override
    public void onStart(Intent intent, int startId) {
        super.onStart(intent, startId);

        //通过startservice的方式启动的 launchedByLockScreen为false
        launchedByLockScreen = false;
        Log.d(logTag, "onStart mFirstApp=" + firstAppPackage);
        //非锁屏启动时不跳过任何app
        if (!launchedByLockScreen) {
            firstAppPackage = null;
        }
        startKillApps();
    }

    private void startKillApps() {

        // 重建提示窗. A start during a run leaves that run's shown window in place.
        Log.i("LockScreenReceiver", "KillApps" + logTag);
        if (!killRunning)
            refreshFloatWindow();

        //检查无障碍服务并初始化killCandidates
        try {
            // The checks and the killRunning flag share one lock, so two concurrent starts cannot
            // both pass the busy check in prepareKillList.
            synchronized (killLock) {
                if (checkAccessibility())
                    return;
                if (prepareKillList())
                    return;
                killRunning = true;
            }
            //在后台线程中逐个清理

            (new Thread(new Runnable() {
                @Override
                public void run() {
                    Log.d(logTag, "begin");
                    //开启解锁屏幕的逻辑
                    setScreenUnlocked(true);
                    // 开始清理，显示悬浮窗
                    sendStep(2, 0);
                    boolean killFailed = false;
                    System.out.println("PackSize:" + killCandidates.size());
                    killActive = true;
                    int killApp = 0;
                    // The candidate list is read here on a worker thread, while KillStepHandler
                    // reads it by index on the main thread.
                    for (int i = 0; i < killCandidates.size(); i++) {
                        String packageName = killCandidates.get(i).mStrPackAgeName;
                        // The package passed to setStartKillApps is skipped, but it still counts
                        // toward the number shown in the overlay by step 2.
                        if (firstAppPackage == null || !firstAppPackage.equals(packageName)) {

                            // closeFloatWindow clears killActive mid-run. This ends the loop as a
                            // failure, so no save time is recorded.
                            if (!killActive) {
                                killFailed = true;
                                break;
                            }
                            killApp++;
                            Log.d(logTag, "send kill packageName:" + packageName);
                            // The state is reset before step 1 is posted, so the wait that follows
                            // covers this app only.
                            AccessHelper.resetKillState();
                            // 清理下一个app
                            sendStep(1, i);
                            if (AccessHelper.waitKillResult()) {
                                SystemClock.sleep(1000);
                            } else {
                                // 清理失败
                                sendStep(6, 0);
                                Log.d(logTag, "send BATTERY_FAIL_KILL_PROCESS");
                                killFailed = true;
                                // One failed app ends the whole run. Step 6 adds currentApp to
                                // failedApps.
                                break;
                            }
                        }
                    }
                    Log.d(logTag, "send kill end:" + killFailed);
                    // The save time is recorded only when every candidate finished without failure
                    // or cancellation.
                    if (!killFailed) {
                        ConfigManager.recordBatterySave(appContext, System.currentTimeMillis());
                    }
                    killActive = false;

                    // 结束设置界面
                    sendStep(3, 0);
                    // Step 3 is posted first, so the bridge activity is told to finish before the
                    // overlay is dismissed and the volume restored.
                    SystemClock.sleep(200);
                    // 收起悬浮窗并恢复音量
                    sendStep(4, 0);
                    setScreenUnlocked(false);

                    // The flag is cleared only when the thread ends. Until then prepareKillList
                    // rejects new runs, and isIdle returns false.
                    killRunning = false;
                }
            })).start();

        } catch (Exception e) {
            // Startup failures release the busy flag, so a later start is not blocked.
            killRunning = false;
        }
    }

    /**
     * 锁屏启动时解锁或重新锁定屏幕
     * @param unlock
     */
    private void setScreenUnlocked(boolean unlock) {
        // Acts only on lock-screen runs. Starts through onStart never unlock or relock the screen.
        if (launchedByLockScreen) {
            if (unlock) {
                ScreenUnlocker.getInstance().unlockScreen(appContext);
            } else {
                ScreenUnlocker.getInstance().relockScreen(appContext);
            }
        }
    }

    /**
     * 移除旧uncomplete界面，添加新uncomplete界面
     */
    private void refreshFloatWindow() {
        // The previous window is closed before a new one is built, so only one window is ever
        // held.
        if (floatWindow != null) {
            floatWindow.close();
        }
        if (launchedByLockScreen) {
            floatWindow = new FloatWindowController(appContext, closeHandler, true);
        } else {
            floatWindow = new FloatWindowController(appContext, closeHandler, false);
        }
    }

    /**
     * 检测系统的无障碍服务是否可用
     * 可用则将节能宝配置中的“是否为无障碍服务方式”设置为true并返回false，否则设置为false并返回true
     */
    private boolean checkAccessibility() {
        //获取配置中是否时无障碍方式（电量加速标志位）
        boolean batteryFunctionOn = ConfigManager.isBatteryFunctionOn(appContext);
        //系统无障碍服务不可用返回flase，可用返回true
        if (!AccessHelper.isServiceEnabled(appContext)) {
            if (batteryFunctionOn)
                ConfigManager.setBatteryFunctionOn(appContext, false);
        } else {
            if (!batteryFunctionOn)
                ConfigManager.setBatteryFunctionOn(appContext, true);
            return false;
        }

        return true;
    }

    /**
     * 获取白名单列表，初始化killCandidates
     * @return true表示不执行清理
     */
    private boolean prepareKillList() {
        // Returns true when a run is already active or no candidate is found, and false only when
        // killCandidates holds at least one app.
        if (killRunning) {
            // 当前程序正在清理中
            sendStep(9, 0);
        } else {
            // 清理队列初始化
            Log.i(logTag, "onStart");
            killCandidates.clear();
            // 查询当前要保护的app
            whitelistApps = ConfigManager.getBatteryApps(BatteryService.this.getApplicationContext());
            // 查找所有的正在运行的进程
            loadRunningProcesses();
            // 查找所有安装的应用
            installedApps = appContext.getPackageManager().getInstalledApplications(0);
            // 筛选出可以清理的进程并保存到数据中
            collectInstalledApps();
            // Step 8 tells the user there is nothing to clean. The run stops without starting the
            // worker thread.
            if (killCandidates.size() <= 0) {
                Log.i(logTag, "isRunningKillApp true");
                sendStep(8, 0);
            } else {
                Log.i(logTag, "isRunningKillApp false");
                return false;
            }
        }
        return true;
    }

    /**
     * 查找所有运行的进程
     */
    private void loadRunningProcesses() {
        ActivityManager activityManager = (ActivityManager) appContext
                .getSystemService(Context.ACTIVITY_SERVICE);
        runningProcesses = activityManager.getRunningAppProcesses();
    }

    /**
     * 包名是否在runningApps中
     * @param pkgName
     * @return
     */
    private boolean isWhitelisted(String pkgName) {
        // 本程序的包名也视为白名单
        if (myPackageName.equals(pkgName)) {
            return true;
        }
        // 遍历白名单列表
        int size = whitelistApps.size();
        for (int i = 0; i < size; i++) {
            if (whitelistApps.get(i).mStrPackAgeName.equals(pkgName))
                return true;
        }
        return false;
    }

    /**
     * 将非系统、不在白名单且正在运行的应用收集到killCandidates中
     */
    private void collectInstalledApps() {
        // An app is kept only if it is not a system app, not whitelisted, and currently running.
        for (int i = 0; i < installedApps.size(); i++) {
            ApplicationInfo info = installedApps.get(i);
            // 筛选掉系统应用
            if ((info.flags & ApplicationInfo.FLAG_SYSTEM) != 0) {
                continue;
            }
            //排除白名单
            if (isWhitelisted(info.packageName))
                continue;
            //排除未运行的应用
            if (!isPackageRunning(info.packageName))
                continue;
            String name = "";
            // When the label cannot be loaded, the app is still kept, with an empty name.
            try {
                name = info.loadLabel(appContext.getPackageManager()).toString();
            } catch (Exception e) {
                Log.d(logTag, "loadLabel fail " + info.packageName);
                e.printStackTrace();
            }

            killCandidates.add(new RunningAppInfo(info.packageName, name));
        }
    }

    /**
     * 包名是否在runningProcesses中
     * @param packageName
     * @return
     */
    private boolean isPackageRunning(String packageName) {
        int size = runningProcesses.size();
        for (int i = 0; i < size; i++) {
            String pkgList[] = runningProcesses.get(i).pkgList;
            // Only the first package of each process is compared. A package listed later in a
            // shared process does not count as running.
            if (pkgList.length > 0) {
                if (pkgList[0].equals(packageName))
                    return true;
            }
        }
        return false;
    }

    /**
     * @see BatteryService.KillStepHandler
     * @param what
     * @param pos
     */
    private void sendStep(int what, int pos) {
        Message msg = new Message();
        msg.what = what;
        msg.arg1 = pos;
        killHandler.sendMessage(msg);
    }

    /**
     * 静音系统声音或恢复原音量
     * @param soundOn
     */
    private void setSystemSoundOn(boolean soundOn) {
        AudioManager audioManager = (AudioManager) appContext
                .getSystemService(Context.AUDIO_SERVICE);
        if (soundOn) {
            // 关闭静音
            audioManager.setStreamVolume(AudioManager.STREAM_SYSTEM, savedVolume, AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE);
        } else {
            // 打开静音
            savedVolume = audioManager.getStreamVolume(AudioManager.STREAM_SYSTEM);
            audioManager.setStreamVolume(AudioManager.STREAM_SYSTEM, 0, AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE);
        }
    }


    /**
     * 服务接口，供其它接口通
     */
    private IBatteryService.Stub binder = new IBatteryService.Stub() {
        @Override
        public void setStartKillApps(String packageName) {
            Log.i("LockScreenReceiver", "setStartKillApps");
            // Stays true until the next onStart, so later runs also unlock and relock the screen.
            launchedByLockScreen = true;
            firstAppPackage = packageName;
            startKillApps();
        }

        @Override
        public void startMonitoring() {
        }

        @Override
        public boolean isIdle() {
            // Returns true whenever no kill run is active.
            return !killRunning;
        }
    };

    public class EventHandler extends Handler {

        @Override
        public void handleMessage(Message msg) {
            System.out.printf("SuperAccProcessorEvent:%d\n", msg.what);
            // All three event codes release the wait in the kill loop the same way.
            switch (msg.what) {
                case 3:
                    AccessHelper.notifyKillDone();
                    break;
                case 4:
                    AccessHelper.notifyKillDone();
                    break;
                case 5:
                    AccessHelper.notifyKillDone();
                    break;
            }
        }
    }

    /**
     * 关闭uncomplete窗口，正在清理时则停止清理
     *
     */
    private void closeFloatWindow() {
        // During a run, a close request only cancels cleaning and wakes the wait. The window stays
        // open until steps 3 and 4 run.
        if (killActive) {
            Log.d("mFoaltWindowHandler", "misStartKill == true");
            killActive = false;
            AccessHelper.notifyKillDone();
        } else {
            Log.d("mFoaltWindowHandler", "CloseFloatWindow");
            floatWindow.close();
            closeIntent.putExtra("obj1", 100);
            appContext.sendBroadcast(closeIntent);
        }
    }

    /**
     * 悬浮窗关闭消息的处理
     */
    public class CloseHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                {
                    closeFloatWindow();
                }
                break;
            }
        }
    }

    /**
     * floatWindow销毁
     */
    @Override
    public void onDestroy() {
        Log.d(logTag, "onDestroy ");
        appContext.unregisterReceiver(closeReceiver);
        Log.d(logTag, "onDestroy CloseFloatWindow");
        if (floatWindow != null)
            floatWindow.close();
        super.onDestroy();
    }

    /**
     * 接收关闭悬浮窗的广播（obj1为101时关闭）
     */
    class CloseReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (closeAction.equals(intent.getAction())) {
                // Only 101 closes the window. The service's own progress and end broadcasts use
                // this action with obj1 = 10 and 100, so this receiver gets them and ignores them.
                int closeType = intent.getIntExtra("obj1", 1);
                Log.d("SuperMSG", "" + closeType);
                switch (closeType) {
                    case 101:
                        closeFloatWindow();
                }
            }
        }
    }

    class KillStepHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                // 开始清理
                case 2:
                {
                    try {
                        if (floatWindow != null) {
                            // The count is the full candidate list, including any package the loop
                            // skips.
                            floatWindow.overlay.setAppNum(killCandidates.size());
                            floatWindow.show();
                        }
                    } catch (Exception e) {

                    }
                    // In a try of its own, so the volume is saved and muted even when the window
                    // fails to show, and step 4 restores the saved value.
                    try {
                        setSystemSoundOn(false);
                    } catch (Exception e) {

                    }
                    break;
                }
                // 结束设置界面
                case 3:
                {
                    Intent intent = new Intent(appContext, AppSettingLaunchBridge.class);
                    // The "reset" action makes AppSettingLaunchBridge finish.
                    intent.setAction("reset");
                    intent.addFlags(5121);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                    break;
                }
                // 清理下一个app
                case 1:
                {
                    Log.d(logTag, "currentThread getId" + Thread.currentThread().getId());
                    // The extras are overwritten on the shared intent for each app before sending.
                    closeIntent.putExtra("obj1", 10);
                    closeIntent.putExtra("obj2", killCandidates.get(msg.arg1).mStrPackAgeName);
                    appContext.sendBroadcast(closeIntent);
                    if (floatWindow != null) {
                        if (floatWindow.overlay != null) {
                            floatWindow.overlay.setKillAppName(killCandidates.get(msg.arg1).mStrAppName);
                            floatWindow.overlay.setKillAppIcon(getAppIcon(killCandidates.get(msg.arg1).mStrPackAgeName));
                        }
                    }
                    // 打开该应用的系统详情界面
                    Intent intent = new Intent();
                    intent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");
                    intent.setData(Uri.parse("package:" + killCandidates.get(msg.arg1).mStrPackAgeName));
                    intent.addFlags(Intent.FLAG_ACTIVITY_TASK_ON_HOME);
                    intent.addFlags(16389);
                    // The settings intent is wrapped in the bridge. The bridge launches it only if
                    // it resolves to another package.
                    Intent bridgeIntent = new Intent(appContext, AppSettingLaunchBridge.class);
                    bridgeIntent.setAction("android.intent.action.STARTACTIVITY");
                    bridgeIntent.putExtra("android.intent.action.STARTACTIVITY_EXTRA", intent);
                    bridgeIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    bridgeIntent.addFlags(4097);
                    startActivity(bridgeIntent);
                    lastKilledAppName = killCandidates.get(msg.arg1).mStrAppName;

                    // Kept so that step 6 can record which app failed.
                    currentApp = killCandidates.get(msg.arg1);
                    currentApp.isRuning = false;
                    break;
                }
                // 清理失败
                case 6:
                {
                    if (currentApp != null) {
                        failedApps.add(currentApp);
                    }
                    break;
                }
                // 收起悬浮窗并恢复音量
                case 4:
                {
                    if (floatWindow != null) {
                        floatWindow.overlay.finishClean();
                    }
                    setSystemSoundOn(true);
                    break;
                }
                case 5:
                {
                    Toast.makeText(getApplicationContext(), getString(R.string.battery_regist_service), Toast.LENGTH_SHORT).show();
                    break;
                }
                case 7:
                {
                    Toast.makeText(getApplicationContext(), getString(R.string.battery_unsupport_OS), Toast.LENGTH_SHORT).show();
                    break;
                }
                // 8: nothing to clean; 9: a run is already going on
                case 8:
                case 9:
                    Toast.makeText(getApplicationContext(), getString(msg.what == 8 ? R.string.battery_top_info2 : R.string.auto_is_running), Toast.LENGTH_SHORT).show();
                    break;
            }
        }
    }
    ;

}
