/*
 * Lists installed non-system apps in two groups, running and idle, lets the user tick which to
 * include, and starts BatteryService from the kill button. Each onResume either finishes a return
 * from accessibility settings or starts a background scan; the scan fills three lists and posts
 * message 11 to uiHandler, which copies running then idle apps into displayApps, the list
 * AppListAdapter shows under sticky headers. Ticks are stored through ConfigManager's ignore list,
 * and tick changes post message 12 so refreshSummary recounts the running group and shows or hides
 * the bottom bar. Without the accessibility service, a dialog sends the user to settings while
 * startAccessListener polls and shows a floating tip. PowerStateReceiver listens on the same
 * action the activity broadcasts on back or home.
 */
package com.selratra.cleanmaster.activity;

import android.animation.ArgbEvaluator;
import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.provider.Settings;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SectionIndexer;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;

import com.selratra.cleanmaster.R;
import com.selratra.cleanmaster.base.BaseActivity;
import com.selratra.cleanmaster.model.AppData;
import com.selratra.cleanmaster.model.RunningAppInfo;
import com.selratra.cleanmaster.powersaving.AccessHelper;
import com.selratra.cleanmaster.powersaving.AppSettingLaunchBridge;
import com.selratra.cleanmaster.powersaving.BatteryService;
import com.selratra.cleanmaster.powersaving.OpenNoteTipFloatLayout;
import com.selratra.cleanmaster.powersaving.ProcessScanner;
import com.selratra.cleanmaster.ui.dialog.ConfirmDialog;
import com.selratra.cleanmaster.ui.loading.ArcLoadingView;
import com.selratra.cleanmaster.util.ConfigManager;
import com.selratra.cleanmaster.util.DensityUtils;
import com.selratra.cleanmaster.util.PlatformHelper;
import com.umeng.analytics.MobclickAgent;

import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;
import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

/**
 * Description :  省电大师的界面
 */
public class PowerSavingActivity extends BaseActivity {
    /**
     * The bound fields are filled by PowerSavingActivity$$ViewBinder.bind and set back to null by
     * its unbind.
     */
    @Bind(R.id.loading_circle)
    ArcLoadingView loading_circle;
    @Bind(R.id.top_img)
    ImageView top_img;
    @Bind(R.id.top_text_num)
    TextView top_text_num;
    @Bind(R.id.top_text_info)
    TextView top_text_info;
    @Bind(R.id.infolist)
    StickyListHeadersListView mlistview;
    @Bind(R.id.btnkill)
    Button mBtnKillAll;
    @Bind(R.id.bottom_lin)
    LinearLayout bottom_lin;
    @Bind(R.id.mTopLayout)
    LinearLayout mTopLayout;
    @Bind(R.id.layout_content)
    LinearLayout layout_content;
    @Bind(R.id.layout_scaning)
    LinearLayout layout_scaning;
    /**
     * Set by showAccessTipOverlay. Message 20 and onDestroy use them to remove the tip; both stay
     * null until the first tip is shown.
     */
    WindowManager windowManager;
    OpenNoteTipFloatLayout floatLayout;
    Animation bottomInAnim, bottomOutAnim;
    /**
     * The same action is used for the broadcasts sent on back or home and for the state broadcasts
     * PowerStateReceiver handles, so the activity's own sends also reach its receiver.
     */
    final String actionName = "com.selratra.cleanmaster.powerSavingShowWinClose";
    /**
     * Used as the log tag throughout.
     */
    String className = getClass().getName();
    AppListAdapter adapter;
    private String packageName = "";
    private boolean loaded = false;
    private List<AppData> idleUserApps = new ArrayList<AppData>(); // 未运行的用户应用
    private List<AppData> runningUserApps = new ArrayList<AppData>(); // 正在运行的用户应用
    private List<AppData> systemApps = new ArrayList<AppData>(); // 系统应用
    /**
     * This is the same list object the adapter holds, so clearing or filling it changes the rows
     * directly; each change is followed by notifyDataSetChanged.
     */
    private List<AppData> displayApps = new ArrayList<AppData>();
    /**
     * Set by startAccessListener and consumed (cleared) by the next loadAppList; while it is true,
     * the polling thread keeps looping.
     */
    boolean awaitingAccess = false;
    /**
     * Set when the kill button starts BatteryService and cleared only by state 100. While it is
     * true, onKeyDown swallows back and home.
     */
    boolean batteryServiceStarted = false;
    /**
     * Set by state 102. The next scan files ticked running apps as idle and then clears it.
     */
    boolean needsRescan = false;
    /**
     * Tracks whether refreshSummary last showed the bottom bar. The kill button only starts the
     * service when it is true.
     */
    boolean bottomBarShown = false;
    /**
     * Remembers whether the accessibility dialog came from the kill button, so the resume after
     * settings can re-click it.
     */
    boolean killAllPending = false;
    /**
     * True from the start of a scan until message 11; it stops a resume from starting a second
     * scan.
     */
    boolean scanning = false;
    /**
     * True when every running user app is ticked. This includes the case of zero running apps,
     * where 0 equals 0.
     */
    boolean allSelected = false;
    /**
     * Null until refreshRunningProcesses runs, and isAppRunning reads it without a check, so each
     * scan fetches it before the per-app loop.
     */
    List<ActivityManager.RunningAppProcessInfo> runningProcesses = null;
    /**
     * The colour the background was last animated to. animateBackgroundColor compares against it
     * to skip repeat animations.
     */
    int currentColor = 0;
    private ProcessScanner powerMonitor = null;
    /**
     * In-memory copy of the ignore list stored by ConfigManager. It is reloaded at each scan and
     * updated alongside ConfigManager on each tick change.
     */
    private ArrayList<RunningAppInfo> ignoredApps = new ArrayList<RunningAppInfo>();
    Context appContext = null;
    PowerStateReceiver stateReceiver = new PowerStateReceiver();
    /**
     * One Intent is reused for every back or home broadcast; each send overwrites its obj1 extra.
     */
    private Intent broadcastIntent = new Intent(actionName);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Kept so the scan can leave this app out of the user-app lists.
        packageName = getPackageName();
        setContentView(R.layout.activity_powersaving);
        initView();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only back and home are intercepted, and only while BatteryService is marked as running;
        // returning true consumes the key, so the activity stays open.
        if ((keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_HOME) && batteryServiceStarted) {
            // 优化进行中时，点击home和返回只发送广播，不关闭activity
            broadcastIntent.putExtra("obj1", 101);
            // 101 matches neither branch of PowerStateReceiver, so this activity itself only sends
            // it and takes no further action.
            appContext.sendBroadcast(broadcastIntent);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onResume() {
        super.onResume();
        // loaded is never set to true in this class, so every resume either handles the return
        // from settings or rescans, unless a scan is still running.
        if (!loaded) {
            loadAppList();
        }
    }

    private void initView() {
        // Must be set first: the receiver, the scan threads and every accessibility check use
        // appContext.
        appContext = getApplicationContext();
        // Chinese locales get 20 sp summary text, others 15 sp.
        if (PlatformHelper.isChineseLocale(appContext)) {
            top_text_info.setTextSize(20);
        } else {
            top_text_info.setTextSize(15);
        }
        // 设置初始颜色以准备动画
        currentColor = (getResources().getColor(R.color.candy_blue));
        bottomInAnim = AnimationUtils.loadAnimation(this, R.anim.power_bottom_in);
        bottomOutAnim = AnimationUtils.loadAnimation(this, R.anim.power_bottom_out);
        // Only the slide-in ends by making the bar visible. The slide-out path in refreshSummary
        // sets GONE itself before animating.
        bottomInAnim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                bottom_lin.setVisibility(View.VISIBLE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }

        });
        // 注册广播，接收省电流程的状态信息
        IntentFilter filter = new IntentFilter();
        filter.addAction(actionName);
        // Paired with unregisterReceiver in onDestroy; without that call, the receiver would
        // outlive the activity.
        registerReceiver(stateReceiver, filter);
        adapter = new AppListAdapter(this, displayApps);
        mlistview.setAdapter(adapter);
        // One scanner is created here and reused by every scan, which calls getProcesses and then
        // removeProcess per app.
        powerMonitor = new ProcessScanner(this);
        powerMonitor.setMinPercent(0.01);
        mBtnKillAll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checks run in order. Platforms below Jelly Bean only get a toast. A missing
                // accessibility service opens the guide with killAllPending true, so the resume
                // after settings clicks again. Otherwise the service starts only if the bottom bar
                // is shown, meaning at least one running app is ticked.
                if (PlatformHelper.getSdkVersion() < Build.VERSION_CODES.JELLY_BEAN) {
                    Toast.makeText(getApplicationContext(), getString(R.string.battery_unsupport_OS), Toast.LENGTH_SHORT).show();
                } else if (!AccessHelper.isAccessServiceOk(appContext)) {
                    showAccessibilityGuide(true);
                } else if (bottomBarShown) {
                    if (allSelected) {
                        // Records a different analytics event depending on whether every running
                        // app or only some are ticked.
                        MobclickAgent.onEvent(appContext, "20004");
                    } else {
                        MobclickAgent.onEvent(appContext, "20005");
                    }
                    Intent intent = new Intent(appContext, BatteryService.class);
                    startService(intent);
                    batteryServiceStarted = true;
                }
            }
        });
    }

    private void loadAppList() {
        // This branch handles the first resume after the guide sent the user to settings. Clearing
        // awaitingAccess here also ends startAccessListener's polling loop.
        if (awaitingAccess) {
            awaitingAccess = false;
            // 处于等待权限授予的状态时
            if (AccessHelper.isAccessServiceOk(appContext)) {
                if (killAllPending) {
                    // 正式开始优化运行中的进程
                    mBtnKillAll.performClick();
                }
            } else {
                // 权限没有开启
                Toast.makeText(appContext, R.string.battery_message_openserver_fail, Toast.LENGTH_SHORT).show();
            }
        } else if (!scanning) {
            // 非等待权限授予的状态
            // A resume while a scan still runs starts no second one: message 11 ends the scan.
            scanning = true;
            // Passing true hides the top area and animates the background back to blue before the
            // scan.
            refreshSummary(true); // 先隐藏顶部区域
            layout_scaning.setVisibility(View.VISIBLE); //显示扫描界面
            new Thread() {
                @Override
                public void run() {
                    // The spinner starts 650 ms after the scan screen appears, via message 31.
                    SystemClock.sleep(650);
                    sendHandlerMessage(31, null);
                }
            }.start();
            layout_content.setVisibility(View.GONE); //隐藏内容界面
            // Reloaded each scan so ticks reflect what ConfigManager has stored, including changes
            // made since the last scan.
            ignoredApps = ConfigManager.getBatteryApps(appContext); //读取被忽略的应用集合
            // Emptied on the main thread before the worker starts. Message 11 later appends the
            // new lists to it.
            displayApps.clear();
            adapter.notifyDataSetChanged();
            new Thread() {
                @Override
                public void run() {
                    // The three source lists are rebuilt from scratch by the worker thread on each
                    // scan.
                    systemApps.clear();
                    idleUserApps.clear();
                    runningUserApps.clear();
                    // 获取应用信息
                    Date startDate = new Date(System.currentTimeMillis());
                    PackageManager pm = getPackageManager();
                    List<ApplicationInfo> infos = pm.getInstalledApplications(0); //设置flag为0，以获取ApplicationInfo
                    // 测试消耗的时间
                    Date endDate = new Date(System.currentTimeMillis());
                    long listing = endDate.getTime() - startDate.getTime();
                    // Order matters: getProcesses must run before the loop's removeProcess calls,
                    // and refreshRunningProcesses before isAppRunning, which would otherwise hit a
                    // null list.
                    powerMonitor.getProcesses();
                    refreshRunningProcesses(); // 获取运行中的进程
                    Date endDate2 = new Date(System.currentTimeMillis());
                    long running = endDate.getTime() - endDate2.getTime();
                    for (int i = 0; i < infos.size(); i++) {
                        AppData app = new AppData();
                        ApplicationInfo info = infos.get(i);
                        app.packageName = info.packageName;
                        app.appInfo = info;
                        String label = null;
                        try {
                            // Falls back to the package name when the label cannot be loaded, so
                            // sorting by label never sees null.
                            label = info.loadLabel(appContext.getPackageManager()).toString();
                        } catch (Exception e) {
                            Log.e(className, "loadLabel fail " + info.packageName);
                            e.printStackTrace();
                            label = info.packageName;
                        }
                        app.label = label;
                        // The value returned by removeProcess becomes the app's batteryPercent,
                        // used for sorting and the row text.
                        app.batteryPercent = powerMonitor.removeProcess(app.packageName);
                        if (isAppRunning(info.packageName)) {
                            app.running = true;
                        }
                        // 检查是否被用户忽略了
                        if (findIgnoredIndex(info.packageName) > -1) {
                            app.checked = false;
                        }
                        // 判断应用是否为系统应用，并添加到正确的列表（系统应用、正在运行的应用、未运行的应用）
                        if ((info.flags & ApplicationInfo.FLAG_SYSTEM) != 0) {
                            app.type = 2;
                            systemApps.add(app);
                        } else {
                            // Skipping this app happens only in the non-system branch, and
                            // continue also skips the 3 ms pause below.
                            if (info.packageName.equals(packageName)) {
                                continue; // 排除应用自身
                            }
                            if (needsRescan && app.running && app.checked) {
                                // 收到重新检查的广播后，已勾选的运行中应用按未运行处理
                                app.running = false;
                            }
                            // The type doubles as header id and as the index into sectionNames, so
                            // running apps are 0 and idle apps 1.
                            if (app.running) {
                                app.type = 0;
                                runningUserApps.add(app);
                            } else {
                                app.type = 1;
                                idleUserApps.add(app);
                            }
                        }
                        // Pauses 3 ms per app, so 300 installed apps add about 0.9 s to the scan.
                        SystemClock.sleep(3);
                    }
                    // 对各个应用列表根据是否正在运行、是否勾选、耗电量和名称进行排序
                    sortAppList(idleUserApps);
                    sortAppList(runningUserApps);
                    sortAppList(systemApps);
                    // 重置重新检查标志
                    needsRescan = false;
                    // 刷新界面UI
                    sendHandlerMessage(11, null);
                }
            }.start();
        }
    }

    /**
     * Sorts in place. Exceptions from the sort are only printed, so callers go on with whatever
     * order the list has.
     */
    private void sortAppList(List<AppData> appList) {
        try {
            Collections.sort(appList, new Comparator<AppData>() {
                @Override
                public int compare(AppData object1, AppData object2) {
                    // 先比较是否正在运行，正在运行的排前面
                    if (object1.running != object2.running) {
                        // Running apps go before idle ones. Within runningUserApps and
                        // idleUserApps all entries share this flag; only systemApps mixes them.
                        return object1.running ? -1 : 1;
                    } else {
                        // 其次比较是否勾选
                        if (object1.checked != object2.checked) {
                            // When the tick differs, the order flips by group. Among running apps
                            // ticked ones come first; among idle apps unticked ones come first.
                            // Example: idle A unticked and idle B ticked gives A before B.
                            return object1.running ? (object1.checked ? -1 : 1) : (object1.checked ? 1 : -1);
                        } else {
                            // 最后对耗电量大小排序，相同时按名称排序
                            return object1.batteryPercent > object2.batteryPercent ? -1 : object1.batteryPercent < object2.batteryPercent ? 1 : object1.label.compareTo(object2.label);
                        }
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A fresh Message is built each time. All shown callers pass null data, so only what matters.
     */
    private void sendHandlerMessage(int what, AppData data) {
        Message msg = new Message();
        msg.what = what;
        msg.obj = data;
        // uiHandler is null after onDestroy; later messages are silently dropped.
        if (uiHandler != null) {
            uiHandler.sendMessage(msg);
        }
    }

    /**
     * Created with the activity on the main thread, so the worker threads post here to touch
     * views. Codes: 11 scan done, 12 recount, 19 show tip, 20 remove tip, 21 access granted, 31
     * start spinner.
     */
    @SuppressLint("HandlerLeak")
    private Handler uiHandler = new Handler() {
        @Override
        public void handleMessage(final Message msg) {
            Log.d(className, "mHandler msg.what = " + msg.what);
            switch (msg.what) {
                case 1:
                    if (isFinishing()) {
                    }
                    break;
                case 11: //刷新界面UI
                    // Two section starts: running apps begin at 0, idle apps at the running count.
                    // With 3 running and 5 idle, sectionStarts is {0, 3} and the list has 8 rows.
                    final int[] sectionStarts = new int[2];
                    sectionStarts[0] = 0;
                    displayApps.addAll(runningUserApps);

                    sectionStarts[1] = displayApps.size();
                    displayApps.addAll(idleUserApps);
                    // Cleared before the views change, so the next onResume may start a new scan.
                    scanning = false;
                    adapter.setSectionStarts(sectionStarts);
                    adapter.notifyDataSetChanged();
                    loading_circle.stopLoading();
                    layout_scaning.setVisibility(View.GONE);
                    layout_content.setVisibility(View.VISIBLE);
                    // Sends one of two analytics events, depending on whether any running user app
                    // was found.
                    if (runningUserApps.size() > 0) {
                        MobclickAgent.onEvent(appContext, "20003");
                    } else {
                        MobclickAgent.onEvent(appContext, "20002");
                    }
                    refreshSummary(false); // 刷新顶部文字
                    break;
                case 12:
                    refreshSummary(false); // 刷新顶部文字
                    break;
                case 19:
                    showAccessTipOverlay();
                    break;
                case 20:
                    // Assumes message 19 created floatLayout and windowManager earlier.
                    windowManager.removeView(floatLayout); //移除悬浮提示
                    break;
                case 21:
                    // Rechecks access on the main thread before launching AppSettingLaunchBridge
                    // with the action "reset".
                    if (AccessHelper.isAccessServiceOk(appContext)) {
                        MobclickAgent.onEvent(appContext, "20009");
                        Intent intent = new Intent(appContext, AppSettingLaunchBridge.class);
                        intent.setAction("reset");
                        intent.addFlags(5121);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        startActivity(intent);
                    }
                    break;
                case 31:
                    loading_circle.startLoading();
                    break;
                default:
                    break;
            }
        }
    };
    // 顶部区域是否处于隐藏状态
    boolean topBarHidden = false;

    /**
     * Passing true only hides the top area and turns the background blue. Passing false recounts
     * ticked running apps, shows or hides the bottom bar, and picks either the blue idle summary
     * or the red summary with counts.
     */
    void refreshSummary(boolean alwaysHideBar) {

        if (alwaysHideBar) {
            topBarHidden = true;
            mTopLayout.setVisibility(View.GONE);
            animateBackgroundColor(R.color.bg_red_500, R.color.candy_blue);
        } else {
            mTopLayout.setVisibility(View.VISIBLE);
            int killAllCount = 0;
            for (AppData app : runningUserApps) {
                // Only running user apps count, so ticks on idle apps never change the bar or the
                // button label.
                killAllCount = app.checked ? killAllCount + 1 : killAllCount;
            }
            allSelected = (killAllCount == runningUserApps.size()) ? true : false;
            // With nothing ticked the bar is hidden. It slides out only if the top area was
            // visible before this call.
            if (killAllCount == 0) {
                if (bottomBarShown) {
                    bottom_lin.setVisibility(View.GONE);
                    if (!topBarHidden) {
                        bottom_lin.startAnimation(bottomOutAnim);
                    }
                    bottomBarShown = false;
                }
            } else {
                if (!bottomBarShown) {
                    // Right after a scan topBarHidden is still true, so the bar appears at once
                    // instead of sliding in.
                    if (topBarHidden) {
                        bottom_lin.setVisibility(View.VISIBLE);
                    } else {
                        bottom_lin.startAnimation(bottomInAnim);
                    }
                    bottomBarShown = true;
                }
            }
            // Reset after the bar decision, so later recounts from ticks animate.
            topBarHidden = false;
            if (runningUserApps.size() == 0) {
                // 设定蓝色背景
                animateBackgroundColor(R.color.bg_red_500, R.color.candy_blue);
                long time = ConfigManager.getBatterySaveTime(appContext);
                String msg = "";
                // When ConfigManager returns -1, only battery_top_info2 is shown, with no elapsed
                // time.
                if (time == -1) {
                    msg = getString(R.string.battery_top_info2);
                } else {
                    // 耗电应用没有了
                    String minStr = getString(R.string.battery_top_info4);
                    String timeStr = "";
                    long timeNow = System.currentTimeMillis();
                    Log.d(className, "time pre = " + time);
                    Log.d(className, "time cur = " + timeNow);
                    // Integer division truncates: 150 000 ms gives 2 minutes, and a stored time in
                    // the future gives a negative value.
                    long timeSub = (timeNow - time) / 1000 / 60; //一共相差了多少分钟
                    // 小于一小时显示分钟，大于一小时显示小时，大于二十四小时显示天数
                    if (timeSub <= 0) {
                        timeStr = getString(R.string.battery_top_info7);
                    } else if (timeSub > 60) {
                        timeSub /= 60;
                        timeStr = timeSub + getString(R.string.battery_top_info5);
                        if (timeSub > 24) {
                            timeStr = (timeSub /= 24) + getString(R.string.battery_top_info6);
                        }
                    } else {
                        timeStr = timeSub + minStr;
                    }
                    msg = getString(R.string.battery_top_info2) + "\n" +
                            getString(R.string.battery_top_info3) + timeStr;
                }
                top_text_num.setVisibility(View.GONE);
                top_img.setVisibility(View.VISIBLE);
                top_text_info.setText(msg);
            } else {
                // 设定红色背景
                animateBackgroundColor(R.color.candy_blue, R.color.bg_red_500);
                top_img.setVisibility(View.GONE);
                top_text_num.setVisibility(View.VISIBLE);
                top_text_num.setText("" + runningUserApps.size());
                mBtnKillAll.setText(appContext.getString(R.string.battery_mightiness) + " (" + killAllCount + ")");
                top_text_info.setText(R.string.battery_top_info);
            }
        }
    }

    /**
     * Linear search by package name; returns -1 when absent, and callers test > -1 or == -1.
     */
    private int findIgnoredIndex(String pkg) {
        for (int i = 0; i < ignoredApps.size(); i++) {
            if (ignoredApps.get(i).mStrPackAgeName.equals(pkg))
                return i;
        }
        return -1;
    }

    /**
     * The flag is stored before the dialog shows, so the next loadAppList knows whether to
     * re-click the kill button.
     */
    private void showAccessibilityGuide(boolean showKillAll) {
        killAllPending = showKillAll;
        MobclickAgent.onEvent(appContext, "20007");
        final ConfirmDialog confirmDialog = new ConfirmDialog(this);
        confirmDialog.setOnConfirmListener(new ConfirmDialog.OnConfirmListener() {

            @Override
            public void onConfirm(ConfirmDialog dialog) {
                MobclickAgent.onEvent(appContext, "20008");
                // Polling starts before the settings screen opens, so the tip and the access check
                // run while the user is in settings.
                startAccessListener();
                Intent intent = new Intent(Settings.ACTION_ACCESSIBILITY_SETTINGS);
                intent.addFlags(Intent.FLAG_ACTIVITY_TASK_ON_HOME);
                intent.addFlags(16389);
                // The settings intent travels as an extra to AppSettingLaunchBridge, which is
                // started instead of settings directly.
                Intent intent2 = new Intent(appContext, AppSettingLaunchBridge.class);
                intent2.setAction("android.intent.action.STARTACTIVITY2");
                intent2.putExtra("android.intent.action.STARTACTIVITY_EXTRA", intent);
                intent2.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent2);
                // Disabling confirm before dismiss stops a second tap from starting another
                // polling thread.
                dialog.setConfirmEnabled(false);
                dialog.dismiss();
            }
        });
        confirmDialog.show();
    }

    /**
     * Polls once a second until the accessibility service is on or onResume or onDestroy clears
     * awaitingAccess; there is no other limit. Posts 19 after one second, 20 after four seconds or
     * on an earlier exit, and 21 once the service is on.
     */
    private void startAccessListener() {
        Log.d(className, "startListenerThread ");
        awaitingAccess = true;
        new Thread(new Runnable() {
            @Override
            public void run() {
                int count = 0;
                do {
                    Log.d(className, "startListenerThread " + count);
                    count++;
                    SystemClock.sleep(1000);
                    if (count == 1) {
                        // 第一秒添加悬浮提示
                        sendHandlerMessage(19, null);
                    } else if (count == 4) {
                        // 在第四秒移除悬浮提示
                        sendHandlerMessage(20, null);
                    }
                    if (AccessHelper.isAccessServiceOk(appContext)) {
                        Log.d(className, "isSuperAccServiceIsOk = true");
                        sendHandlerMessage(21, null);
                        break; //检测到已开启就退出循环
                    }
                } while (awaitingAccess);
                // Example: access found at the second poll sends 19, then 21, then 20 from here.
                // Found at the sixth poll, 20 was already sent at the fourth, so none is added.
                if (count < 4) {
                    // 不到四秒就已开启时，移除悬浮提示
                    sendHandlerMessage(20, null);
                }
            }
        }).start();
    }

    /**
     * Each call creates a new floatLayout and overwrites the field, so removal only reaches the
     * latest one.
     */
    void showAccessTipOverlay() {
        Log.d(className, "WindowManagerAddView ");
        floatLayout = new OpenNoteTipFloatLayout(appContext);
        Context applicationContext = appContext.getApplicationContext();
        windowManager = (WindowManager) applicationContext.getSystemService(Context.WINDOW_SERVICE);
        WindowManager.LayoutParams params = new WindowManager.LayoutParams();
        // A toast-type window that takes no key focus, spanning the full width and wrapping its
        // height.
        params.type = WindowManager.LayoutParams.TYPE_TOAST;
        params.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        params.format = PixelFormat.RGBA_8888;
        params.gravity = Gravity.CENTER_HORIZONTAL;
        // Offset by the full display height to push the tip toward the bottom edge.
        params.y = windowManager.getDefaultDisplay().getHeight();
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        windowManager.addView(floatLayout, params);
    }

    /**
     * Must run before any isAppRunning call; the scan refreshes it once per scan, not per app.
     */
    private void refreshRunningProcesses() {
        ActivityManager activityManager = (ActivityManager) appContext.getSystemService(Context.ACTIVITY_SERVICE);
        runningProcesses = activityManager.getRunningAppProcesses();
    }

    /**
     * Matches only the first package of each process. A process with pkgList {"a", "b"} marks "a"
     * as running but not "b".
     */
    private boolean isAppRunning(String pkg) {
        int size = runningProcesses.size();
        for (int i = 0; i < size; i++)    //遍历，获取当前正在运行的所有的应用列表
        {
            ActivityManager.RunningAppProcessInfo info = runningProcesses.get(i);
            //当第一个packageName是传递过来的packageName时，说明有这个应用程序正在运行，返回true
            if (info.pkgList.length > 0 && info.pkgList[0].equals(pkg)) {
                return true;
            }
        }
        return false;
    }

    @Override
    protected void onDestroy() {
        // Cleared first so messages from the scan or polling threads arriving from now on are
        // dropped rather than touching destroyed views.
        uiHandler = null;
        // Ends the accessibility polling. Its message 20 would now be dropped, so a tip still
        // shown is removed here.
        awaitingAccess = false;
        // Removes the tip only if it is still attached, since message 20 may already have removed
        // it.
        if (floatLayout != null && floatLayout.isAttachedToWindow())
            windowManager.removeView(floatLayout);
        unregisterReceiver(stateReceiver);
        super.onDestroy();

    }

    /**
     * The early return compares against the last target, not the shown colour, so repeat calls
     * during or after an animation do nothing. currentColor starts as candy_blue, so the first
     * call that targets blue is skipped.
     */
    void animateBackgroundColor(int fromId, int toId) {
        if (currentColor == getResources().getColor(toId)) {
            return;
        }
        currentColor = getResources().getColor(toId);
        // Animates the content container's background from fromId to toId over 1000 ms, always
        // starting at fromId's colour.
        ObjectAnimator colorAnim = ObjectAnimator.ofObject(getContentContainer(), "backgroundColor",
                new ArgbEvaluator(), getResources().getColor(fromId), getResources().getColor(toId));
        colorAnim.setDuration(1000);
        colorAnim.start();
    }

    /**
     * Serves displayApps as rows and uses each app's type as its sticky-header id. Header and row
     * views share one layout, showing either the title part or the item part. Tick changes write
     * through to ConfigManager and ignoredApps.
     */
    public class AppListAdapter extends BaseAdapter implements SectionIndexer,
            StickyListHeadersAdapter {
        private final Context context;
        private LayoutInflater inflater;
        List<AppData> apps;
        private String[] sectionNames = new String[2];
        /**
         * Set by message 11; null until the first scan completes.
         */
        private int[] sectionStarts;

        public AppListAdapter(Context context, List<AppData> list) {
            this.context = context;
            this.apps = list;

            this.inflater = LayoutInflater.from(context);
            sectionNames[0] = this.context.getString(R.string.battery_userApp);
            sectionNames[1] = this.context.getString(R.string.battery_SysApp);
        }

        public void setSectionStarts(int[] starts) {
            sectionStarts = starts;
        }

        @Override
        public int getCount() {
            return apps.size();
        }

        @Override
        public Object getItem(int position) {
            return apps.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        public String getItemPackageName(int position) {
            return apps.get(position).packageName;
        }

        public String getLabel(int position) {
            return apps.get(position).label;
        }

        /**
         * Returns a cached icon if AppData has one. Otherwise it loads the icon on every call
         * without storing it.
         */
        public Drawable getIcon(int position) {
            AppData app = apps.get(position);
            if (app.icon != null) {
                return app.icon;
            }
            return app.appInfo.loadIcon(context.getPackageManager());
        }

        /**
         * The null checks guard only null entries; a position out of range still throws from get.
         */
        public boolean isRunning(int position) {
            AppData app = apps.get(position);
            return app != null ? app.running : false;
        }

        public double getBatteryPercent(int position) {
            AppData app = apps.get(position);
            return app != null ? app.batteryPercent : 0;
        }

        public boolean isChecked(int position) {
            AppData app = apps.get(position);
            return app != null ? app.checked : false;
        }

        /**
         * Flips the tick and refreshes the rows. Message 12 is posted only for running apps, since
         * refreshSummary counts only those.
         */
        public void toggleItem(int position) {
            AppData app = apps.get(position);
            if (app != null) {
                app.checked = !app.checked; //单项选择框勾选变化
                notifyDataSetChanged();
                if (app.running) {
                    sendHandlerMessage(12, null); //仅当对正在运行的应用的勾选有变化时需要刷新界面UI
                }
            }
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // The ViewHolder constructor stores itself as the view's tag, so getTag returns it on
            // this and every later reuse.
            if (convertView == null) {
                convertView = View.inflate(context.getApplicationContext(), R.layout.listview_appdetailitem, null);
                new ViewHolder(convertView);
            }
            final ViewHolder holder = (ViewHolder) convertView.getTag();
            // The shared layout also holds the header part, which must be hidden on item rows.
            holder.titleLayout.setVisibility(View.GONE);
            holder.itemLayout.setVisibility(View.VISIBLE);
            // Views are recycled, so the position is rewritten on each bind. The click listener
            // reads holder.position rather than a captured index.
            holder.position = position;
            final String label = getLabel(position);
            final String pkg = getItemPackageName(position);
            Log.d(className, "getView " + label);
            holder.icon.setImageDrawable(getIcon(position));
            holder.nameView.setText(label);
            double powerLevel = getBatteryPercent(position);
            // Two decimals with a percent sign, e.g. 12.345 becomes "12.35%". Zero or negative
            // drain shows "0.01%".
            String percent = powerLevel > 0 ? (String.format("%.2f", powerLevel) + "%") : "0.01%";
            String batteryText = "";
            // Running rows show the drain line and the power_selector box; idle rows hide the line
            // and use power_selector2.
            if (isRunning(position)) {
                batteryText = context.getString(R.string.battery_message_batterypower) + percent;
                holder.batteryView.setVisibility(View.VISIBLE);
                holder.checkBox.setButtonDrawable(context.getResources().getDrawable(R.drawable.power_selector));
            } else {
                holder.batteryView.setVisibility(View.GONE);
                holder.checkBox.setButtonDrawable(context.getResources().getDrawable(R.drawable.power_selector2));
            }
            holder.batteryView.setText(batteryText);
            if (isChecked(position)) {
                holder.checkBox.setChecked(true);
            } else {
                holder.checkBox.setChecked(false);
            }
            // The box itself ignores taps, so every tap goes to itemLayout's listener below.
            holder.checkBox.setClickable(false);
            holder.itemLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Only idle apps on Jelly Bean or later need the service to toggle. The guide
                    // opens with killAllPending false, so returning from settings does not start
                    // the kill.
                    if (!isRunning(holder.position)
                            && PlatformHelper.getSdkVersion() >= Build.VERSION_CODES.JELLY_BEAN
                            && !AccessHelper.isAccessServiceOk(context)) {
                        // 还没开启权限的情况下，显示向导弹窗，请求权限
                        showAccessibilityGuide(false);
                    } else {
                        // The box was set from isChecked during bind, so its state mirrors the
                        // app's tick.
                        if (!holder.checkBox.isChecked()) {
                            // 把条目设置为勾选状态
                            toggleItem(holder.position);
                            holder.checkBox.setChecked(true);
                            // 从忽略列表中移除
                            ConfigManager.removeBatteryApp(context, pkg);
                            int index = findIgnoredIndex(pkg);
                            if (index > -1) {
                                ignoredApps.remove(index);
                            }
                        } else {
                            // 把条目设置为未勾选状态
                            toggleItem(holder.position);
                            MobclickAgent.onEvent(context, "20006");
                            holder.checkBox.setChecked(false);
                            // 加入忽略列表，不参与优化
                            if (findIgnoredIndex(pkg) == -1) {
                                RunningAppInfo ignoreApp = new RunningAppInfo(pkg, label);
                                ignoredApps.add(ignoreApp);
                            }
                            ConfigManager.putBatteryApp(context, pkg, label, 1);
                        }
                    }
                }
            });
            return convertView;
        }

        /**
         * Returns true when every app sharing this row's type is ticked, including a group with no
         * unticked apps at all.
         */
        public boolean isGroupAllChecked(int position) {
            int type = apps.get(position).type;
            for (int i = 0; i < apps.size(); i++) {
                AppData app = apps.get(i);
                if (app != null && app.type == type) {
                    if (!app.checked) {
                        return false;
                    }
                }
            }
            return true;
        }

        /**
         * Counts ticked and total apps of this row's type. With 3 running apps, 2 ticked, the
         * header reads "2" and "/3".
         */
        public void updateGroupHeader(int position, ViewHolder holder) {
            int type = apps.get(position).type;
            int checked = 0, total = 0;
            for (int i = 0; i < apps.size(); i++) {
                AppData app = apps.get(i);
                if (app != null && app.type == type) {
                    total++;
                    if (app.checked) {
                        checked++;
                    }
                }
            }
            holder.countText.setText("" + checked);
            holder.totalText.setText("/" + total);
            // Only the running group's header shows the group box, and its total text gets a 60 dp
            // right margin to clear it; other headers use 15 dp.
            if (apps.get(position).type == 0) {
                holder.groupLayout.setVisibility(View.VISIBLE);
                    try {
                        ViewGroup.MarginLayoutParams param = (ViewGroup.MarginLayoutParams) holder.totalText.getLayoutParams();
                        if (param !=null)
                            param.rightMargin = (int) DensityUtils.dpToPx(context.getResources(), 60);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
            } else {
                holder.groupLayout.setVisibility(View.INVISIBLE);
                try {
                    ViewGroup.MarginLayoutParams param = (ViewGroup.MarginLayoutParams) holder.totalText.getLayoutParams();
                    if (param!=null)
                        param.rightMargin = (int) DensityUtils.dpToPx(context.getResources(), 15);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        /**
         * Sets every app of the row's type to the same tick and syncs the ignore lists. It
         * refreshes and posts message 12 once per matching app.
         */
        public void setGroupChecked(int position, boolean check) {
            int type = apps.get(position).type;
            for (int i = 0; i < apps.size(); i++) {
                AppData app = apps.get(i);
                if (app != null && app.type == type) {
                    app.checked = check;
                    if (check) {
                        // Ticking removes each app from ConfigManager's stored list even if it was
                        // not in ignoredApps.
                        ConfigManager.removeBatteryApp(context, app.packageName);
                        int index = findIgnoredIndex(app.packageName);
                        if (index > -1) {
                            ignoredApps.remove(index);
                        }
                    } else {
                        // Unticking writes to ConfigManager only for apps not already in
                        // ignoredApps.
                        if (findIgnoredIndex(app.packageName) == -1) {
                            RunningAppInfo ignoreApp = new RunningAppInfo(app.packageName, app.label);
                            ignoredApps.add(ignoreApp);
                            ConfigManager.putBatteryApp(context, app.packageName, app.label, 1);
                        }
                    }
                    notifyDataSetChanged();
                    sendHandlerMessage(12, null);
                }
            }
        }

        @Override
        public View getHeaderView(final int position, View convertView,
                                  ViewGroup parent) {
            // Headers inflate the same row layout and reuse the ViewHolder tag.
            if (convertView == null) {
                convertView = View.inflate(context.getApplicationContext(), R.layout.listview_appdetailitem, null);
                new ViewHolder(convertView);
            }
            Log.e(className, "getHeaderView " + position);
            final ViewHolder holder = (ViewHolder) convertView.getTag();
            holder.position = position;
            // The type indexes sectionNames, so type 0 shows the first name and type 1 the second;
            // type 2 never reaches displayApps.
            holder.titleText.setText(sectionNames[apps.get(position).type]);
            holder.titleLayout.setVisibility(View.VISIBLE);
            holder.itemLayout.setVisibility(View.GONE);
            updateGroupHeader(position, holder);
            holder.groupCheckBox.setChecked(isGroupAllChecked(position));
            holder.groupCheckBox.setClickable(false);
            holder.groupLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Reads the box state, which getHeaderView set from isGroupAllChecked, then
                    // ticks or unticks the whole group to match the new state.
                    if (!holder.groupCheckBox.isChecked()) {
                        holder.groupCheckBox.setChecked(true);
                        setGroupChecked(holder.position, true);
                    } else {
                        holder.groupCheckBox.setChecked(false);
                        setGroupChecked(holder.position, false);
                    }
                }
            });
            return convertView;
        }

        @Override
        public long getHeaderId(int position) {
            return apps.get(position).type;
        }

        @Override
        public int getPositionForSection(int section) {
            // Clamps out-of-range sections. With {0, 3}, section 5 clamps to 1 and returns 3, and
            // section -1 returns 0.
            if (sectionStarts.length == 0)
                return 0;
            if (section >= sectionStarts.length) {
                section = sectionStarts.length - 1;
            } else if (section < 0) {
                section = 0;
            }
            return sectionStarts[section];
        }

        @Override
        public int getSectionForPosition(int position) {
            // Returns the section before the first start greater than position. With {0, 3},
            // position 2 stops at index 1 and returns 0, and position 4 passes both starts and
            // returns 1.
            for (int i = 0; i < sectionStarts.length; i++) {
                if (position < sectionStarts[i]) {
                    return i - 1;
                }
            }
            return sectionStarts.length - 1;
        }

        @Override
        public Object[] getSections() {
            return sectionNames;
        }

        /**
         * Holds the views of one inflated row layout; the same holder serves both header and item
         * use.
         */
        class ViewHolder {
            int position = 0;
            ImageView icon;
            TextView nameView;
            TextView batteryView;
            CheckBox checkBox;
            LinearLayout titleLayout;
            RelativeLayout itemLayout;
            RelativeLayout groupLayout;
            CheckBox groupCheckBox;
            TextView titleText;
            TextView countText;
            TextView totalText;

            public ViewHolder(View convertView) {
                icon = (ImageView) convertView.findViewById(R.id.app_icon);
                nameView = (TextView) convertView.findViewById(R.id.app_name);
                batteryView = (TextView) convertView.findViewById(R.id.app_battery);
                checkBox = (CheckBox) convertView.findViewById(R.id.app_choose);
                groupCheckBox = (CheckBox) convertView.findViewById(R.id.appgroup_choose);
                titleLayout = (LinearLayout) convertView.findViewById(R.id.apptitle);
                itemLayout = (RelativeLayout) convertView.findViewById(R.id.appdetailitem);
                groupLayout = (RelativeLayout) convertView.findViewById(R.id.appgroup_choose_layout);
                titleText = (TextView) convertView.findViewById(R.id.txtTitle);
                countText = (TextView) convertView.findViewById(R.id.txtNum);
                totalText = (TextView) convertView.findViewById(R.id.txtNum2);
                convertView.setTag(this);
            }
        }
    }

    /**
     * 监听省电流程的状态广播
     */
    class PowerStateReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (actionName.equals(intent.getAction())) {
                // A missing extra defaults to 1. State 100 clears the busy flag and 102 requests a
                // rescan; any other value, including this activity's own 101, is ignored.
                int state = intent.getIntExtra("obj1", 1);
                Log.e("SuperMSG", state + "");
                //重置正在优化标志
                if (state == 100) {
                    batteryServiceStarted = false;
                } else if (state == 102) {
                    needsRescan = true;
                }
            }
        }
    }
}
