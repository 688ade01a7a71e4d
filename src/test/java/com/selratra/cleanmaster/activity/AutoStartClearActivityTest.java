/*
 * Checks that AutoStartClearActivity lists apps with a BOOT_COMPLETED receiver, grouped into user
 * and system apps, and that turning them off without root changes nothing. The app helper installs
 * a package, records it as a running process and registers its receivers with the shadow package
 * manager. The collected processes are then handed to the activity manager before the activity
 * starts. The shared ShadowMemoryActivityManager from MemClearActivityTest records which packages
 * get stopped, which reveals the boost that runs before the turn-off.
 */
package com.selratra.cleanmaster.activity;

import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.widget.Button;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;

import com.selratra.cleanmaster.R;
import com.selratra.cleanmaster.model.ListEntry;
import com.selratra.cleanmaster.model.StartupItem;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = MemClearActivityTest.ShadowMemoryActivityManager.class)
public class AutoStartClearActivityTest {

    private Application app;
    /**
     * Running processes built up by app and handed to the activity manager in one setProcesses
     * call.
     */
    private final List<ActivityManager.RunningAppProcessInfo> processes = new ArrayList<>();

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // The stopped list is static, so it is emptied before each test.
        MemClearActivityTest.ShadowMemoryActivityManager.stopped.clear();
    }

    /** An installed, running app with one BOOT_COMPLETED receiver per class. */
    private void app(String packageName, String label, boolean system, String... receivers) {
        ApplicationInfo info = MemClearActivityTest.install(packageName, system);
        // Process ids count up from 100 (100, 101, 102, ...) so each app's process is distinct; 99
        // is left for this app's own.
        processes.add(new ActivityManager.RunningAppProcessInfo(packageName, processes.size() + 100, new String[]{packageName}));
        for (String receiver : receivers) {
            ResolveInfo resolve = new ResolveInfo();
            resolve.nonLocalizedLabel = label;
            resolve.activityInfo = new ActivityInfo();
            resolve.activityInfo.packageName = packageName;
            resolve.activityInfo.name = receiver;
            resolve.activityInfo.applicationInfo = info;
            // Every receiver is added under the same boot intent, so one query returns all of
            // them, each with its app's label.
            shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_BOOT_COMPLETED), resolve);
        }
    }

    /** Idles the main looper until the activity's worker threads have reported, 10 s at most. */
    private static void await(Callable<Boolean> done) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (!done.call()) {
            // The deadline is checked before each sleep, so a hang fails the test instead of
            // blocking it.
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(10);
            // Runs whatever the worker threads posted to the main thread.
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    @Test
    public void listsBootReceiversAndNeedsRootToTurnThemOff() throws Exception {
        app("com.example.alpha", "Alpha", false, "com.example.alpha.BootA", "com.example.alpha.BootB");
        app("com.example.beta", "Beta", false, "com.example.beta.Boot");
        app("com.example.gamma", "Gamma", false, "com.example.gamma.Boot");
        app("com.android.settings", "Settings", true, "com.android.settings.Boot");
        // This app runs too, so the stop list can show that it is spared.
        processes.add(new ActivityManager.RunningAppProcessInfo(app.getPackageName(), 99, new String[]{app.getPackageName()}));
        // Beta's receiver is disabled up front, so it is listed with false.
        app.getPackageManager().setComponentEnabledSetting(new ComponentName("com.example.beta", "com.example.beta.Boot"),
                PackageManager.COMPONENT_ENABLED_STATE_DISABLED, 0);
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(processes);

        final AutoStartClearActivity activity = Robolectric.buildActivity(AutoStartClearActivity.class).setup().get();
        await(new Callable<Boolean>() {
            public Boolean call() {
                // The sticky layout is shown once loading has finished.
                return activity.stickyLayout.isShown();
            }
        });

        ExpandableListAdapter adapter = ((ExpandableListView) activity.findViewById(R.id.expandablelist)).getExpandableListAdapter();
        // The user group counts three entries, not four receivers, because Alpha's two receivers
        // form one entry joined by ;. The system group holds Settings alone.
        assertEquals(3, ((ListEntry) adapter.getGroup(0)).count);
        assertEquals(1, ((ListEntry) adapter.getGroup(1)).count);
        // this app's own boot receiver, from the manifest, is left out
        List<String> items = new ArrayList<>();
        for (StartupItem item : activity.userApps) {
            items.add(item.getLabel() + " " + item.getComponentName() + " " + item.isEnabled());
        }
        assertEquals(Arrays.asList(
                "Alpha com.example.alpha/com.example.alpha.BootA;com.example.alpha/com.example.alpha.BootB true",
                "Beta com.example.beta/com.example.beta.Boot false",
                "Gamma com.example.gamma/com.example.gamma.Boot true"), items);
        final Button button = activity.findViewById(R.id.clear_button);
        // The 2 counts the user entries still enabled: Alpha and Gamma, but not Beta.
        assertEquals("Turn off 2", button.getText().toString());

        button.performClick();
        await(new Callable<Boolean>() {
            public Boolean call() {
                return ShadowToast.getTextOfLatestToast() != null;
            }
        });

        // Without root the activity only shows a toast; the count, the button and every entry's
        // state stay as they were.
        assertEquals(app.getString(R.string.auto_need_root), ShadowToast.getTextOfLatestToast());
        assertEquals("Turn off 2", button.getText().toString());
        assertTrue(button.isEnabled());
        assertEquals(Arrays.asList(true, false, true), Arrays.asList(activity.userApps.get(0).isEnabled(),
                activity.userApps.get(1).isEnabled(), activity.userApps.get(2).isEnabled()));
        assertTrue(activity.systemApps.get(0).isEnabled());
        // the boost before it stopped the running user apps, not the system app or this one
        assertEquals(Arrays.asList("com.example.alpha", "com.example.beta", "com.example.gamma"),
                MemClearActivityTest.ShadowMemoryActivityManager.stopped);
    }
}
