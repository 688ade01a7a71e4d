/*
 * onCreate sets up the action bar and its popup, wires clicks to onClick, and calls checkUpdate
 * and startExternalSdk on the application object; results then reach onMessage. Every onResume
 * recomputes storage and RAM use and restarts two Timers whose tasks step the arcs on the UI
 * thread, and onDestroy cancels both. Clicks on the home areas and popup picks each log an
 * analytics event and then act.
 */
package com.selratra.cleanmaster.activity;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.Bind;

import com.selratra.cleanmaster.R;
import com.selratra.cleanmaster.helper.UpdateHelper;
import com.selratra.cleanmaster.b.Logger;
import com.selratra.cleanmaster.base.BaseActivity;
import com.selratra.cleanmaster.core.ApplicationEx;
import com.selratra.cleanmaster.util.ConfigManager;
import com.selratra.cleanmaster.util.DeviceInfoHelper;
import com.selratra.cleanmaster.model.SizeStat;
import com.selratra.cleanmaster.ui.popup.ActionMenuItem;
import com.selratra.cleanmaster.ui.popup.ActionPopupMenu;
import com.selratra.cleanmaster.ui.progress.ArcProgress;
import com.pgyersdk.crash.PgyCrashManager;
import com.umeng.analytics.MobclickAgent;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Home screen. It shows storage and RAM usage as animated arcs, launches the cleaning screens, and
 * offers a popup menu for settings, rating, update and about. While overlayShown, every click except the
 * guide close button is ignored.
 */
public class MainActivity extends BaseActivity implements View.OnClickListener, ActionPopupMenu.OnItemClickListener {

    /**
     * Used as the log tag in onCreate.
     */
    String className = getClass().getName();

    @Bind(R.id.home_phoneinfolayout_storage)
    LinearLayout llStorage;
    @Bind(R.id.arc_storage)
    ArcProgress arcStorage;
    @Bind(R.id.capacity)
    TextView arcStorageCapacity;
    @Bind(R.id.home_phoneinfolayout_ram)
    LinearLayout llRam;
    @Bind(R.id.arc_ram)
    ArcProgress arcRam;
    @Bind(R.id.ll_powersaving)
    LinearLayout llPowerSaving;
    @Bind(R.id.ll_junkfiles)
    LinearLayout llJunkFiles;
    @Bind(R.id.ll_speedup)
    LinearLayout llSpeedUp;

    Button guideCloseButton = null;

    /**
     * One Timer per arc; each is replaced on every resume.
     */
    private Timer storageTimer;
    private Timer ramTimer;
    /**
     * Built in initActionBar and shown from onOptionsItemSelected.
     */
    private ActionPopupMenu popupMenu;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // 注册蒲公英崩溃统计
        PgyCrashManager.register(this);

        setContentView(R.layout.activity_main);

        this.initActionBar();
        // Runs after setContentView because it uses the bound views and makes this activity their
        // click listener.
        this.bindClickListeners();

        //获取启动参数
        Bundle bundle = this.getIntent().getExtras();
        if(bundle != null){
            String fromType = bundle.getString("from");
            Logger.log(className, "onCreate：启动页面接收参数from = " + fromType);
            if(fromType != null && fromType.equals("mobomarket_pc")){
            }
        }


        ApplicationEx application = (ApplicationEx) this.getApplication();
        application.checkUpdate(context);
        application.startExternalSdk();
    }



    /**
     * Maps message codes to UpdateHelper calls: 9000 shows the confirm dialog and 9001 to 9003
     * show one toast each; any other code gets only the base handling.
     */
    @Override
    protected void onMessage(Message msg) {
        super.onMessage(msg);
        switch (msg.what) {
            case 9000:
                UpdateHelper.showConfirmDialog();
                break;
            case 9001:
                UpdateHelper.showToast(R.string.update_new);
                break;
            case 9002:
                UpdateHelper.showToast(R.string.update_error);
                break;
            case 9003:
                UpdateHelper.showToast(R.string.update_download_error);
                break;
        }
    }


    /**
     * The action ids 5, 1, 2 and 4 given here are the ones onItemClick switches on, and items
     * appear in the order added. Any exception while building the menu is only printed.
     */
    private void initActionBar() {
        getSupportActionBar().setLogo(R.mipmap.home_logo);
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);


        try {
            popupMenu = new ActionPopupMenu(this, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

            popupMenu.addItem(new ActionMenuItem(this, 5, R.string.action_setting, R.mipmap.action_setting));
            popupMenu.addItem(new ActionMenuItem(this, 1, R.string.action_evaluation, R.mipmap.action_evaluation));
            //Google Play渠道不提供升级

            if (!isGooglePlayChannel()) {
                // So the menu has three items when isGooglePlayChannel() is true and four
                // otherwise.
                popupMenu.addItem(new ActionMenuItem(this, 2, R.string.action_update, R.mipmap.action_update));
            }
            popupMenu.addItem(new ActionMenuItem(this, 4, R.string.action_about, R.mipmap.action_about));

            popupMenu.setItemOnClickListener(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * All five home areas share onClick, which tells them apart by view id.
     */
    private void bindClickListeners() {
        llStorage.setOnClickListener(this);
        llRam.setOnClickListener(this);
        llPowerSaving.setOnClickListener(this);
        llJunkFiles.setOnClickListener(this);
        llSpeedUp.setOnClickListener(this);
        // The guide close button gets the listener only if it is set before this runs.
        if (guideCloseButton != null) {
            guideCloseButton.setOnClickListener(this);
        }
    }


    @Override
    public void onResume() {
        super.onResume();
        refreshUsageProgress();
    }
    /**
     * Runs on every resume. Each arc is animated from 0 up to its percentage, one point every 20
     * ms after a 50 ms delay. At 48.7% the arc stops at 48, after about 50 + 48 × 20 = 1010 ms.
     * The timers of an earlier resume are cancelled first, so each arc has one timer at a time.
     */
    private void refreshUsageProgress() {
        if (storageTimer != null)
            storageTimer.cancel();
        storageTimer = new Timer();
        SizeStat exdiskStat = DeviceInfoHelper.getExternalStorageInfo();
        SizeStat internalStat = DeviceInfoHelper.getInternalStorageInfo(this.context);
        long free = 0, total = 0;
        // With an external disk, its sizes are added to the internal storage's sizes; otherwise
        // only the internal storage counts.
        if (exdiskStat != null) {
            free = exdiskStat.freeBytes + internalStat.freeBytes;
            total = exdiskStat.totalBytes + internalStat.totalBytes;
        } else {
            free = internalStat.freeBytes;
            total = internalStat.totalBytes;
        }
        // Used share of the combined total as a percentage: with 64 GB in total and 16 GB free,
        // (64 − 16) / 64 × 100 = 75, so the arc climbs to 75.
        final double storagePercent = (((double) (total - free) / total) * 100);

        // The label shows used space and total space, each run through formatSize.
        arcStorageCapacity.setText(DeviceInfoHelper.formatSize(total - free) + "/" + DeviceInfoHelper.formatSize(total));
        arcStorage.setProgress(0);
        storageTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                // Timer runs its tasks on a background thread, so each step is posted to the UI
                // thread before touching the arc.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The int cast truncates, so 75.9 stops at 75; once that is reached the
                        // timer is cancelled and no further ticks are scheduled.
                        if (arcStorage.getProgress() >= (int) storagePercent) {
                            storageTimer.cancel();
                        } else {
                            arcStorage.setProgress(arcStorage.getProgress() + 1);
                        }
                    }
                });
            }
        }, 50, 20);

        // ram
        if (ramTimer != null)
            ramTimer.cancel();
        ramTimer = new Timer();
        long avail = DeviceInfoHelper.getAvailableMemory(this.context);
        long totalbytes = DeviceInfoHelper.getTotalMemory(this.context);
        // Same count-up as storage, driven by the share of memory not available: with 4 GB total
        // and 1 GB available this gives 75.
        final double ramPercent = (((double) (totalbytes - avail) / totalbytes) * 100);
        arcRam.setProgress(0);
        ramTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (arcRam.getProgress() >= (int) ramPercent) {
                            ramTimer.cancel();
                        } else {
                            arcRam.setProgress(arcRam.getProgress() + 1);
                        }
                    }
                });
            }
        }, 50, 20);
    }

    /**
     * Cancelling stops further ticks from touching the arcs after the screen is gone.
     */
    @Override
    public void onDestroy() {
        storageTimer.cancel();
        ramTimer.cancel();
        super.onDestroy();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = false;
        // While overlayShown the popup button is not handled here, and every item goes to the base
        // class.
        if (overlayShown) {
            result = super.onOptionsItemSelected(item);
        } else {
            switch (item.getItemId()) {
                case R.id.home_popmenu:
                /** 统计：首页设置按钮点击量 */
                    MobclickAgent.onEvent(context, "10003");
                    // The popup is anchored to the menu item's view; if that view is not found
                    // nothing is shown, but the press still counts as handled.
                    View view = this.findViewById(R.id.home_popmenu);
                    if (view != null) {
                        this.popupMenu.show(view);
                    }
                    result = true;
                    break;
                default:
                    result = super.onOptionsItemSelected(item);
                    break;
            }
        }
        return result;
    }

    @Override
    public void onItemClick(ActionMenuItem item, int position) {
        // Menu picks are dropped while overlayShown.
        if (overlayShown) {
            ;
        } else {
            // Ids match those given in initActionBar; case 2 can only come up when the update item
            // was added.
            switch (item.getActionId()) {
                case 1:
                /** 统计：首页评价按钮点击量 */
                    MobclickAgent.onEvent(context, "10004");
                    openMarket();
                    break;
                case 2:
                /** 统计：首页更新按钮点击量 */
                    MobclickAgent.onEvent(context, "10005");


                    UpdateHelper.checkUpdate(context,true);
                    break;
                case 4:
                /** 统计：首页关于按钮点击量 */
                    MobclickAgent.onEvent(context, "10007");
                    this.launch(AboutActivity.class);
                    break;
                case 5:
                /** 统计：首页设置按钮点击量 */
                    MobclickAgent.onEvent(context, "10011");
                    this.launch(SettingActivity.class);
                    break;
            }
        }
    }

    /**
     * Opens this app's page through a market: link in a new task. ActivityNotFoundException,
     * raised when nothing handles the link, gets its own toast; any other exception gets a general
     * one.
     */
    private void openMarket() {
        try {
            Uri uri = Uri.parse("market://details?id=" + getPackageName());
            Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
            goToMarket.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(goToMarket);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(context, R.string.evaluation_error_actnotfound, Toast.LENGTH_SHORT).show();
        } catch (Exception e) {
            Toast.makeText(context, R.string.evaluation_error, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * The guide close button is handled before the overlayShown check, so it works while the
     * overlay is up; it turns the guide setting off and hides the overlay.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.mGuideViewCloseBtn:
                ConfigManager.setMainGuide(this, false);
                hideOverlay();
                break;
            default:
                if (overlayShown) {
                } else {
                    // Storage and junk areas both open JunkFilesActivity, RAM and speed-up both
                    // open MemClearActivity, and power saving opens PowerSavingActivity; each
                    // first logs its own analytics event.
                    switch (v.getId()) {
                        case R.id.home_phoneinfolayout_storage:
                    /** 统计：首页磁盘清理信息点击量 */
                            MobclickAgent.onEvent(context, "10001");
                            this.launch(JunkFilesActivity.class);
                            break;
                        case R.id.home_phoneinfolayout_ram:
                    /** 统计：首页内存清理信息点击量 */
                            MobclickAgent.onEvent(context, "10002");
                            this.launch(MemClearActivity.class);
                            break;
                        case R.id.ll_powersaving:
                    /** 统计：首页选项省电优化 */
                            MobclickAgent.onEvent(context, "20001");
                            this.launch(PowerSavingActivity.class);
                            break;
                        case R.id.ll_junkfiles:
                    /** 统计：首页选项垃圾清理 */
                            MobclickAgent.onEvent(context, "30001");
                            this.launch(JunkFilesActivity.class);
                            break;
                        case R.id.ll_speedup:
                    /** 统计：首页选项加速 */
                            MobclickAgent.onEvent(context, "40001");
                            this.launch(MemClearActivity.class);
                            break;
                    }
                }
                break;
        }
    }

}
