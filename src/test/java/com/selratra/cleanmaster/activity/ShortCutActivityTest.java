/*
 * Tests of the clean that the launcher shortcut opens, run under JunkFilesActivityTest's package
 * manager shadow, whose static freeCalls counts cache frees. setUp binds a CoreService built here,
 * so the activity's bindService reaches a real service. tapShortcut creates the shortcut as the
 * settings screen does, opens ShortCutActivity with that intent and pumps the main looper until
 * the activity finishes. Each test then reads the latest toast.
 */
package com.selratra.cleanmaster.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;

import com.selratra.cleanmaster.R;
import com.selratra.cleanmaster.helper.ShortcutHelper;
import com.selratra.cleanmaster.service.CoreService;
import com.selratra.cleanmaster.util.DatabaseManager;

import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = JunkFilesActivityTest.FreeingPackageManager.class)
public class ShortCutActivityTest {
    /**
     * One megabyte in bytes, 1024 × 1024 = 1,048,576, so 3 * MB and 5 * MB add up to the "8.0 MB"
     * the toast shows.
     */
    private static final long MB = 1024 * 1024;

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        ReflectionHelpers.setStaticField(DatabaseManager.class, "instance", null);
        // The counter is static and outlives a test, so it is zeroed before each one.
        JunkFilesActivityTest.FreeingPackageManager.freeCalls = 0;
        CoreService service = Robolectric.buildService(CoreService.class).create().get();
        // From here on, bindService for CoreService's component is answered with the binder of the
        // service built just above.
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, CoreService.class), service.onBind(null));
    }

    /** Taps the shortcut the settings screen puts on the launcher and waits, at most 20 s, for the screen to close. */
    private void tapShortcut() throws InterruptedException {
        ShortcutHelper.createShortcut(app);
        // The first broadcast is taken, so this relies on createShortcut sending the first
        // broadcast of the test.
        Intent shortcut = shadowOf(app).getBroadcastIntents().get(0).getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT);
        assertEquals(ShortCutActivity.class.getName(),
                app.getPackageManager().resolveActivity(shortcut, 0).activityInfo.name);
        ShortCutActivity activity = Robolectric.buildActivity(ShortCutActivity.class, shortcut).setup().get();
        // the cache sizes arrive on the main looper while the clean waits for them on its worker
        long deadline = System.currentTimeMillis() + 20_000;
        // Each pass moves the main looper's clock 100 ms and sleeps 10 ms of real time so the
        // worker can go on; the deadline turns a hang into a failure.
        while (!activity.isFinishing()) {
            assertTrue("timed out", System.currentTimeMillis() < deadline);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(10);
        }
        // Exactly one free per tap, even when no cache was found.
        assertEquals(1, JunkFilesActivityTest.FreeingPackageManager.freeCalls);
    }

    @Test
    public void shortcutFreesCacheAndToastsItsSize() throws Exception {
        JunkFilesActivityTest.install("com.example.maps", 3 * MB);
        JunkFilesActivityTest.install("com.example.chat", 5 * MB);
        tapShortcut();
        // 3,145,728 + 5,242,880 = 8,388,608 bytes, shown as "8.0 MB" inside short_cut_clear.
        assertEquals(app.getString(R.string.short_cut_clear, "8.0 MB"), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void noCacheToastsNothingFound() throws Exception {
        tapShortcut();
        // With no app installed there is no cache, and the nothing-found text is shown.
        assertEquals(app.getString(R.string.short_cut_clear_null), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void closedBeforeTheShowAnimationEndsLeavesTheUnboundServiceAlone() {
        // as on a device, unbinding a connection that was never bound throws
        shadowOf(app).setUnbindServiceShouldThrowIllegalArgument(true);
        // create() without resume, then destroy: the screen closes before binding, so destroy must
        // not unbind, or the throw set above fails the test; nothing is freed.
        Robolectric.buildActivity(ShortCutActivity.class).create().destroy();
        assertEquals(0, JunkFilesActivityTest.FreeingPackageManager.freeCalls);
    }
}
