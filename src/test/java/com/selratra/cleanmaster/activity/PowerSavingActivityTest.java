package com.selratra.cleanmaster.activity;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.View;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityNodeInfo;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selratra.cleanmaster.IBatteryService;
import com.selratra.cleanmaster.R;
import com.selratra.cleanmaster.powersaving.AccessHelper;
import com.selratra.cleanmaster.powersaving.AppSettingLaunchBridge;
import com.selratra.cleanmaster.powersaving.BatteryService;
import com.selratra.cleanmaster.powersaving.ProcessScanner;
import com.selratra.cleanmaster.powersaving.SuperAccAccessibilityService;
import com.selratra.cleanmaster.powersaving.SuperAccProgressFloatLayout;
import com.selratra.cleanmaster.ui.dialog.ConfirmDialog;
import com.selratra.cleanmaster.util.ConfigManager;
import com.selratra.cleanmaster.util.DatabaseManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAccessibilityRecord;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedSystemClock;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * ProcessScanner is an app class, so it must be listed as instrumented for the CpuTicks shadow to
 * replace its method.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {PowerSavingActivityTest.CpuTicks.class, PowerSavingActivityTest.RealSleep.class},
        instrumentedPackages = "com.selratra.cleanmaster.powersaving.ProcessScanner")
public class PowerSavingActivityTest {

    /** The CPU ticks ProcessScanner would read from /proc/PID/stat. */
    @Implements(ProcessScanner.class)
    public static class CpuTicks {
        /**
         * Ticks per pid, written in setUp for pids 101 to 103; a pid not in the map reads as 0.
         */
        static final Map<Integer, Long> TICKS = new HashMap<Integer, Long>();

        @Implementation
        protected long readProcessCpuTime(int pid) {
            Long ticks = TICKS.get(pid);
            return ticks == null ? 0 : ticks;
        }
    }

    /** The app's polling threads sleep for real (1 ms), so they can't flood the main looper. */
    @Implements(SystemClock.class)
    public static class RealSleep extends ShadowPausedSystemClock {
        @Implementation
        protected static void sleep(long millis) {
            // Advances the paused clock as the base shadow does, so code waiting on uptime still
            // moves on.
            ShadowPausedSystemClock.sleep(millis);
            // Only threads other than the main one also sleep for real, so main-thread callers are
            // not slowed.
            if (Looper.myLooper() != Looper.getMainLooper()) {
                try {
                    Thread.sleep(1);
                } catch (InterruptedException e) {
                    // Restores the interrupt flag so the calling thread can still see it.
                    Thread.currentThread().interrupt();
                }
            }
        }
    }

    private static final String VIDEO = "com.example.video", MAPS = "com.example.maps";
    // Class name of the settings app-details screen; the kill test registers it and uses it as the
    // window class of its events.
    private static final String DETAILS = "com.android.settings.applications.InstalledAppDetailsTop";

    private Application app;
    // Texts of the settings-screen buttons, in the order they were clicked.
    private final List<String> clicks = new ArrayList<String>();

    @Before
    public void setUp() {
        // Ensures a new DatabaseManager for each test rather than one left by an earlier test.
        ReflectionHelpers.setStaticField(DatabaseManager.class, "instance", null);
        app = RuntimeEnvironment.getApplication();
        // running user apps Video (60 ticks) and Maps (30), a stopped user app, a running system app
        install(VIDEO, "Video", 0);
        install(MAPS, "Maps", 0);
        install("com.example.notes", "Notes", 0);
        install("com.android.phone", "Phone", ApplicationInfo.FLAG_SYSTEM);
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(Arrays.asList(
                new ActivityManager.RunningAppProcessInfo(VIDEO, 101, new String[]{VIDEO}),
                new ActivityManager.RunningAppProcessInfo(MAPS, 102, new String[]{MAPS}),
                new ActivityManager.RunningAppProcessInfo("com.android.phone", 103, new String[]{"com.android.phone"})));
        // The 60.00% and 30.00% asserted later equal 60 and 30 out of the 100 ticks of all three
        // processes, with the system app's 10 included.
        CpuTicks.TICKS.put(101, 60L);
        CpuTicks.TICKS.put(102, 30L);
        CpuTicks.TICKS.put(103, 10L);
    }

    public static void install(String pkg, String label, int flags) {
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        // nonLocalizedLabel is the name the list shows for the app.
        info.applicationInfo.nonLocalizedLabel = label;
        info.applicationInfo.flags = flags;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
    }

    public static void turnAccessibilityOn() {
        Application app = RuntimeEnvironment.getApplication();
        // Sets both secure settings: the global accessibility switch, and the enabled-services
        // list holding this app's service as a short component name.
        Settings.Secure.putInt(app.getContentResolver(), Settings.Secure.ACCESSIBILITY_ENABLED, 1);
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ENABLED_ACCESSIBILITY_SERVICES,
                new ComponentName(app, SuperAccAccessibilityService.class).flattenToShortString());
    }

    /** Idles the main looper until the condition holds, for at most about 5 s. */
    public static void await(Callable<Boolean> condition) throws Exception {
        // Runs up to 500 rounds of a 10 ms real sleep followed by a main-looper idle, so
        // background threads and posted work both advance.
        for (int i = 0; i < 500 && !condition.call(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // The condition is asked once more here, so a timeout fails the test at this call.
        assertTrue(condition.call());
    }

    /** The next started activity with this action, skipping the others. */
    public static Intent nextStarted(final String action) throws Exception {
        final Application app = RuntimeEnvironment.getApplication();
        // A one-element array lets the anonymous class store the match.
        final Intent[] found = new Intent[1];
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                Intent intent;
                // Drains started activities one by one; starts with another action are dropped for
                // good, and the loop stops at the first match.
                while (found[0] == null && (intent = shadowOf(app).getNextStartedActivity()) != null) {
                    found[0] = action.equals(intent.getAction()) ? intent : null;
                }
                return found[0] != null;
            }
        });
        return found[0];
    }

    private ActivityController<PowerSavingActivity> openAndScan() throws Exception {
        ActivityController<PowerSavingActivity> controller = Robolectric.buildActivity(PowerSavingActivity.class).setup();
        awaitScan(controller.get());
        return controller;
    }

    private void awaitScan(final PowerSavingActivity activity) throws Exception {
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The scan counts as done once the content layout is shown.
                return activity.layout_content.getVisibility() == View.VISIBLE;
            }
        });
    }

    private View row(PowerSavingActivity activity, int position) {
        // A null convertView makes the adapter build a new row, so reading it leaves the list's
        // own rows alone.
        return activity.mlistview.getAdapter().getView(position, null, activity.mlistview);
    }

    private String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /** A settings-like screen: the app-details part with "Force stop", the dialog part with "OK". */
    private View[] settingsScreen() {
        // A plain activity hosts the settings views so that they are attached to a window.
        Activity settings = Robolectric.buildActivity(Activity.class).setup().get();
        LinearLayout root = new LinearLayout(settings);
        // Part 0 holds Force stop and part 1 holds OK; each click appends its button's text to
        // clicks.
        View[] parts = {new LinearLayout(settings), new LinearLayout(settings)};
        String[] labels = {"Force stop", "OK"};
        for (int i = 0; i < 2; i++) {
            final Button button = new Button(settings);
            button.setText(labels[i]);
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    clicks.add(button.getText().toString());
                }
            });
            ((LinearLayout) parts[i]).addView(button);
            // Marks each part as important for accessibility so it appears in node lookups.
            parts[i].setImportantForAccessibility(View.IMPORTANT_FOR_ACCESSIBILITY_YES);
            root.addView(parts[i]);
        }
        settings.setContentView(root);
        // the framework's node lookup skips windows the host leaves marked hidden
        root.getViewRootImpl().dispatchAppVisibility(true);
        // Runs layout and the visibility change before any node is queried.
        shadowOf(Looper.getMainLooper()).idle();
        return parts;
    }

    private void sendWindow(SuperAccAccessibilityService service, String className, View part) {
        AccessibilityEvent event = AccessibilityEvent.obtain(AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED);
        // The event looks like one from the settings app with the given window class, and its
        // source is the node of the given part.
        event.setPackageName("com.android.settings");
        event.setClassName(className);
        AccessibilityNodeInfo node = part.createAccessibilityNodeInfo();
        // Lets node queries from this process reach the real view tree of the part.
        node.setQueryFromAppProcessEnabled(part, true);
        ((ShadowAccessibilityRecord) Shadow.extract(event)).setSourceNode(node);
        // The event is delivered directly, without the framework's event dispatch.
        service.onAccessibilityEvent(event);
    }

    private boolean overlayShown() {
        for (View view : ((ShadowWindowManagerImpl) Shadow.extract(app.getSystemService(Context.WINDOW_SERVICE))).getViews()) {
            // The run's progress overlay counts as shown while a SuperAccProgressFloatLayout sits
            // among the window manager's views.
            if (view instanceof SuperAccProgressFloatLayout) {
                return true;
            }
        }
        return false;
    }

    public static Callable<Boolean> runEnded() {
        return new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // BatteryService's static killRunning flag is false once a run has finished.
                return !(Boolean) ReflectionHelpers.getStaticField(BatteryService.class, "killRunning");
            }
        };
    }

    @Test
    public void listsRunningAppsByShareAndKeepsUncheckedOnesOff() throws Exception {
        // leaving and coming back while the scan runs starts no second scan, which would list apps twice
        ActivityController<PowerSavingActivity> controller = Robolectric.buildActivity(PowerSavingActivity.class)
                .create().start().resume().pause().resume().visible();
        PowerSavingActivity activity = controller.get();
        awaitScan(activity);
        // Extra real time and an idle give a second scan room to add rows before the count is
        // checked.
        Thread.sleep(100);
        shadowOf(Looper.getMainLooper()).idle();

        // running user apps first, highest share first; the system app is not listed
        assertEquals(3, activity.mlistview.getAdapter().getCount());
        View first = row(activity, 0);
        assertEquals("Video", text(first, R.id.app_name));
        assertEquals("CPU use: 60.00%", text(first, R.id.app_battery));
        View second = row(activity, 1);
        assertEquals("Maps", text(second, R.id.app_name));
        assertEquals("CPU use: 30.00%", text(second, R.id.app_battery));
        View stopped = row(activity, 2);
        assertEquals("Notes", text(stopped, R.id.app_name));
        // A stopped app shows no CPU line.
        assertEquals(View.GONE, stopped.findViewById(R.id.app_battery).getVisibility());
        // Both the header count and the button count cover only checked running apps, here Video
        // and Maps.
        assertEquals("2", activity.top_text_num.getText().toString());
        assertEquals("Save power (2)", activity.mBtnKillAll.getText().toString());

        // unchecking Video stores it on the ignore list and takes it off the button's count
        first.findViewById(R.id.appdetailitem).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The unchecked package is stored in ConfigManager's battery-app list.
        assertEquals(VIDEO, ConfigManager.getBatteryApps(app).get(0).mStrPackAgeName);
        // Only Maps is left checked, so the button count drops to 1.
        assertEquals("Save power (1)", activity.mBtnKillAll.getText().toString());

        // a rescan keeps it unchecked: it now sorts below the checked running app
        controller.pause().resume();
        awaitScan(activity);
        // Maps, which is checked, now comes before the unchecked Video, even though Video has the
        // larger share.
        assertEquals("Maps", text(row(activity, 0), R.id.app_name));
        View video = row(activity, 1);
        assertEquals("Video", text(video, R.id.app_name));
        assertFalse(((CheckBox) video.findViewById(R.id.app_choose)).isChecked());
        assertEquals("Save power (1)", activity.mBtnKillAll.getText().toString());
    }

    @Test
    public void killRunForceStopsCheckedAppsThroughTheAccessibilityService() throws Exception {
        ComponentName details = new ComponentName("com.android.settings", DETAILS);
        // Registers the details activity with a filter for the app-details action, default
        // category and package scheme, so the intent the run builds resolves to it.
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(details);
        IntentFilter filter = new IntentFilter(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme("package");
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(details, filter);
        ActivityController<PowerSavingActivity> controller = openAndScan();
        PowerSavingActivity activity = controller.get();

        // service off: the kill button shows the guide, whose button opens the accessibility settings
        activity.mBtnKillAll.performClick();
        // The guide is a ConfirmDialog, and it is the latest dialog after the tap.
        ConfirmDialog guide = (ConfirmDialog) ShadowDialog.getLatestDialog();
        assertTrue(guide.isShowing());
        guide.findViewById(R.id.confirm_ok).performClick();
        // The guide's OK goes through the bridge with action STARTACTIVITY2, carrying the
        // accessibility-settings intent as its extra.
        Intent bridge = nextStarted("android.intent.action.STARTACTIVITY2");
        assertEquals(AppSettingLaunchBridge.class.getName(), bridge.getComponent().getClassName());
        assertEquals(Settings.ACTION_ACCESSIBILITY_SETTINGS,
                ((Intent) bridge.getParcelableExtra("android.intent.action.STARTACTIVITY_EXTRA")).getAction());

        // the user turns the service on and comes back: the run starts
        turnAccessibilityOn();
        // Waits for the start with action reset, dropping any other starts queued before it.
        nextStarted("reset");
        controller.pause().resume();
        // With the service now enabled, resuming starts BatteryService instead of showing the
        // guide.
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(BatteryService.class.getName(), started.getComponent().getClassName());
        // while the run is on, Back stays on the screen
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        // A true return means Back was consumed while the run is on.
        assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, back));
        assertFalse(activity.isFinishing());
        // Robolectric only records the service start, so the service is created here and given its
        // start command directly.
        Robolectric.buildService(BatteryService.class, started).create().startCommand(0, 1);

        // The accessibility service is created directly; events reach it only through sendWindow.
        SuperAccAccessibilityService access = Robolectric.buildService(SuperAccAccessibilityService.class).create().get();
        View[] settings = settingsScreen();
        List<String> opened = new ArrayList<String>();
        // Two rounds, one for each checked running app, Video and Maps.
        for (int i = 0; i < 2; i++) {
            // each checked running app's details screen opens through the bridge
            Intent open = nextStarted("android.intent.action.STARTACTIVITY");
            assertTrue(overlayShown());
            // Creating the bridge with its intent starts the wrapped details intent, which the
            // next line reads.
            Robolectric.buildActivity(AppSettingLaunchBridge.class, open).create();
            Intent screen = shadowOf(app).getNextStartedActivity();
            assertEquals(details, screen.getComponent());
            // The data is package:NAME, so the scheme-specific part is the package name.
            opened.add(screen.getData().getSchemeSpecificPart());
            // The details window is answered with a Force stop click, then the confirmation window
            // with OK, before the next app's screen is awaited.
            sendWindow(access, DETAILS, settings[0]);
            sendWindow(access, "android.app.AlertDialog", settings[1]);
        }
        await(runEnded());
        // Sorted because only the set of opened apps is checked, not their order.
        Collections.sort(opened);
        assertEquals(Arrays.asList(MAPS, VIDEO), opened);
        // Each app got Force stop followed by OK.
        assertEquals(Arrays.asList("Force stop", "OK", "Force stop", "OK"), clicks);
        // A finished run records its time, here within the last minute.
        assertTrue(System.currentTimeMillis() - ConfigManager.getBatterySaveTime(app) < 60000);
        // The run's end is followed by a start with action reset.
        nextStarted("reset");
        // the overlay closes itself from its own thread, once its closing delay has passed
        await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !overlayShown();
            }
        });

        // outside a run the user's own visits to the settings app are left alone
        sendWindow(access, DETAILS, settings[0]);
        // Still four clicks, so nothing was pressed.
        assertEquals(4, clicks.size());

        // back on the screen the stopped apps are gone from the running list
        controller.pause().resume();
        awaitScan(activity);
        // The rescan finds no running user apps and reports the last stop as just now.
        assertEquals("No apps are draining your battery\nApps last stopped: just now",
                activity.top_text_info.getText().toString());

        // the run has ended: Back leaves the screen again
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        // With the run over, Back finishes the activity.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void lockScreenRunSkipsTheGivenAppAndEndsUnrecordedWhenNoResultComes() throws Exception {
        turnAccessibilityOn();
        // Lowers AccessHelper's killTimeout to 300 so the unanswered details screen is given up on
        // quickly; the finally block puts back 10000 because the field is static.
        ReflectionHelpers.setStaticField(AccessHelper.class, "killTimeout", 300L);
        try {
            BatteryService service = Robolectric.buildService(BatteryService.class).create().get();
            // Starts a run through the service's AIDL interface, passing Video as the app to skip.
            IBatteryService.Stub.asInterface(service.onBind(new Intent())).setStartKillApps(VIDEO);
            Intent open = nextStarted("android.intent.action.STARTACTIVITY");
            // With Video skipped, the first details screen opened is for Maps.
            assertEquals("package:" + MAPS,
                    ((Intent) open.getParcelableExtra("android.intent.action.STARTACTIVITY_EXTRA")).getDataString());
            // No accessibility event is sent, so the run ends only through its timeout.
            await(runEnded());
            // A save time of -1 shows that no completed stop was recorded.
            assertEquals(-1L, ConfigManager.getBatterySaveTime(app));
            // The timeout also leaves AccessHelper's processing paused.
            assertTrue(AccessHelper.isProcessingPaused());
        } finally {
            ReflectionHelpers.setStaticField(AccessHelper.class, "killTimeout", 10000L);
        }
    }
}
