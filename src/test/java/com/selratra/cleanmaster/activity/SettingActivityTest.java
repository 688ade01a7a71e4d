/*
 * Robolectric tests that drive the settings screen, the float window service and the boot
 * broadcast, and check the results through the shadow application's records of started services,
 * broadcasts and started activities. Each test stores the ConfigManager values it needs before it
 * builds the component that reads them. The stored values then decide what is checked, what is
 * started and in which order.
 */
package com.selratra.cleanmaster.activity;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.view.View;
import android.widget.TextView;

import com.selratra.cleanmaster.R;
import com.selratra.cleanmaster.floatwnd.FloatWindowService;
import com.selratra.cleanmaster.service.ResidentService;
import com.selratra.cleanmaster.util.ConfigManager;
import com.selratra.cleanmaster.util.DatabaseManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest {

    private Application app;

    @Before
    public void setUp() {
        // Clearing the static instance makes DatabaseManager open the database of this test's
        // application, so no setting stored by an earlier test leaks in.
        ReflectionHelpers.setStaticField(DatabaseManager.class, "instance", null);
        app = RuntimeEnvironment.getApplication();
    }

    @Test
    public void boxesShowAndStoreTheSettingsAndTheRowSendsTheShortcut() {
        ConfigManager.setFloatWindowOpen(app, false);
        ConfigManager.setPowerSavingOpen(app, true);
        // setup() runs create, start and resume, so the two boxes already reflect the values
        // stored just above.
        SettingActivity activity = Robolectric.buildActivity(SettingActivity.class).setup().get();
        assertFalse(activity.setting_floating_window_open_checkbox.isChecked());
        assertTrue(activity.setting_prower_saving_open_checkbox.isChecked());
        // With the float window stored as off, opening the screen starts no service.
        assertEquals(null, shadowOf(app).getNextStartedService());

        // The click both stores true and starts FloatWindowService; getNextStartedService removes
        // what it returns, so later reads see only later starts.
        activity.setting_floating_window_open_checkbox.performClick();
        assertTrue(ConfigManager.isFloatWindowOpen(app));
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(FloatWindowService.class.getName(), started.getComponent().getClassName());

        // Power saving was stored as on, so one click turns it off.
        activity.setting_prower_saving_open_checkbox.performClick();
        assertFalse(ConfigManager.isPowerSavingOpen(app));

        // The newest broadcast is taken as the one this click sent.
        activity.setting_short_cut_open.performClick();
        List<Intent> broadcasts = shadowOf(app).getBroadcastIntents();
        Intent install = broadcasts.get(broadcasts.size() - 1);
        assertEquals("com.android.launcher.action.INSTALL_SHORTCUT", install.getAction());
        Intent shortcut = install.getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT);
        // Resolving the inner intent through the package manager checks that it really reaches
        // ShortCutActivity, not only that it names it.
        ResolveInfo target = app.getPackageManager().resolveActivity(shortcut, 0);
        assertEquals("com.selratra.cleanmaster.activity.ShortCutActivity", target.activityInfo.name);
    }

    @Test
    public void floatWindowShowsTheShareOfMemoryInUseAndATapStartsTheClean() {
        ActivityManager.MemoryInfo memoryInfo = new ActivityManager.MemoryInfo();
        // With zero memory available, all memory counts as in use, so the window must read "100%".
        memoryInfo.availMem = 0;
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setMemoryInfo(memoryInfo);
        // startCommand(0, 1) passes flags 0 and start id 1.
        Robolectric.buildService(FloatWindowService.class).create().startCommand(0, 1);

        // The shadow window manager keeps every view added to it; the float window is the last one
        // added.
        List<View> windows = ((ShadowWindowManagerImpl) Shadow.extract(app.getSystemService(Context.WINDOW_SERVICE))).getViews();
        View window = windows.get(windows.size() - 1);
        TextView percent = (TextView) window.findViewById(R.id.float_percent);
        assertEquals("100%", percent.getText().toString());

        // The tap starts an activity by an action string rather than by class.
        window.performClick();
        assertEquals("com.selratra.cleanmaster.shortcut", shadowOf(app).getNextStartedActivity().getAction());
    }

    @Test
    public void bootStartsTheResidentServiceAndTheFloatWindowOnlyWhileItIsOn() {
        // The same boot intent is sent twice, once with each stored float window value.
        Intent boot = new Intent(Intent.ACTION_BOOT_COMPLETED);
        ConfigManager.setFloatWindowOpen(app, false);
        app.sendBroadcast(boot);
        // The receiver runs on the main looper, so the looper is idled before the starts are read.
        ShadowLooper.idleMainLooper();
        assertEquals(ResidentService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        // With the float window off, ResidentService is the only service started.
        assertEquals(null, shadowOf(app).getNextStartedService());

        ConfigManager.setFloatWindowOpen(app, true);
        app.sendBroadcast(boot);
        ShadowLooper.idleMainLooper();
        // With it on, ResidentService is started first and FloatWindowService second; the two
        // reads depend on that order.
        assertEquals(ResidentService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        assertEquals(FloatWindowService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
    }
}
