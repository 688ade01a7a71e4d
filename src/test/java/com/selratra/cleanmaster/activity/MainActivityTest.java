/*
 * Drives the home screen under Robolectric. The splash hands off to it, and its storage and RAM
 * arcs animate up to the used percentages and then stop. Each tile and popup-menu entry starts its
 * own screen, and a GooglePlay channel drops the update entry from the menu. setUp clears the
 * DatabaseManager singleton before every test. The helpers only poll and read: idleUntil waits
 * without failing, so each caller asserts afterwards.
 */
package com.selratra.cleanmaster.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.widget.ListView;

import com.selratra.cleanmaster.R;
import com.selratra.cleanmaster.ui.popup.ActionMenuItem;
import com.selratra.cleanmaster.ui.popup.ActionPopupMenu;
import com.selratra.cleanmaster.util.DatabaseManager;
import com.selratra.cleanmaster.util.DeviceInfoHelper;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() {
        // Clears the static instance field so this test builds its own DatabaseManager instead of
        // reusing one left by an earlier test.
        ReflectionHelpers.setStaticField(DatabaseManager.class, "instance", null);
    }

    private MainActivity startFromSplash() {
        // The package's launch intent must resolve to SplashActivity; setup then takes it through
        // create, start and resume.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class, launch).setup().get();
        // Runs what the splash posted to the main looper, so its start of the next screen is
        // recorded before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        Intent started = shadowOf(splash).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), started.getComponent().getClassName());
        // Builds the home screen from the splash's own intent, so it sees whatever extras the
        // splash put there.
        return Robolectric.buildActivity(MainActivity.class, started).setup().get();
    }

    /** Runs the main looper until the condition holds, for a few seconds at most. */
    static void idleUntil(java.util.function.BooleanSupplier condition) throws InterruptedException {
        // The deadline is 10 s of wall time; the loop gives no failure of its own when it runs
        // out, so the caller's assertion reports it.
        long deadline = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < deadline) {
            // The real sleep lets timer threads tick; the idle then runs what they posted to the
            // main looper.
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private String nextStarted(Activity activity) {
        // Each call takes the next recorded start off the queue, so consecutive calls see
        // consecutive starts; a start must be queued when this is called.
        return shadowOf(activity).getNextStartedActivity().getComponent().getClassName();
    }

    private List<String> menuTitles(ListView list) {
        List<String> titles = new ArrayList<String>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Reads each menu item's title field by reflection, keeping adapter order.
            titles.add(ReflectionHelpers.getField(list.getAdapter().getItem(i), "title").toString());
        }
        return titles;
    }

    @Test
    public void splashLeadsHomeWhichShowsStorageAndOpensEachScreen() throws Exception {
        // 100 blocks of 4 KB with 25 available: 300 KB of 400 KB used.
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 100, 25, 25);
        MainActivity main = startFromSplash();

        assertEquals("300 KB/400 KB", main.arcStorageCapacity.getText().toString());
        // The arc fills step by step, so this waits until it reaches 75, then waits 200 ms more
        // and checks that it stopped at exactly 75 rather than passing it.
        idleUntil(() -> main.arcStorage.getProgress() >= 75);
        Thread.sleep(200);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(75, main.arcStorage.getProgress());

        // Storage and junk-files tiles both lead to JunkFilesActivity; RAM and speed-up both lead
        // to MemClearActivity.
        main.llStorage.performClick();
        assertEquals(JunkFilesActivity.class.getName(), nextStarted(main));
        main.llRam.performClick();
        assertEquals(MemClearActivity.class.getName(), nextStarted(main));
        main.llPowerSaving.performClick();
        assertEquals(PowerSavingActivity.class.getName(), nextStarted(main));
        main.llJunkFiles.performClick();
        assertEquals(JunkFilesActivity.class.getName(), nextStarted(main));
        main.llSpeedUp.performClick();
        assertEquals(MemClearActivity.class.getName(), nextStarted(main));
    }

    @Test
    public void aResumeWhileTheArcsFillLeavesOneTimerEach() throws Exception {
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 100, 25, 25);
        long total = DeviceInfoHelper.getTotalMemory(app);
        // The expected RAM percent is truncated by the int cast: with total 4000 and available
        // 1000 it is 3000 / 4000 * 100 = 75.
        int ram = (int) ((double) (total - DeviceInfoHelper.getAvailableMemory(app)) / (double) total * 100);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        // Pausing and resuming while both arcs are still filling is the case under test; the
        // checks below fail if any timer is still raising either arc afterwards.
        controller.pause().resume();
        idleUntil(() -> main.arcStorage.getProgress() >= 75 && main.arcRam.getProgress() >= ram);
        // Lets any last tick land before the arcs are set back.
        Thread.sleep(100);
        shadowOf(Looper.getMainLooper()).idle();

        // once both arcs are full no timer is left running: arcs set back stay back
        main.arcStorage.setProgress(0);
        main.arcRam.setProgress(0);
        Thread.sleep(200);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, main.arcStorage.getProgress());
        assertEquals(0, main.arcRam.getProgress());
    }

    @Test
    public void menuPicksOpenTheirScreensAndGooglePlayHasNoUpdate() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The menu is a private field reached by reflection; its content view is the ListView of
        // entries.
        ActionPopupMenu menu = ReflectionHelpers.getField(main, "popupMenu");
        ListView list = (ListView) menu.getContentView();
        assertEquals(List.of("Settings", "Rate us", "Check for updates", "About"), menuTitles(list));

        // Positions follow the titles above: 0 Settings, 1 Rate us, 2 Check for updates, 3 About.
        list.performItemClick(null, 0, 0);
        assertEquals(SettingActivity.class.getName(), nextStarted(main));
        list.performItemClick(null, 1, 0);
        Intent market = shadowOf(main).getNextStartedActivity();
        // Rate us opens the store page for this package through the market scheme.
        assertEquals("market://details?id=com.selratra.cleanmaster", market.getDataString());
        list.performItemClick(null, 2, 0);
        // The update check answers asynchronously, so this waits for its toast before reading it.
        idleUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(app.getString(R.string.update_new), ShadowToast.getTextOfLatestToast());
        list.performItemClick(null, 3, 0);
        assertEquals(AboutActivity.class.getName(), nextStarted(main));

        // Created only: once laid out, the partner list polls its scroller on every loop pass.
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class).create().get();
        assertEquals("Version 1.0", about.tvVersion.getText().toString());

        // The channel metadata is changed before a second home screen is built; that screen's menu
        // leaves the update entry out.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName())
                .applicationInfo.metaData.putString("UMENG_CHANNEL", "GooglePlay");
        MainActivity googlePlay = Robolectric.buildActivity(MainActivity.class).setup().get();
        ListView googlePlayList = (ListView) ((ActionPopupMenu) ReflectionHelpers.getField(googlePlay, "popupMenu")).getContentView();
        assertEquals(List.of("Settings", "Rate us", "About"), menuTitles(googlePlayList));
    }
}
