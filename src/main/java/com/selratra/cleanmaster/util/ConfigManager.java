/*
 * Persists the app's settings in a local SQLite database: typed flags, counters and timestamps are
 * stored as text rows keyed by name in the "settings" table, and per-package entries live in the
 * "battery_app" table. Public accessors funnel into private helpers: readBoolean, readInt and
 * readLong parse what readString returns, and the matching writers format a value as text before
 * writeString stores it. Each database access here happens while holding one static lock, so a
 * read-then-write update cannot interleave with another thread's access. A missing or unreadable
 * value comes back as a per-type sentinel, which callers map to defaults.
 */
package com.selratra.cleanmaster.util;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.selratra.cleanmaster.b.Logger;
import com.selratra.cleanmaster.model.RunningAppInfo;

import java.util.ArrayList;

public class ConfigManager {
	/**
	 * Shared monitor for every database access in this class. Java monitors are reentrant, so
	 * writeString and putBatteryApp can call readString and getBatteryAppValue while already
	 * holding it.
	 */
	private static Object lock = new Object();
	
	public static void setMainGuide(Context context, boolean isShow) {
		writeBoolean(context, "setting_main_guide", isShow);
	}
	
	public static boolean isMainShortcut(Context context) {
		return readBoolean(context, "setting_main_short_cut", false);
	}
	
	public static void setMainShortcut(Context context, boolean state) {
		writeBoolean(context, "setting_main_short_cut", state);
	}
	
	public static boolean isFloatWindowOpen(Context context) {
		// Defaults to true until a value has been written, as do the power-saving, battery-switch
		// and screen-off flags.
		return readBoolean(context, "setting_is_open_float_window", true);
	}
	
	public static void setFloatWindowOpen(Context context, boolean isOpen) {
		writeBoolean(context, "setting_is_open_float_window", isOpen);
	}	
	
	public static boolean isPowerSavingOpen(Context context) {
		return readBoolean(context, "setting_is_open_prower_saving", true);
	}
	
	public static void setPowerSavingOpen(Context context, boolean isOpen) {
		writeBoolean(context, "setting_is_open_prower_saving", isOpen);
	}
	
	//发送桌面快捷方式
	public static void setShortcutCreated(Context context, boolean isCreated)
	{
		writeBoolean(context,"shortcut_create",isCreated);
	}
	
	public static void recordBatterySave(Context context, long time) {
		// Stores the timestamp and then bumps the save counter; on the first call the counter
		// reads as 0, so 1 is written.
		writeLong(context, "battery_save_time", time);
		setBatterySaveNum(context, getBatterySaveNum(context) + 1);
	}
	
	public static long getBatterySaveTime(Context context) {
		// Returns -1 when no time has been recorded, through readLong's sentinel.
		return readLong(context, "battery_save_time");
	}
	
	public static void setBatterySaveNum(Context context, int num) {
		writeInt(context, "battery_save_num", num);
	}
	
	public static int getBatterySaveNum(Context context) {
		int num = readInt(context, "battery_save_num");
		// readInt reports a missing or non-numeric value as Integer.MIN_VALUE, which is shown to
		// callers as 0.
		return (num == Integer.MIN_VALUE) ? 0 : num;
	}
	
	public static void setBatterySaveTotal(Context context, int total) {
		writeInt(context, "battery_save_total", total);
	}
	
	public static int getBatterySaveTotal(Context context) {
		int total = readInt(context, "battery_save_total");
		return (total == Integer.MIN_VALUE) ? 0 : total;
	}
	
	public static boolean isBatterySwitchOn(Context context) {
		return readBoolean(context, "battery_switch",true);
	}
	
	//ScreenOff
	public static boolean isBatteryScreenOff(Context context) {
		return readBoolean(context, "battery_screenoff", true);
	}
	
	public static void setBatteryScreenOff(Context context, boolean value) {
		writeBoolean(context, "battery_screenoff", value);
	}
	
	public static boolean isBatteryFunctionOn(Context context) {
		return readBoolean(context, "battery_function", false);
	}
	
	public static void setBatteryFunctionOn(Context context, boolean on) {
		writeBoolean(context, "battery_function", on);
	}
	
	
	/**
	 * An empty stored string yields the default, and readString also returns one for a missing key
	 * or a failed query. Any other text counts as true only if it equals "true" ignoring case, so
	 * "TRUE" gives true and "1" gives false.
	 */
	private static boolean readBoolean(Context context, String key, boolean defaultValue) {
		String value = readString(context, key);

		if (value == null || value.equals("")) {
			return defaultValue;
		} else {
			return value.toLowerCase().equals("true");
		}
	}

	private static void writeBoolean(Context context, String key, boolean value) {
		// Stored as the literal text "true" or "false" so that readBoolean can parse it back.
		writeString(context, key, (value ? "true" : "false"));
	}

	private static void writeInt(Context context, String key, int value) {
		writeString(context, key, String.valueOf(value));
	}

	/**
	 * Integer.MIN_VALUE is returned both for an absent key and for text that is not a valid int,
	 * such as "12a".
	 */
	private static int readInt(Context context, String key) {
		String value = readString(context, key);
		if (!value.equals("")) {
			try {
				return Integer.valueOf(value);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		return Integer.MIN_VALUE;
	}
	
	private static void writeLong(Context context, String key, long value) {
		writeString(context, key, String.valueOf(value));
	}

	/**
	 * Works like readInt but uses -1 as the sentinel for an absent or non-numeric value, so the
	 * time getters report -1 before anything is saved.
	 */
	private static long readLong(Context context, String key) {
		String value = readString(context, key);
		if (!value.equals("")) {
			try {
				return Long.valueOf(value);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		return -1l;
	}
	
	/**
	 * Loads every key/value row and compares keys in Java, returning the first exact,
	 * case-sensitive match; the cost grows with the number of stored settings.
	 */
	private static String readString(Context context, String key) {
		synchronized (lock) {
			Cursor cursor = null;
			try {
				cursor = DatabaseManager.getInstance(context).getReadable().query("settings", new String[] { "key", "value" }, null, null, null, null, null);
				if (cursor != null) {
					if (cursor.moveToFirst()) {
						while (!cursor.isAfterLast()) {
							if (cursor.getString(0).equals(key)) {
								return cursor.getString(1);
							}

							cursor.moveToNext();
						}
					}
				}
			} catch (Exception e) {
				// Any query failure is logged and treated as a missing key.
				e.printStackTrace();
			} finally {
				if (cursor != null) {
					cursor.close();
				}
			}

			// The empty string is the single "not found" signal that the typed readers and
			// writeString depend on.
			return "";
		}
	}
	
	/**
	 * Inserts a new row when readString reports "" for the key, and otherwise updates the value of
	 * the existing row. A row that holds "" is deleted before the insert, as the key is the
	 * table's primary key.
	 */
	private static void writeString(Context context, String key, String value) {
		synchronized (lock) {
			try {
				SQLiteDatabase db = DatabaseManager.getInstance(context).getWritable();
				ContentValues data = new ContentValues();
				// This nested read re-enters the lock that is already held here.
				String oldValue = readString(context, key);
				if (oldValue.equals("")) {
					db.delete("settings", "key=?", new String[] { key });
					data.put("key", key);
					data.put("value", value);
					db.insert("settings", null, data);
				} else {
					data.put("value", value);
					db.update("settings", data, "key=?", new String[] { key });
				}
			} catch (Exception e) {

			}
		}
	}

	
	/**
	 * Scans all battery_app rows for an exact package match and returns its integer value. It
	 * returns -1 when there is no such row or the query fails, and putBatteryApp uses that -1 to
	 * choose an insert over an update.
	 */
	public static int getBatteryAppValue(Context context, String pkgname) {
		synchronized (lock) {
			Cursor cursor = null;
			try {
				cursor = DatabaseManager.getInstance(context).getReadable().query("battery_app", new String[] { "pkgname", "value" }, null, null, null, null, null);
				if (cursor != null) {
					if (cursor.moveToFirst()) {
						while (!cursor.isAfterLast()) {
							if (cursor.getString(0).equals(pkgname)) {
								return cursor.getInt(1);
							}
							cursor.moveToNext();
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (cursor != null) {
					cursor.close();
				}
			}

			return -1;
		}
	}
	
	/**
	 * Deletes every row whose package name matches; a name with no row leaves the table unchanged.
	 */
	public static void removeBatteryApp(Context context, String pkgname) {
		synchronized (lock) {
			try {
				SQLiteDatabase db = DatabaseManager.getInstance(context).getWritable();
				db.delete("battery_app", "pkgname=?", new String[] { pkgname });
			} catch (Exception ex) {

			}
		}
	}
	
	/**
	 * Lists only the packages whose stored value is exactly 1, each with its saved app name. If
	 * the query fails partway through, the rows collected so far are returned.
	 */
	public static ArrayList<RunningAppInfo> getBatteryApps(Context context) {
		Cursor cursor = null;
		ArrayList<RunningAppInfo> items = new ArrayList<RunningAppInfo>();

		synchronized (lock) {

			try {
				cursor = DatabaseManager.getInstance(context).getReadable().query("battery_app", new String[] { "pkgname", "appname", "value" }, null, null, null, null, null);
				if (cursor != null) {
					if (cursor.moveToFirst()) {
						while (!cursor.isAfterLast()) {
							String packageName = cursor.getString(0);
							String appName = cursor.getString(1);
							int value = cursor.getInt(2);
							if (value == 1) {
								RunningAppInfo info = new RunningAppInfo(packageName, appName);
								items.add(info);
							}

							cursor.moveToNext();
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (cursor != null) {
					cursor.close();
				}
			}

			return items;
		}
	}
	
	/**
	 * A new package gets its name, app name and value inserted; for a known package only the value
	 * is updated, so the stored app name stays as first written.
	 */
	public static void putBatteryApp(Context context, String pkgname, String appname, int value) {
		synchronized (lock) {
			try {
				SQLiteDatabase db = DatabaseManager.getInstance(context).getWritable();
				ContentValues data = new ContentValues();
				int oldValue = getBatteryAppValue(context, pkgname);
				if (oldValue == -1) {
					data.put("pkgname", pkgname);
					data.put("appname", appname);
					data.put("value", value);
					db.insert("battery_app", null, data);
				} else {
					data.put("value", value);
					db.update("battery_app", data, "pkgname=?", new String[] { pkgname });
				}
			} catch (Exception ex) {
				Logger.error("ConfigManager", "putBatteryValue: 出现异常：" + ex.toString());
			}
		}
	}
	
	public static void setAppCacheCleanTime(Context context,long value)
	{
		writeLong(context, "appcache_clean_last_time", value);
	}
	
	public static long getAppCacheCleanTime(Context context)
	{
		return readLong(context,"appcache_clean_last_time");
	}
	
	//清理时间
	public static void setCleanTime(Context context, int type, long value) {
		// Each clean type gets its own settings key, which is its decimal number, so type 3 is
		// stored under "3"; getCleanTime returns -1 until a time is set.
		writeLong(context,String.format("%d", type), value);
	}

	public static long getCleanTime(Context context, int type) {
		return readLong(context,String.format("%d", type));
	}
	
	//===== 以下为更新信息 =====
	/**
	 * 设置升级文件下载URL
	 */
	public static void setUpdateDownloadUrl(Context context, String value) {
		writeString(context, "up_download_url", value);
	}
	
	/**
	 * 设置升级文件版本
	 */
	public static void setUpdateVersionCode(Context context, String value) {
		writeString(context, "up_version_code", value);
	}

	/**
	 * 设置升级文件版本名称
	 */
	public static void setUpdateVersionName(Context context, String value) {
		writeString(context, "up_version_name", value);
	}
	
	/**
	 * 设置升级文件存放位置
	 */
	public static void setUpdateFileSavePath(Context context, String value) {
		writeString(context, "up_file_save_path", value);
	}
	
	/**
	 * 设置升级文件MD5码
	 */
	public static void setUpdateFileMd5(Context context, String value) {
		writeString(context, "up_file_md5", value);
	}
	
	/**
	 * 设置升级文件发布说明
	 */
	public static void setUpdateReleaseNote(Context context, String value) {
		writeString(context, "up_release_note", value);
	}
	
	/**
	 * 获取升级文件下载URL
	 */
	public static String getUpdateDownloadUrl(Context context) {
		// readString already returns "" for an unset key, so this getter returns "" until
		// setUpdateDownloadUrl has run; the getters below behave the same way.
		String value = readString(context, "up_download_url");
		return (value == null) ? "" : value;
	}
	
	/**
	 * 获取升级文件版本
	 */
	public static String getUpdateVersionCode(Context context) {
		String value = readString(context, "up_version_code");
		return (value == null) ? "" : value;
	}
	
	/**
	 * 获取升级文件存放位置
	 */
	public static String getUpdateFileSavePath(Context context) {
		String value = readString(context, "up_file_save_path");
		return (value == null) ? "" : value;
	}
	
	/**
	 * 获取升级文件MD5码
	 */
	public static String getUpdateFileMd5(Context context) {
		String value = readString(context, "up_file_md5");
		return (value == null) ? "" : value;
	}
}
