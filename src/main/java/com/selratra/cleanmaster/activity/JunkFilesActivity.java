/*
 * Shows the junk scan fragment and drives a scan in JunkCleanService, keeping the latest results
 * in public fields. onCreate adds the fragment and binds the service; once bound, the activity
 * becomes the service's listener and starts the scan. Progress and completion update junkSize and
 * junkItems every time, but reach the ScanListener only while it is set and the activity is
 * resumed. onDestroy cancels the service's work and unbinds.
 */
package com.selratra.cleanmaster.activity;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;

import com.selratra.cleanmaster.R;
import com.selratra.cleanmaster.activity.junk.JunkScan;
import com.selratra.cleanmaster.base.BaseActivity;
import com.selratra.cleanmaster.base.BaseFragment;
import com.selratra.cleanmaster.model.TreeNode;
import com.selratra.cleanmaster.util.ConfigManager;
import com.selratra.cleanmaster.service.JunkCleanService;

import java.util.List;

public class JunkFilesActivity extends BaseActivity implements JunkCleanService.OnActionListener {

    public long junkSize = 0;
    public List<TreeNode> junkItems = null;
    public JunkCleanService cleanService = null;
    public ScanListener listener = null;

    private BaseFragment scanFragment;

    /**
     * Static, so its value is shared by every instance of this activity; only onServiceConnected
     * sets it.
     */
    private static boolean isServiceBound = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_junkfiles);
        scanFragment = new JunkScan();
        getSupportFragmentManager().beginTransaction().replace(R.id.appcache_root, scanFragment, "scan").commit();
        // BIND_AUTO_CREATE creates the service if needed; the scan begins only in
        // onServiceConnected.
        this.bindService(new Intent(this, JunkCleanService.class), serviceConnection, Context.BIND_AUTO_CREATE);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        getSupportFragmentManager().getFragments().clear();
        if (isServiceBound && serviceConnection != null) {
            if (cleanService != null) {
                cleanService.cancel();
            }
            unbindService(serviceConnection);
        }
    }

    private ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            isServiceBound = true;
            cleanService = ((JunkCleanService.LocalBinder) service).getService();
            // The listener is set before startScan so the first callbacks already reach this
            // activity.
            cleanService.setOnActionListener(JunkFilesActivity.this);
            cleanService.startScan();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            if (cleanService != null) {
                cleanService.setOnActionListener(null);
                cleanService.cancel();
                cleanService = null;
            }
        }
    };

    @Override
    public void onScanStart(Context context) {
        junkSize = 0;
        junkItems = null;
    }

    @Override
    public void onScanProgress(Context context, int progress, int max) {
        // Updated even while paused, so the fields stay current when no listener is told.
        junkSize = cleanService.getTotalSize();

        if (listener != null && resumed) {
            listener.onProgress(progress, junkSize, cleanService.getCurrentPackage());
        }
    }

    @Override
    public void onScanDone(Context context, List<TreeNode> caches) {
        junkItems = caches;
        junkSize = cleanService.getTotalSize();

        // A scan that finishes while paused is not delivered; the result stays in junkItems and
        // junkSize.
        if (listener != null && resumed) {
            listener.onFinished(junkSize, junkItems);
        }
    }

    @Override
    public void onCleanStart(Context context) {
    }

    @Override
    public void onCleanDone(Context context, long cleanedSize) {
        // Records the time of the clean in milliseconds since the epoch.
        ConfigManager.setAppCacheCleanTime(this, System.currentTimeMillis());
    }




    public static interface ScanListener {
        public void onProgress(int progress, long totalSize, String currentPackage);

        public void onFinished(long totalSize, List<TreeNode> caches);
    }
}
