/*
 * Tests of the screen-off power saving run once ResidentService has started. A screen-off
 * broadcast reaches LockScreenReceiver, which on its waiting turn waits on the static
 * screenOnSignal for the screen to come back. If no screen-on comes, it opens the stop screen for
 * each background app and starts BatteryService. The test swaps that semaphore for ScreenOnSignal
 * and restores it in tearDown. setUp installs Video in the foreground and Maps as cached, turns
 * accessibility on and marks the screen as not interactive.
 */
package com.selratra.cleanmaster.service;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.PowerManager;

import com.selratra.cleanmaster.activity.PowerSavingActivityTest;
import com.selratra.cleanmaster.powersaving.AccessHelper;
import com.selratra.cleanmaster.powersaving.BatteryService;
import com.selratra.cleanmaster.receiver.LockScreenReceiver;
import com.selratra.cleanmaster.util.ConfigManager;
import com.selratra.cleanmaster.util.DatabaseManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;
import java.util.concurrent.Callable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = PowerSavingActivityTest.RealSleep.class)
public class ResidentServiceTest {

    /**
     * The receiver's screen-on signal on a clock the test runs: a timed wait takes realMillis
     * instead of the time asked, and still ends as soon as a screen-on comes.
     */
    static class ScreenOnSignal extends Semaphore {
        /**
         * waiting opens when a wait begins and ended when it returns, so the test thread can
         * follow a wait on another thread.
         */
        final CountDownLatch waiting = new CountDownLatch(1), ended = new CountDownLatch(1);
        final long realMillis;
        /**
         * Written on the thread that waits and read by the test thread, hence volatile.
         */
        volatile long askedSeconds;
        volatile boolean screenCameOn;

        ScreenOnSignal(long realMillis) {
            // No permits at the start, so a wait succeeds only after a screen-on releases one.
            super(0);
            this.realMillis = realMillis;
        }

        @Override
        public boolean tryAcquire(long timeout, TimeUnit unit) throws InterruptedException {
            // Keeps the timeout the receiver asked for in seconds, 45 in the first test.
            askedSeconds = unit.toSeconds(timeout);
            waiting.countDown();
            // Waits realMillis instead; with 0 it returns at once unless a permit is already
            // there.
            screenCameOn = super.tryAcquire(realMillis, TimeUnit.MILLISECONDS);
            ended.countDown();
            return screenCameOn;
        }
    }

    private static final String VIDEO = "com.example.video", MAPS = "com.example.maps";

    /**
     * The receiver's own semaphore, kept so tearDown can put it back into the static field.
     */
    private final Semaphore appSignal = LockScreenReceiver.screenOnSignal;
    private Application app;
    private PowerManager power;

    @Before
    public void setUp() {
        ReflectionHelpers.setStaticField(DatabaseManager.class, "instance", null);
        app = RuntimeEnvironment.getApplication();
        // Video runs in the foreground, Maps in the background
        PowerSavingActivityTest.install(VIDEO, "Video", 0);
        PowerSavingActivityTest.install(MAPS, "Maps", 0);
        // Process ids 101 and 102; each process lists its one package.
        ActivityManager.RunningAppProcessInfo video = new ActivityManager.RunningAppProcessInfo(VIDEO, 101, new String[]{VIDEO});
        ActivityManager.RunningAppProcessInfo maps = new ActivityManager.RunningAppProcessInfo(MAPS, 102, new String[]{MAPS});
        video.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND;
        maps.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_CACHED;
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setProcesses(Arrays.asList(video, maps));
        PowerSavingActivityTest.turnAccessibilityOn();
        power = (PowerManager) app.getSystemService(Context.POWER_SERVICE);
        // Not interactive: the screen reads as off.
        shadowOf(power).setIsInteractive(false);
        // bindService creates the manifest's service and hands over what its onBind returns
        System.setProperty("robolectric.bindRealServices", "true");
        Robolectric.buildService(ResidentService.class).create().startCommand(0, 1);
    }

    @After
    public void tearDown() {
        System.clearProperty("robolectric.bindRealServices");
        // Restoring the static field keeps the swapped signal out of later tests.
        LockScreenReceiver.screenOnSignal = appSignal;
    }

    private void broadcast(String action) {
        app.sendBroadcast(new Intent(action));
        // Idling delivers the broadcast to the receiver before the caller checks.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void screenStayingOffBindsBatteryServiceToStopAllButTheForegroundApp() throws Exception {
        // A 0 ms wait ends at once without a screen-on, so the run goes ahead.
        ScreenOnSignal signal = new ScreenOnSignal(0);
        LockScreenReceiver.screenOnSignal = signal;
        // A true flag makes this screen-off a waiting turn.
        ConfigManager.setBatteryScreenOff(app, true);

        broadcast(Intent.ACTION_SCREEN_OFF);
        // The extra of this activity start names the app that is to be stopped.
        Intent open = PowerSavingActivityTest.nextStarted("android.intent.action.STARTACTIVITY");
        assertEquals(45, signal.askedSeconds);
        assertFalse(signal.screenCameOn);
        Intent bound = shadowOf(app).getNextStartedService();
        assertEquals(BatteryService.class.getName(), bound.getComponent().getClassName());
        // The default is false, so the extra must be present and true.
        assertTrue(bound.getBooleanExtra("receiver", false));
        // the foreground app is skipped: Maps is the only one stopped
        assertEquals("package:" + MAPS,
                ((Intent) open.getParcelableExtra("android.intent.action.STARTACTIVITY_EXTRA")).getDataString());
        // Reports the stop step as done so the run can finish.
        AccessHelper.notifyKillDone();
        PowerSavingActivityTest.await(PowerSavingActivityTest.runEnded());
        // Every activity started after that carries the reset action.
        for (Intent next; (next = shadowOf(app).getNextStartedActivity()) != null; ) {
            assertEquals("reset", next.getAction());
        }
        // a lock-screen run wakes the screen for the run and lets it go afterwards
        PowerManager.WakeLock wake = ShadowPowerManager.getLatestWakeLock();
        // The run woke the screen with a wake lock, holding it once and releasing it by the end.
        assertNotNull(wake);
        assertEquals(1, shadowOf(wake).getTimesHeld());
        assertFalse(wake.isHeld());
    }

    @Test
    public void onlyEveryOtherScreenOffWaitsAndAScreenOnEndsTheWaitWithoutARun() throws Exception {
        // 3000 ms of real time gives the test room to send a screen-on during the wait.
        final ScreenOnSignal signal = new ScreenOnSignal(3000);
        LockScreenReceiver.screenOnSignal = signal;
        ConfigManager.setBatteryScreenOff(app, false);

        // not the waiting turn: the flag turns over and nothing waits
        broadcast(Intent.ACTION_SCREEN_OFF);
        // Polls until the flag is true and isKilling is false, which means the receiver has
        // finished this turn; reading sooner could see the old flag.
        PowerSavingActivityTest.await(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ConfigManager.isBatteryScreenOff(app)
                        && !(Boolean) ReflectionHelpers.getStaticField(LockScreenReceiver.class, "isKilling");
            }
        });
        // A count still at 1 means no wait ever began.
        assertEquals(1, signal.waiting.getCount());

        broadcast(Intent.ACTION_SCREEN_OFF);
        // The second screen-off waits; the test waits at most 5 s for that to start.
        assertTrue(signal.waiting.await(5, TimeUnit.SECONDS));
        // The waiting turn sets the flag back to false while its wait is still running.
        assertFalse(ConfigManager.isBatteryScreenOff(app));
        // The screen is marked as on before the screen-on broadcast is sent.
        shadowOf(power).setIsInteractive(true);
        broadcast(Intent.ACTION_SCREEN_ON);
        assertTrue(signal.ended.await(5, TimeUnit.SECONDS));
        // The wait ended on the released permit, not on its timeout.
        assertTrue(signal.screenCameOn);
        shadowOf(Looper.getMainLooper()).idle();
        // No BatteryService start: a screen-on ends the turn without a run.
        assertNull(shadowOf(app).getNextStartedService());
    }
}
