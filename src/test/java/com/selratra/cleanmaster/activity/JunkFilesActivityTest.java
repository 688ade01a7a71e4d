/*
 * Runs JunkFilesActivity through a cache scan, a clean and a stopped scan. setUp installs two
 * packages whose caches add up to 8 MB and stores 50 MB as the gallery row's earlier size. It also
 * binds the activity to a JunkCleanService created in the test, while the FreeingPackageManager
 * shadow answers the system cache-freeing call at once and counts it. The scan and clean run on
 * worker threads, so each step waits through waitUntil, which idles the main looper in 100 ms
 * steps. waitFor, built on it, waits for the fragment tagged scan, list or complete to be resumed.
 */
package com.selratra.cleanmaster.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ApplicationPackageManager;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.pm.ApplicationInfo;
import android.content.pm.IPackageDataObserver;
import android.content.pm.PackageInfo;
import android.content.pm.PackageStats;
import android.os.Looper;
import android.os.RemoteException;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.selratra.cleanmaster.R;
import com.selratra.cleanmaster.model.TreeNode;
import com.selratra.cleanmaster.service.JunkCleanService;
import com.selratra.cleanmaster.util.ConfigManager;
import com.selratra.cleanmaster.util.DatabaseManager;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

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
import org.robolectric.shadows.ShadowApplicationPackageManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = JunkFilesActivityTest.FreeingPackageManager.class)
public class JunkFilesActivityTest {
    /**
     * A long, so that products such as 50 * MB are computed in long.
     */
    private static final long MB = 1024 * 1024;

    /** The package manager's cache-freeing call, which Robolectric leaves unanswered, reports done. */
    @Implements(value = ApplicationPackageManager.class, isInAndroidSdk = false)
    public static class FreeingPackageManager extends ShadowApplicationPackageManager {
        /**
         * Static so that tests can read it; reset to 0 in setUp.
         */
        static int freeCalls;

        @Implementation
        protected void freeStorageAndNotify(long size, IPackageDataObserver observer) {
            freeCalls++;
            try {
                // Reports success at once with no package name, so the clean goes on instead of
                // waiting.
                observer.onRemoveCompleted(null, true);
            } catch (RemoteException e) {
                // Wrapped because the overridden method declares no checked exception.
                throw new IllegalStateException(e);
            }
        }
    }

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        // Clears the database singleton so each test starts from fresh stored state.
        ReflectionHelpers.setStaticField(DatabaseManager.class, "instance", null);
        FreeingPackageManager.freeCalls = 0;
        install("com.example.maps", 3 * MB);
        install("com.example.chat", 5 * MB);
        // A gallery size kept from an earlier scan, so that row's size is known.
        ConfigManager.setCleanTime(app, R.string.cache_junk_gallery, 50 * MB);
        JunkCleanService service = Robolectric.buildService(JunkCleanService.class).create().get();
        // The activity's bindService then receives this service's binder directly, without a real
        // service start.
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, JunkCleanService.class), service.onBind(null));
    }

    /** Installs a package whose stats give the cache size; ShortCutActivityTest uses it too. */
    static void install(String name, long cacheSize) {
        PackageInfo info = new PackageInfo();
        info.packageName = name;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = name;
        info.applicationInfo.flags = ApplicationInfo.FLAG_INSTALLED;
        PackageStats stats = new PackageStats(name);
        stats.cacheSize = cacheSize;
        // The stats given here are what the shadow reports for this package's size, and cacheSize
        // is the part the scan counts.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addPackage(info, stats);
    }

    @Test
    public void scanListsJunkAndCleaningStoresTimeForPartialRescan() throws Exception {
        ActivityController<JunkFilesActivity> controller = Robolectric.buildActivity(JunkFilesActivity.class).setup();
        JunkFilesActivity activity = controller.get();
        View list = waitFor(activity, "list").getView();
        RecyclerView rv = (RecyclerView) list.findViewById(R.id.rv);
        rv.findViewHolderForAdapterPosition(0).itemView.performClick(); // expands "cache junk"
        idle();
        // The two installed caches, 3 MB + 5 MB, give 8.0MB.
        assertEquals("8.0MB", text(row(rv, R.string.cache_junk_system_cache), R.id.item_size));

        Button clean = (Button) list.findViewById(R.id.btnClean);
        assertEquals(View.VISIBLE, clean.getVisibility());
        String before = clean.getText().toString();
        long sizeBefore = activity.junkSize;
        row(rv, R.string.cache_junk_gallery).performClick(); // deselects the 50 MB gallery row
        // Deselecting subtracts exactly the row's 50 MB.
        assertEquals(sizeBefore - 50 * MB, activity.junkSize);
        assertNotEquals(before, clean.getText().toString());

        // Cuts off the length of clean_button filled with an empty argument, leaving the size text
        // that the completion message must repeat.
        String size = clean.getText().toString().substring(app.getString(R.string.clean_button, "").length());
        clean.performClick();
        View complete = waitFor(activity, "complete").getView();
        assertEquals(app.getString(R.string.cleanup_complete_tip, size), text(complete, R.id.tvMsg));
        // The clean makes one call to the system's cache-freeing method.
        assertEquals(1, FreeingPackageManager.freeCalls);
        // The stored clean time is what narrows the next scan.
        assertTrue(ConfigManager.getAppCacheCleanTime(app) > 0);
        complete.findViewById(R.id.btnComplete).performClick();
        assertTrue(activity.isFinishing());
        // The first screen is fully taken down before a second one opens.
        controller.pause().stop().destroy();

        // Right after a clean only what was left behind is reported: the gallery, not the caches.
        JunkFilesActivity again = Robolectric.buildActivity(JunkFilesActivity.class).setup().get();
        waitFor(again, "list");
        // Only the cache category is left, holding only the gallery row at its kept 50 MB.
        assertEquals(1, again.junkItems.size());
        TreeNode cacheJunk = again.junkItems.get(0);
        assertEquals(1, cacheJunk.getChildren().size());
        assertEquals(app.getString(R.string.cache_junk_gallery), cacheJunk.getChildren().get(0).getName());
        assertEquals(50 * MB, again.junkSize);
    }

    @Test
    public void stopConfirmedEndsScanAfterCurrentItem() throws Exception {
        // The scan's worker is held until the screen is up, so the test sees the gallery item start.
        final List<Runnable> held = new ArrayList<>();
        // Posted tasks are collected instead of run, so the scan starts only when the test runs
        // it.
        ShadowPausedAsyncTask.overrideExecutor(held::add);
        final JunkFilesActivity activity = Robolectric.buildActivity(JunkFilesActivity.class).setup().get();
        // Runs the first held task on its own thread, as a worker would.
        new Thread(held.get(0)).start();
        final String gallery = app.getString(R.string.cache_junk_gallery);
        // cleanService is set once binding completes; the wait then goes on until the scan reaches
        // the gallery item.
        waitUntil(() -> activity.cleanService != null && gallery.equals(activity.cleanService.getCurrentPackage()));

        Button stop = (Button) activity.getSupportFragmentManager().findFragmentByTag("scan").getView().findViewById(R.id.btnStop);
        stop.performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(app.getString(R.string.scan_stop_tip), text(dialog.getWindow().getDecorView(), R.id.confirm_message));
        // OK closes the dialog and disables Stop, and the scan then ends after the item it is on.
        dialog.findViewById(R.id.confirm_ok).performClick();
        assertFalse(dialog.isShowing());
        assertFalse(stop.isEnabled());

        waitFor(activity, "list");
        // Only the cache category was scanned; the residual, ad and memory ones never ran.
        assertEquals(1, activity.junkItems.size());
        assertEquals(app.getString(R.string.cache_junk), activity.junkItems.get(0).getName());
    }

    private static View row(RecyclerView rv, int nameRes) {
        String name = rv.getContext().getString(nameRes);
        for (int i = 0; i < rv.getChildCount(); i++) {
            TextView label = (TextView) rv.getChildAt(i).findViewById(R.id.app_name);
            // Only laid-out children are searched, so the wanted row must be on screen;
            // contentEquals compares the text whatever CharSequence type holds it.
            if (label != null && name.contentEquals(label.getText())) {
                return rv.getChildAt(i);
            }
        }
        throw new AssertionError("no row " + name);
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    private static Fragment waitFor(final JunkFilesActivity activity, final String tag) throws InterruptedException {
        waitUntil(() -> {
            Fragment f = activity.getSupportFragmentManager().findFragmentByTag(tag);
            // The fragment must be resumed, not only added, so that its views exist when read.
            return f != null && f.isResumed();
        });
        // One more 100 ms idle runs anything posted while the fragment resumed.
        idle();
        return activity.getSupportFragmentManager().findFragmentByTag(tag);
    }

    /** The scan and clean sleep on worker threads: run the main looper in steps until done, at most 40 s. */
    private static void waitUntil(BooleanSupplier done) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 40_000;
        while (!done.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < deadline);
            // Idles before each sleep, so posted results run before the next check.
            idle();
            Thread.sleep(20);
        }
    }
}
