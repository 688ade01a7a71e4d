/*
 * Clients bind, take the service from LocalBinder.getService, register a ClearListener and then
 * call startScan or cleanCache; killBackgroundProcesses acts at once on the caller's thread. Each
 * start makes a fresh AsyncTask whose doInBackground works off the main thread. Its onPreExecute,
 * onProgressUpdate and onPostExecute pass results to the listener, which is read at callback time
 * and skipped when null. The system services are fetched in onCreate and shared by both tasks.
 */
package com.selratra.cleanmaster.service;

import android.app.ActivityManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.IPackageDataObserver;
import android.content.pm.IPackageStatsObserver;
import android.content.pm.PackageManager;
import android.content.pm.PackageStats;
import android.os.AsyncTask;
import android.os.Binder;
import android.os.Debug;
import android.os.Environment;
import android.os.IBinder;
import android.os.StatFs;

import com.selratra.cleanmaster.model.SortableApp;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicLong;

/**
 * Bound service that scans the running apps with their memory and stops the ones it is asked to,
 * and frees the system cache.
 * It reports to one ClearListener on the main thread through AsyncTask callbacks.
 */
public class CoreService extends Service {

    /**
     * getService returns the service object itself, so only clients in the same process can use
     * this binder.
     */
    private LocalBinder binder = new LocalBinder();
    /**
     * One listener at a time: setting a new one replaces the old, and a task already running
     * reports to whichever listener is set when each callback runs.
     */
    private ClearListener listener;
    private ActivityManager activityManager;
    private PackageManager packageManager;

    /**
     * A scan calls onScanStarted, then onScanProgress once per process, then onJunkFound and
     * onScanFinished together; cleanCache ends with onCleanFinished only.
     */
    public interface ClearListener {
        public void onScanStarted(Context context);

        public void onScanProgress(Context context, int progress, int max);

        /**
         * One entry per package: label is the package name, memorySize its memory in bytes,
         * checked tells a system app.
         */
        public void onJunkFound(Context context, List<SortableApp> apps);

        public void onScanFinished(Context context);

        public void onCleanFinished(Context context, long cleanedSize);
    }

    public class LocalBinder extends Binder {
        public CoreService getService() {
            return CoreService.this;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // The public methods use these fields, so they work only after onCreate, which runs before
        // any client is bound.
        activityManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        packageManager = getPackageManager();
    }

    public void setOnActionListener(ClearListener listener) {
        this.listener = listener;
    }

    public void startScan() {
        new ScanTask().execute();
    }

    public void killBackgroundProcesses(String packageName) {
        // Synchronous, and needs the KILL_BACKGROUND_PROCESSES permission; only that package's
        // background processes are ended.
        activityManager.killBackgroundProcesses(packageName);
    }

    /**
     * Sums the installed apps' cache sizes, frees the system cache and reports the sum through
     * onCleanFinished.
     */
    public void cleanCache() {
        new CleanCacheTask().execute();
    }

    private class ScanTask extends AsyncTask<Void, Integer, List<SortableApp>> {
        @Override
        protected void onPreExecute() {
            if (listener != null) {
                listener.onScanStarted(CoreService.this);
            }
        }

        @Override
        protected List<SortableApp> doInBackground(Void... params) {
            List<ActivityManager.RunningAppProcessInfo> processes = activityManager.getRunningAppProcesses();
            // A null list is treated as nothing running: no progress is published and the listener
            // gets an empty list.
            if (processes == null) {
                processes = new ArrayList<ActivityManager.RunningAppProcessInfo>();
            }
            // A package running in several processes gets one entry holding their memory summed.
            LinkedHashMap<String, SortableApp> apps = new LinkedHashMap<String, SortableApp>();
            for (int i = 0; i < processes.size(); i++) {
                ActivityManager.RunningAppProcessInfo process = processes.get(i);
                Debug.MemoryInfo[] memory = activityManager.getProcessMemoryInfo(new int[]{process.pid});
                // total PSS is in kB
                long size = memory != null && memory.length > 0 ? memory[0].getTotalPss() * 1024L : 0;
                // Without a package list, the process name is tried as a package name; one that is
                // not installed is skipped below.
                String[] packages = process.pkgList != null ? process.pkgList : new String[]{process.processName};
                for (String packageName : packages) {
                    SortableApp app = apps.get(packageName);
                    if (app == null) {
                        try {
                            ApplicationInfo info = packageManager.getApplicationInfo(packageName, 0);
                            app = new SortableApp();
                            // label holds the package name, not the app's display label.
                            app.label = packageName;
                            app.icon = info.loadIcon(packageManager);
                            app.checked = (info.flags & ApplicationInfo.FLAG_SYSTEM) != 0;
                            apps.put(packageName, app);
                        } catch (PackageManager.NameNotFoundException e) {
                            // not an installed package, so nothing to stop by name
                            continue;
                        }
                    }
                    // Each package of a shared process gets that process's full size: PSS 20000 kB
                    // with pkgList {a, b} adds 20,480,000 bytes to both a and b.
                    app.memorySize += size;
                }
                // Progress counts processes, not packages: the third of 40 processes publishes 3,
                // 40.
                publishProgress(i + 1, processes.size());
            }
            // LinkedHashMap keeps packages in the order their processes first appeared.
            return new ArrayList<SortableApp>(apps.values());
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            if (listener != null) {
                listener.onScanProgress(CoreService.this, values[0], values[1]);
            }
        }

        @Override
        protected void onPostExecute(List<SortableApp> result) {
            if (listener != null) {
                listener.onJunkFound(CoreService.this, result);
                listener.onScanFinished(CoreService.this);
            }
        }
    }

    private class CleanCacheTask extends AsyncTask<Void, Void, Long> {
        @Override
        protected Long doInBackground(Void... params) {
            final AtomicLong cacheSize = new AtomicLong();
            List<ApplicationInfo> apps = packageManager.getInstalledApplications(PackageManager.GET_META_DATA);
            // one count per package: each stats callback counts down once
            final CountDownLatch statsLatch = new CountDownLatch(apps.size());
            // Counted down by the single callback of the free call.
            final CountDownLatch freeLatch = new CountDownLatch(1);
            try {
                // Hidden calls, so looked up by reflection. This size call is there at every API
                // level; from API 17 it asks for the calling user's sizes.
                Method getPackageSizeInfo = packageManager.getClass().getMethod(
                        "getPackageSizeInfo", String.class, IPackageStatsObserver.class);
                for (ApplicationInfo info : apps) {
                    // Callbacks arrive on binder threads, so the sum is an AtomicLong and the
                    // waits use latches.
                    getPackageSizeInfo.invoke(packageManager, info.packageName, new IPackageStatsObserver.Stub() {
                        @Override
                        public void onGetStatsCompleted(PackageStats stats, boolean succeeded) {
                            // A failed lookup still counts down and adds nothing, so statsLatch
                            // can reach zero.
                            if (succeeded) {
                                cacheSize.addAndGet(stats.cacheSize);
                            }
                            statsLatch.countDown();
                        }
                    });
                }
                // No timeout: this blocks until every package has answered. With no installed apps
                // the latch starts at zero and passes at once.
                statsLatch.await();
                // Asking for the data partition's whole capacity makes the system drop all the
                // cache it can.
                StatFs statFs = new StatFs(Environment.getDataDirectory().getAbsolutePath());
                // The cast comes before multiplying to keep the product in long: 4,000,000 blocks
                // of 4096 bytes is 16,384,000,000, past int range.
                long size = (long) statFs.getBlockCount() * statFs.getBlockSize();
                packageManager.getClass().getMethod("freeStorageAndNotify", Long.TYPE, IPackageDataObserver.class)
                        .invoke(packageManager, size, new IPackageDataObserver.Stub() {
                            @Override
                            public void onRemoveCompleted(String packageName, boolean succeeded) {
                                freeLatch.countDown();
                            }
                        });
                freeLatch.await();
            } catch (NoSuchMethodException | InvocationTargetException | IllegalAccessException | InterruptedException e) {
                // Any failure or interruption ends the work here, but the sum gathered until then
                // is still returned; it is 0 if the first lookup failed.
                e.printStackTrace();
            }
            // The reported figure is the cache sizes measured before the free call, not a number
            // of bytes the system reports freed.
            return cacheSize.get();
        }

        @Override
        protected void onPostExecute(Long cacheSize) {
            if (listener != null) {
                listener.onCleanFinished(CoreService.this, cacheSize);
            }
        }
    }
}
