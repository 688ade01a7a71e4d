/*
 * Starts ResidentService when the boot-completed broadcast arrives and, if ConfigManager reports
 * the float window setting on, FloatWindowService after it; any other action is ignored.
 * Exceptions are logged, not rethrown, so a failed start never escapes onReceive.
 */
package com.selratra.cleanmaster.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.selratra.cleanmaster.b.Logger;
import com.selratra.cleanmaster.util.ConfigManager;
import com.selratra.cleanmaster.floatwnd.FloatWindowService;
import com.selratra.cleanmaster.service.ResidentService;

/** 开机完成后启动常驻服务，并按配置启动悬浮窗服务 */
public class BootCompletedReceiver extends BroadcastReceiver {
    private String logTag = getClass().getName();

    @Override
    public void onReceive(Context context, Intent intent) {
        try {
            // A null action throws here and is caught and logged by the outer catch.
            if (intent.getAction().equals(Intent.ACTION_BOOT_COMPLETED)) {
                try {
                    Logger.debug(logTag, "onReceive: start ResidentService");
                    context.startService(new Intent(context, ResidentService.class));
                    // Both starts share one try, so if starting ResidentService throws, the float
                    // window service is not started either.
                    if (ConfigManager.isFloatWindowOpen(context)) {
                        context.startService(new Intent(context, FloatWindowService.class));
                        Logger.debug(logTag, "onReceive: start FloatWindowService");
                    }
                } catch (Exception e) {
                    Logger.error(logTag, "onReceive: 启动服务出现异常：" + e.toString());
                }
            }
        } catch (Exception e) {
            Logger.error(logTag, "onReceive: 出现异常：" + e.toString());
        }

    }
}
