/*
 * Checks the memory-boost screen against a made-up process table. ShadowMemoryActivityManager
 * reports per-process memory from pssKb and records killBackgroundProcesses calls in stopped. run
 * registers an installed package together with its process and memory, and start hands the process
 * list to ActivityManager before building the activity. setUp binds a locally created CoreService
 * so the screen's bindService reaches it, and makes AsyncTask work run inline while its callbacks
 * still wait for the main looper. The tests cover listing, per-package sums, selection, the boost
 * with its result screen, and the empty state.
 */
package com.selratra.cleanmaster.activity;

import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.drawable.ColorDrawable;
import android.os.Debug;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.selratra.cleanmaster.R;
import com.selratra.cleanmaster.model.ListEntry;
import com.selratra.cleanmaster.service.CoreService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivityManager;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = MemClearActivityTest.ShadowMemoryActivityManager.class)
public class MemClearActivityTest {

    /**
     * Equals 1,048,576 bytes; sizes are given in bytes and turned into KB for pssKb.
     */
    private static final long MB = 1024 * 1024;

    /** The host's part Robolectric leaves out: memory per process, and which packages were stopped. */
    @Implements(ActivityManager.class)
    public static class ShadowMemoryActivityManager extends ShadowActivityManager {
        /**
         * Maps each pid to its PSS in KB; these collections are static and outlive a single test,
         * so setUp clears both.
         */
        static final Map<Integer, Integer> pssKb = new HashMap<>();
        static final List<String> stopped = new ArrayList<>();

        @Implementation
        protected Debug.MemoryInfo[] getProcessMemoryInfo(int[] pids) {
            Debug.MemoryInfo[] result = new Debug.MemoryInfo[pids.length];
            for (int i = 0; i < pids.length; i++) {
                result[i] = new Debug.MemoryInfo();
                // Only otherPss is set and the other fields stay zero; every pid asked for must be
                // in pssKb, since a missing entry unboxes null and throws.
                result[i].otherPss = pssKb.get(pids[i]);
            }
            return result;
        }

        @Implementation
        protected void killBackgroundProcesses(String packageName) {
            // Records the package instead of stopping anything, so tests can check which packages
            // a boost targeted and how often.
            stopped.add(packageName);
        }
    }

    private Application app;
    private final List<ActivityManager.RunningAppProcessInfo> processes = new ArrayList<>();

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        ShadowMemoryActivityManager.pssKb.clear();
        ShadowMemoryActivityManager.stopped.clear();
        // the scan runs at once; its callbacks still go through the main looper
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // The service is created here and its binder registered for its component, so the
        // activity's bind gets this instance's binder without a real connection.
        CoreService service = Robolectric.buildService(CoreService.class).create().get();
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, CoreService.class), service.onBind(null));
    }

    /** Installs a package, a system app or not (the auto-start test uses it too). */
    static ApplicationInfo install(String packageName, boolean system) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        // FLAG_SYSTEM marks a system app; 0 leaves it a user app.
        info.applicationInfo.flags = system ? ApplicationInfo.FLAG_SYSTEM : 0;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
        return info.applicationInfo;
    }

    private void run(String packageName, boolean system, int pid, long bytes) {
        install(packageName, system);
        // The process is named after its package, with that package as its sole entry; PSS is
        // stored in KB, so 200 MB becomes 204800.
        processes.add(new ActivityManager.RunningAppProcessInfo(packageName, pid, new String[]{packageName}));
        ShadowMemoryActivityManager.pssKb.put(pid, (int) (bytes / 1024));
    }

    private MemClearActivity start() {
        ActivityManager am = (ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE);
        // The process list must be set before the activity is built, since the scan reads it
        // during setup.
        shadowOf(am).setProcesses(processes);
        MemClearActivity activity = Robolectric.buildActivity(MemClearActivity.class).setup().get();
        // Delivers the scan callbacks that were posted to the main looper.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private static int background(MemClearActivity activity) {
        // The sticky layout's background must be a ColorDrawable for its colour to be read.
        return ((ColorDrawable) activity.stickyLayout.getBackground()).getColor();
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    @Test
    public void listsRunningAppsAndStopsTheSelectedOnes() {
        run("com.example.big", false, 101, 200 * MB);
        run("com.example.mid", false, 102, 40 * MB);
        run("com.example.small", false, 103, 2 * MB);
        // This is a system app, and its 50 MB is not counted in the boost total below.
        run("com.android.phone", true, 104, 50 * MB);
        // a second process of the same package adds to its memory
        processes.add(new ActivityManager.RunningAppProcessInfo("com.example.big:remote", 105, new String[]{"com.example.big"}));
        ShadowMemoryActivityManager.pssKb.put(105, (int) (100 * MB / 1024));
        MemClearActivity activity = start();

        // the scan's colour is blue up to halfway, then blends towards its end colour
        activity.onScanProgress(activity, 1, 2);
        assertEquals(app.getResources().getColor(R.color.candy_blue), background(activity));
        activity.onScanProgress(activity, 2, 2);
        int end = background(activity);
        activity.onScanProgress(activity, 3, 4);
        assertNotEquals(end, background(activity));
        assertNotEquals(app.getResources().getColor(R.color.candy_blue), background(activity));

        ExpandableListView list = activity.findViewById(R.id.expandablelist);
        ExpandableListAdapter adapter = list.getExpandableListAdapter();
        assertEquals(View.VISIBLE, list.getVisibility());
        // Group 1 holds the three user apps; com.example.big appears once, with its two processes
        // summed to 200 + 100 = 300 MB.
        assertEquals(3, adapter.getChildrenCount(1));
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < 3; i++) {
            View row = adapter.getChildView(1, i, false, null, list);
            rows.add(text(row, R.id.name) + " " + text(row, R.id.memory));
        }
        assertEquals(new HashSet<>(Arrays.asList("com.example.big 300 MB", "com.example.mid 40.0 MB",
                "com.example.small 2.0 MB")), new HashSet<>(rows));
        Button clean = activity.findViewById(R.id.clear_button);
        // The button offers the selected total, 300 + 40 + 2 = 342 MB.
        assertEquals("Boost 342 MB", clean.getText().toString());
        ListEntry running = (ListEntry) adapter.getGroup(1);
        assertEquals(3, running.count);
        assertEquals(3, running.selectedCount);
        // a header row recycled from the first group still selects none, then all, of the apps
        View header = adapter.getGroupView(1, true, adapter.getGroupView(0, true, null, list), list);
        // Each tap on the header's choice control toggles the whole group.
        header.findViewById(R.id.choice_radio).performClick();
        assertEquals(0, running.selectedCount);
        header.findViewById(R.id.choice_radio).performClick();
        assertEquals(3, running.selectedCount);

        for (int i = 0; i < 3; i++) {
            View row = adapter.getChildView(1, i, false, null, list);
            // Rows are matched by name because their order is not asserted; tapping the small
            // app's row deselects it.
            if (text(row, R.id.name).equals("com.example.small")) {
                row.performClick();
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
        // 342 - 2 = 340 MB, with two apps still selected.
        assertEquals("Boost 340 MB", clean.getText().toString());
        assertEquals(2, running.selectedCount);

        clean.performClick();
        // Advances the paused clock by 5 s so the delayed steps of the boost run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        assertEquals(new HashSet<>(Arrays.asList("com.example.big", "com.example.mid")),
                new HashSet<>(ShadowMemoryActivityManager.stopped));
        // Set equality plus a size of 2 shows that each selected package was stopped exactly once
        // and the deselected one not at all.
        assertEquals(2, ShadowMemoryActivityManager.stopped.size());
        TextView result = activity.findViewById(R.id.clear_result);
        assertEquals(View.VISIBLE, result.getVisibility());
        assertEquals("340 MB freed", result.getText().toString());
        // the result screen shows its own OK button, no boost button, and OK closes the screen
        assertEquals(View.GONE, clean.getVisibility());
        Button ok = activity.findViewById(R.id.complete_clean);
        assertEquals(View.VISIBLE, ok.getVisibility());
        ok.performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void showsTheHealthyStateWithNothingRunning() {
        MemClearActivity activity = start();

        // With no processes registered the scan finds nothing: the healthy view shows, the boost
        // button is gone and the scanning layout is hidden.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.health_clean).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.clear_button).getVisibility());
        assertEquals(View.INVISIBLE, activity.findViewById(R.id.layout_scaning).getVisibility());
    }
}
