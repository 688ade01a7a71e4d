package com.selratra.cleanmaster.powersaving;

import android.accessibilityservice.AccessibilityService;
import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Build;
import android.util.Log;
import android.view.accessibility.AccessibilityEvent;

@SuppressLint("NewApi")
public class SuperAccAccessibilityService extends AccessibilityService {
    @Override
    @SuppressLint("NewApi")
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.d("AppAccConfig", "DXAccessibilityService onStartCommand enter");
        super.onStartCommand(intent, flags, startId);
        // The system does not recreate the service after it is killed.
        return START_NOT_STICKY;
    }

    @Override
    @SuppressLint("NewApi")
    public void onServiceConnected() {
        super.onServiceConnected();

        System.out.println("onServiceConnected");
        // Both connection and every event mark the service enabled, so checkAccessibility lets a
        // run start.
        AccessHelper.setServiceEnabled(true);
    }


    @Override
    @SuppressLint("NewApi")
    public void onAccessibilityEvent(AccessibilityEvent event) {

        AccessHelper.setServiceEnabled(true);
        // On older versions, events only mark the service enabled and are not processed.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            int eventType = event.getEventType();
            System.out.println("getEventType = " + eventType);
            // 32 为窗口状态变化事件
            if (eventType == AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED) {
                // While processing is paused, window changes are dropped before the null checks.
                if (AccessHelper.isProcessingPaused()) {
                    return;
                }
                // The processor only ever receives events that carry both a package name and a
                // class name.
                if (event.getPackageName() == null || event.getClassName() == null) {
                    return;
                }

                Log.d("SuperAccAccessibilityService", "PackageName : " + event.getPackageName());
                Log.d("SuperAccAccessibilityService", "ClassName : " + event.getClassName());


                AccessibilityProcessor.processEvent(event);
            }
        }
    }

    @Override
    public void onInterrupt() {
        // Once the flag is cleared, checkAccessibility stops the next run until an event or a
        // reconnect sets it again.
        AccessHelper.setServiceEnabled(false);
    }

    @Override
    @SuppressLint("NewApi")
    public boolean onUnbind(Intent intent) {
        AccessHelper.setServiceEnabled(false);
        return super.onUnbind(intent);
    }

    @Override
    @SuppressLint("NewApi")
    public void onDestroy() {
        super.onDestroy();
    }
}
