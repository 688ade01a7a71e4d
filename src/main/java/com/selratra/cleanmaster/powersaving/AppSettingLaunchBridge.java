package com.selratra.cleanmaster.powersaving;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

/**
 * 通过itent里面的startactivity action在这里启动setting界面
 *
 */
public class AppSettingLaunchBridge extends Activity {

    boolean forwardedLaunch = false;
    boolean firstResume = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The launch intent goes through the same path as later deliveries, so the first start and
        // a reused instance behave alike.
        onNewIntent(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {

        // Stored so that onRestart sees a non-null intent once after each new delivery.
        setIntent(intent);
        String action = intent.getAction();
        Log.e("AppSettingLaunchBridge", "onNewIntent " + action);
        if ("reset".equals(action)) {
            Log.e("AppSettingLaunchBridge", "onNewIntent finish");
            finish();
        } else {
            try {
                if ("android.intent.action.STARTACTIVITY".equals(action)) {
                    Intent subintent = externalTarget(intent.getParcelableExtra("android.intent.action.STARTACTIVITY_EXTRA"));
                    if (subintent != null) {
                        startActivity(subintent);
                    }
                } else if ("android.intent.action.STARTACTIVITY2".equals(action)) {
                    // Only this action arms forwardedLaunch, so only it makes a later onResume
                    // finish the activity.
                    forwardedLaunch = true;
                    Intent subintent = externalTarget(intent.getParcelableExtra("android.intent.action.STARTACTIVITY_EXTRA"));
                    if (subintent != null) {
                        startActivity(subintent);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Returns null when the extra is not an Intent, resolves to nothing, or resolves into this
     * package. Otherwise the selector is cleared and the resolved component is pinned, so the
     * activity launched is the one that was checked. URI grant flags are stripped, so the
     * forwarded intent carries no URI permissions from this app.
     */
    private Intent externalTarget(Object extra) {
        if (!(extra instanceof Intent)) {
            return null;
        }
        Intent subintent = (Intent) extra;
        subintent.setSelector(null);
        ComponentName target = subintent.resolveActivity(getPackageManager());
        if (target == null || getPackageName().equals(target.getPackageName())) {
            return null;
        }
        subintent.setComponent(target);
        subintent.setFlags(subintent.getFlags() & ~(Intent.FLAG_GRANT_READ_URI_PERMISSION
                | Intent.FLAG_GRANT_WRITE_URI_PERMISSION
                | Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION
                | Intent.FLAG_GRANT_PREFIX_URI_PERMISSION));
        return subintent;
    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.e("AppSettingLaunchBridge", "onResume");
        // The first resume only clears firstResume. A later resume, after returning from the
        // forwarded screen, finishes the activity.
        if (!firstResume && forwardedLaunch) {
            finish();
            Log.e("AppSettingLaunchBridge", "onResume finish");
        } else if(firstResume){
            firstResume = false;
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Each new intent allows one restart. A second restart with no new delivery finishes the
        // activity.
        if (getIntent() == null) {
            finish();
        } else {
            setIntent(null);
        }
    }



}
