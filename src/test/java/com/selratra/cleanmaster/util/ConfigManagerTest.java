/*
 * Checks ConfigManager's reads and writes over DatabaseManager's database. It covers the defaults
 * when nothing is stored, values after setting them, how raw text in the settings table is parsed,
 * and which rows of the battery-app list getBatteryApps returns. Each test starts on a new
 * database, so its first reads see no stored row.
 */
package com.selratra.cleanmaster.util;

import android.content.ContentValues;
import android.content.Context;

import org.robolectric.RuntimeEnvironment;

import com.selratra.cleanmaster.model.RunningAppInfo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class ConfigManagerTest {

    private Context context;

    @Before
    public void setUp() {
        // The database singleton outlives a test: start each one on this test's fresh database.
        ReflectionHelpers.setStaticField(DatabaseManager.class, "instance", null);
        context = RuntimeEnvironment.getApplication();
    }

    /**
     * Inserts a key and value straight into the settings table, bypassing ConfigManager, so reads
     * can be tested on text its setters never write.
     */
    private void storeRaw(String key, String value) {
        ContentValues row = new ContentValues();
        row.put("key", key);
        row.put("value", value);
        DatabaseManager.getInstance(context).getWritable().insert("settings", null, row);
    }

    @Test
    public void defaultsAndStoredValues() {
        // Defaults with no row: float window on, main shortcut off, save time -1 and save count 0.
        assertTrue(ConfigManager.isFloatWindowOpen(context));
        assertFalse(ConfigManager.isMainShortcut(context));
        assertEquals(-1L, ConfigManager.getBatterySaveTime(context));
        assertEquals(0, ConfigManager.getBatterySaveNum(context));

        ConfigManager.setFloatWindowOpen(context, false);
        ConfigManager.setMainShortcut(context, true);
        // Each record adds one to the count and keeps its own time, so two calls give 2 and the
        // later time.
        ConfigManager.recordBatterySave(context, 1234567890123L);
        ConfigManager.recordBatterySave(context, 1234567890124L);

        assertFalse(ConfigManager.isFloatWindowOpen(context));
        assertTrue(ConfigManager.isMainShortcut(context));
        assertEquals(1234567890124L, ConfigManager.getBatterySaveTime(context));
        assertEquals(2, ConfigManager.getBatterySaveNum(context));
    }

    @Test
    public void storedTextIsParsedByTheReadRules() {
        // "TRUE" reads as true, while "yes" under the float window key reads as false.
        storeRaw("setting_main_short_cut", "TRUE");
        storeRaw("setting_is_open_float_window", "yes");
        // "12a" is not a number, so the count reads 0; "soon" is not a number either, so the time
        // reads -1.
        storeRaw("battery_save_num", "12a");
        storeRaw("battery_save_time", "soon");

        // Only "true" in any case reads as true; other text is false, not the default.
        assertTrue(ConfigManager.isMainShortcut(context));
        assertFalse(ConfigManager.isFloatWindowOpen(context));
        // Unparsable numbers read as absent.
        assertEquals(0, ConfigManager.getBatterySaveNum(context));
        assertEquals(-1L, ConfigManager.getBatterySaveTime(context));
    }

    @Test
    public void batteryAppsListOnlyRowsWithValueOne() {
        ConfigManager.putBatteryApp(context, "com.example.a", "A", 1);
        ConfigManager.putBatteryApp(context, "com.example.b", "B", 1);
        // A second put for the same package replaces its row, so b's value becomes 0 and b drops
        // out of the list.
        ConfigManager.putBatteryApp(context, "com.example.b", "B2", 0);
        ConfigManager.putBatteryApp(context, "com.example.c", "C", 1);
        // A removed package has no row, so its value reads -1.
        ConfigManager.removeBatteryApp(context, "com.example.c");

        ArrayList<RunningAppInfo> apps = ConfigManager.getBatteryApps(context);
        // Of a, b and c, only a still has value 1.
        assertEquals(1, apps.size());
        assertEquals("com.example.a", apps.get(0).mStrPackAgeName);
        assertEquals(0, ConfigManager.getBatteryAppValue(context, "com.example.b"));
        assertEquals(-1, ConfigManager.getBatteryAppValue(context, "com.example.c"));
    }
}
