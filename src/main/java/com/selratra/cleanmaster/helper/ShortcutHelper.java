/*
 * Adds a home-screen shortcut by broadcasting the launcher's INSTALL_SHORTCUT intent, and checks
 * whether a shortcut with a given title exists by querying launcher favorites content providers.
 * createShortcut records in ConfigManager that the shortcut was made. isShortcutInstalled looks
 * the title up first under the authority of the launcher that resolves the HOME intent, then under
 * com.android.launcher2, then under com.android.launcher3, and stops at the first hit.
 * getLauncherPackageName supplies that first authority.
 */
package com.selratra.cleanmaster.helper;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.util.Log;

import com.selratra.cleanmaster.R;
import com.selratra.cleanmaster.util.ConfigManager;

public class ShortcutHelper {

    /**
     * 生成快捷启动方式
     */
    public static void createShortcut(Context context) {

        // 创建快捷方式的Intent
        Intent inShortcut = new Intent();
        // 设置快捷方式的action标识
        inShortcut
                .setAction("com.android.launcher.action.INSTALL_SHORTCUT");

        // 快捷方式名称
        inShortcut.putExtra(Intent.EXTRA_SHORTCUT_NAME, context.getResources()
                .getString(R.string.short_cut_name));
        // 快捷方式不允许重复创建
        inShortcut.putExtra("duplicate", false);

        // 快捷方式的显示图片
        inShortcut.putExtra(Intent.EXTRA_SHORTCUT_ICON,
                BitmapFactory.decodeResource(context.getResources(),
                        R.mipmap.ic_launcher));

        // The shortcut fires an implicit intent with this custom action; CATEGORY_DEFAULT is added
        // because startActivity only matches implicit intents against filters that include it.
        Intent mainIntent = new Intent();
        mainIntent.setAction("com.selratra.cleanmaster.shortcut");
        mainIntent.addCategory(Intent.CATEGORY_DEFAULT);

        inShortcut.putExtra(Intent.EXTRA_SHORTCUT_INTENT, mainIntent);

        // The broadcast gets no answer, so the flag below is set without knowing whether the
        // launcher accepted the request.
        context.sendBroadcast(inShortcut);
        ConfigManager.setShortcutCreated(context, true);

    }

    /**
     * 判断桌面是否存在快捷方式
     */
    public static boolean isShortcutInstalled(Context packageContext,
                                              String shortcutName) {
        // Starts true; the first query can only turn it false, and the two fallback queries turn
        // it back to true only on a hit.
        boolean isInstallShortcut = true;
        String AUTHORITY = "com.android.launcher2";

        try {

            // The current home app's package becomes the provider authority prefix; a null result
            // or the package com.android.launcher is replaced by com.android.launcher2.
            AUTHORITY = getLauncherPackageName(packageContext);
            Log.i("IsInstallShortcut", "getLauncherPackageName = " + AUTHORITY);
            if (AUTHORITY == null || AUTHORITY.equals("com.android.launcher")) {
                AUTHORITY = "com.android.launcher2";
            }

            Log.i("IsInstallShortcut", "AUTHORITY = " + AUTHORITY);

            Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY
                    + ".settings/favorites?notify=true");
            ContentResolver cr = packageContext.getContentResolver();
            Cursor cursor = null;
            try {
                cursor = cr.query(CONTENT_URI, new String[]{"title",
                                "iconResource"}, "title=?",
                        new String[]{shortcutName}, null);
                // A null cursor or zero rows means no match here; a single row is enough to count
                // as installed.
                if (cursor == null || cursor.getCount() <= 0) {
                    isInstallShortcut = false;
                }
                if (cursor != null)
                    cursor.close();
            } catch (Exception e) {
                // A query that throws counts as not found, and the search moves on to the fallback
                // authorities.
                isInstallShortcut = false;
                Log.e("IsInstallShortcut", e.toString());
                e.printStackTrace();
            }

            if (isInstallShortcut) {
                return isInstallShortcut;
            }

            // The second stage always queries com.android.launcher2, even when the first stage
            // already used that authority.
            if (!AUTHORITY.equals("com.android.launcher2")) {
                AUTHORITY = "com.android.launcher2";
            }

            Log.i("IsInstallShortcut", "defaut AUTHORITY = " + AUTHORITY);

            CONTENT_URI = Uri.parse("content://" + AUTHORITY
                    + ".settings/favorites?notify=true");

            try {
                cursor = cr.query(CONTENT_URI, new String[]{"title",
                                "iconResource"}, "title=?",
                        new String[]{shortcutName}, null);
                if (cursor != null && cursor.getCount() > 0) {
                    isInstallShortcut = true;
                }
                if (cursor != null)
                    cursor.close();
            } catch (Exception e) {
                Log.e("IsInstallShortcut", e.toString());
                e.printStackTrace();
            }

            if (isInstallShortcut) {
                return isInstallShortcut;
            }

            // Third and last stage, with com.android.launcher3; if it also finds nothing the
            // result stays false.
            if (!AUTHORITY.equals("com.android.launcher3")) {
                AUTHORITY = "com.android.launcher3";
            }

            Log.i("IsInstallShortcut", "defaut AUTHORITY = " + AUTHORITY);

            CONTENT_URI = Uri.parse("content://" + AUTHORITY
                    + ".settings/favorites?notify=true");

            try {
                cursor = cr.query(CONTENT_URI, new String[]{"title",
                                "iconResource"}, "title=?",
                        new String[]{shortcutName}, null);
                if (cursor != null && cursor.getCount() > 0) {
                    isInstallShortcut = true;
                }
                if (cursor != null)
                    cursor.close();
            } catch (Exception e) {
                isInstallShortcut = false;
                Log.e("IsInstallShortcut", e.toString());
                e.printStackTrace();
            }

        } catch (Exception e) {
            // A failure outside the per-query handlers, such as while resolving the launcher,
            // reports false.
            isInstallShortcut = false;

            Log.e("IsInstallShortcut", e.toString());
            e.printStackTrace();

        }

        return isInstallShortcut;
    }

    // 获得系统默认的Launcher的packagename
    public static String getLauncherPackageName(Context context) {
        // Resolves the activity that would handle the HOME intent, which is the current launcher.
        final Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_HOME);

        final ResolveInfo res = context.getPackageManager().resolveActivity(
                intent, 0);
        // Gives null when there is no resolved activity or when it belongs to the package android
        // instead of a launcher app.
        if (res.activityInfo == null || res.activityInfo.packageName.equals("android")) {
            return null;
        }

        return res.activityInfo.packageName;
    }

}
