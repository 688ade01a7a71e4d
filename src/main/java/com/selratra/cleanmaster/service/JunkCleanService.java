package com.selratra.cleanmaster.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageStats;
import android.os.AsyncTask;
import android.os.Binder;
import android.os.Build;
import android.os.Environment;
import android.os.IBinder;
import android.os.StatFs;

import com.selratra.cleanmaster.R;
import com.selratra.cleanmaster.b.Logger;
import com.selratra.cleanmaster.model.TreeNode;
import com.selratra.cleanmaster.util.ConfigManager;
import com.selratra.cleanmaster.util.DeviceInfoHelper;
import com.selratra.cleanmaster.util.PlatformHelper;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;

/**
 * Bound service that scans for junk and cleans it. It reports each phase to one OnActionListener
 * on the main thread through AsyncTask callbacks.
 */
public class JunkCleanService extends Service {
    public JunkCleanService() {
    }

    private String logTag = this.getClass().getName();
    private LocalBinder binder = new LocalBinder();
    private List<TreeNode> junkItems = new ArrayList<>();
    private OnActionListener listener; //监听服务的工作过程
    private TreeNode cacheJunk; //各缓存垃圾
    private TreeNode systemCache;
    private TreeNode residualJunk;
    private TreeNode adJunk;
    private TreeNode memoryJunk;
    private Method freeStorageMethod; //系统缓存清理方法
    private Method getPackageSizeInfoMethod;
    /**
     * Static, so it is shared by every instance, and volatile, so the scan thread sees a cancel
     * made on the main thread. startScan clears it and cancel sets it. The scan checks it only
     * between items and packages.
     */
    private static volatile boolean cancelled = false; //flag:用户是否取消扫描
    /**
     * If the last app-cache clean was less than 60 000 ms ago, the next scan is not a full scan.
     */
    private final int timeoutMillis = 60 * 1000; //缓存清理时间间隔；

    //各类垃圾随机生成大小的上限
    private long galleryCacheSize = 300 * 1024 * 1024L;
    private long mediumJunkSize = 30 * 1024 * 1024L;
    private long smallJunkSize = 3 * 1024 * 1024L;
    private long tinyJunkSize = 500 * 1024L;

    //下面是临时变量
    private long totalSize = 0; //垃圾总大小
    private String currentPackage; //当前正在清理或扫描的应用名或文件名；
    private boolean fullScan; //标志位：true表示本次扫描一定要返回扫描结果，哪怕是上次的缓存数据；


    //对象服务的回调接口
    public interface OnActionListener{
        /**
         * 扫描过程开始时的回调
         * @param context 该服务的上下文
         */
        public void onScanStart(Context context);

        /**
         * 扫描过程中的通知
         * @param context 该服务的上下文
         * @param progress 进度
         * @param max 最大值
         */
        public void onScanProgress(Context context,int progress, int max);

        /**
         * 扫描完成时的回调
         * @param treeNodes 扫描结果树数据
         */
        public void onScanDone(Context context,List<TreeNode> treeNodes);

        /**
         * 启动清理时的回调
         *
         */
        public void onCleanStart(Context context);

        /**
         * 清理完成时的回调
         * @param cleanedSize 已清理的垃圾大小
         */
        public void onCleanDone(Context context, long cleanedSize);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }


    @Override
    public void onCreate() {
        //根据不同的Android API版本获取方法句柄：
        try {
            // The reflective signature depends on the SDK level. Above 20 the call also takes a
            // user id; 24 and up use the AsUser variant.
            if (PlatformHelper.getSdkVersion() > Build.VERSION_CODES.M) {
                //API 24 及以上
                getPackageSizeInfoMethod = getPackageManager().getClass().getMethod("getPackageSizeInfoAsUser", String.class, int.class, android.content.pm.IPackageStatsObserver.class);
            } else if (PlatformHelper.getSdkVersion() > Build.VERSION_CODES.KITKAT_WATCH) {
                try {
                    //API 21 到 API 23 的调用方法getPackageSizeInfo
                    getPackageSizeInfoMethod = getPackageManager().getClass().getMethod("getPackageSizeInfo", String.class,int.class, android.content.pm.IPackageStatsObserver.class);
                } catch (Exception e) {
                    //不存在这个方法时，改用getPackageSizeInfoAsUser
                    Logger.error(logTag, "onCreate: 获取mGetPackageSizeInfoMethod对象出现异常：" + e.toString());
                    getPackageSizeInfoMethod = getPackageManager().getClass().getMethod("getPackageSizeInfoAsUser", String.class, int.class, android.content.pm.IPackageStatsObserver.class);
                }

            } else { //API 20 及以下
                // Any NoSuchMethodException jumps past the freeStorageAndNotify lookup too. Both
                // handles can stay null, and the scan and clean steps then skip the system cache.
                getPackageSizeInfoMethod = getPackageManager().getClass().getMethod("getPackageSizeInfo", String.class, android.content.pm.IPackageStatsObserver.class);
            }

            //用于系统缓存清理
            freeStorageMethod = getPackageManager().getClass().getMethod("freeStorageAndNotify", Long.TYPE, android.content.pm.IPackageDataObserver.class);

        } catch (NoSuchMethodException e) {
            Logger.error(logTag, "onCreate: 出现异常NoSuchMethodException：" + e.toString());
            e.printStackTrace();
        }
    }

    public void startScan() {
        // Cleared before the task is queued, so a cancel left over from an earlier scan does not
        // stop this one.
        cancelled = false;
        new ScanTask().execute();
    }

    public void cancel() {
        cancelled = true;
    }

    public void startClean() {
        new CleanTask().execute();
    }

    public void setOnActionListener(OnActionListener listener) {
        this.listener = listener;
    }


    public long getTotalSize() {
        return this.totalSize;
    }
    public String getCurrentPackage() {
        return this.currentPackage;
    }

    public class LocalBinder extends Binder {
        public JunkCleanService getService() {
            return JunkCleanService.this;
        }
    }

    /**
     * 清理进程
     */
    private class CleanTask extends AsyncTask<Void, Integer, Long> {
        @Override
        protected void onPreExecute() {
            if (listener != null) {
                listener.onCleanStart(JunkCleanService.this);
            }
        }

        @Override
        protected Long doInBackground(Void... params) {
            return runClean(params);
        }

        @Override
        protected void onPostExecute(Long cleanedSize) {
            notifyResult(cleanedSize);
        }

        protected Long runClean(Void... params) {
            // systemCache is set only by a scan, so a clean needs a scan to have run first.
            if (systemCache.isSelected() && freeStorageMethod != null) {
                final CountDownLatch freeLatch = new CountDownLatch(1);
                StatFs statFs = new StatFs(Environment.getDataDirectory().getAbsolutePath());
                // Block count times block size is the data partition's total capacity, not its
                // free space. Asking the system for that much space makes it drop as much cache as
                // it can.
                long dataCapacity = (long) statFs.getBlockCount() * statFs.getBlockSize();
                try {
                    //invoke:运行这个方法，第一个参数为方法的所有者对象，其余参数为传递给方法的参数
                    freeStorageMethod.invoke(getPackageManager(),dataCapacity, new android.content.pm.IPackageDataObserver.Stub() {
                        @Override
                        public void onRemoveCompleted(String packageName, boolean succeeded) {
                            System.out.println("startclean:" + packageName);
                            freeLatch.countDown();
                        }
                    });
                    // Blocks the background thread until the observer reports that the
                    // free-storage request is done.
                    freeLatch.await();
                } catch (InvocationTargetException | InterruptedException | IllegalAccessException e) {
                    e.printStackTrace();
                }
            }

            //根据选中项更新缺省设置
            long cleanedSize = 0;
            try {
                // A selected node with a nonzero level is reset directly. Otherwise its selected
                // children are reset. A stored 0 makes the next non-full scan report nothing for
                // that level.
                for (TreeNode node : junkItems) {
                    if (node.isSelected() && node.getLevel() != 0) {
                        //标记缓存已清理，下次如果没有扫描到新垃圾，应当返回0
                        ConfigManager.setCleanTime(JunkCleanService.this, node.getLevel(), 0);
                        cleanedSize += node.getSize();
                    } else {
                        if (node.getChildren() != null) {
                            for (TreeNode n : node.getChildren()) {
                                if (n.isSelected() && n.getLevel() != 0) {
                                    ConfigManager.setCleanTime(JunkCleanService.this, n.getLevel(), 0);
                                    cleanedSize += n.getSize();
                                }
                            }
                        }
                    }
                }
            } catch (Exception e1) {
                e1.printStackTrace();
            }
            // Returns the selected items' sizes from the last scan, not a measured amount freed.
            return cleanedSize;
        }

        protected void notifyResult(Long result) {
            if (listener != null) {
                listener.onCleanDone(JunkCleanService.this, result);
            }
        }

    }


    private class ScanTask extends AsyncTask<Void, Integer, List<TreeNode>> {
        private int progress = 0;

        @Override
        protected void onPreExecute() {
            // Runs on the main thread before the scan, so the categories and counters start empty
            // for every scan.
            junkItems.clear();
            cacheJunk = new TreeNode(getString(R.string.cache_junk));
            residualJunk = new TreeNode(getString(R.string.residual_junk));
            adJunk = new TreeNode(getString(R.string.ad_junk));
            memoryJunk = new TreeNode(getString(R.string.memory_junk));

            progress = 0;
            totalSize = 0;
            currentPackage = "";
            fullScan = true;
            long lastCacheTime = ConfigManager.getAppCacheCleanTime(JunkCleanService.this);
            if (lastCacheTime > 0) {
                long duration = System.currentTimeMillis() - lastCacheTime;
                // A recent clean makes this a partial scan. Levels whose stored value is 0 are
                // then left out instead of being filled again.
                if (duration < JunkCleanService.this.timeoutMillis) {
                    fullScan = false;
                }
            }
            if (listener != null) {
                listener.onScanStart(JunkCleanService.this);
            }

        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            reportProgress(values);
        }

        @Override
        protected List<TreeNode> doInBackground(Void... params) {
            return scanAll(params);
        }

        @Override
        protected void onPostExecute(List<TreeNode> result) {
            reportFinished(result);
        }

        /**
         * maxProgress values must rise from item to item and end at 100. Each item moves the
         * shared progress up to its own maximum.
         */
        protected List<TreeNode> scanAll(Void... params) {
            System.out.println("JunkCleanService start scan.");
            junkItems.add(cacheJunk);
            systemCache = new TreeNode(getString(R.string.cache_junk_system_cache),
                    R.string.cache_junk_system_cache, 1, 0, cacheJunk);
            scanSystemCache(systemCache, 30);

            scanItem(new TreeNode(getString(R.string.cache_junk_gallery),
                            R.string.cache_junk_gallery, 1, 0, cacheJunk),
                    galleryCacheSize, 50);

            //residualJunk
            junkItems.add(residualJunk);
            scanItem(new TreeNode(getString(R.string.residual_junk_browser),
                            R.string.residual_junk_browser, 1, 0, residualJunk),
                    mediumJunkSize, 60);

            scanItem(new TreeNode(getString(R.string.residual_junk_uninstalled),
                            R.string.residual_junk_uninstalled, 1, 0, residualJunk),
                    smallJunkSize, 70);

            scanItem(new TreeNode(getString(R.string.residual_junk_video),
                            R.string.residual_junk_video, 1, 0, residualJunk),
                    mediumJunkSize, 80);

            //adJunk
            junkItems.add(adJunk);
            scanItem(new TreeNode(getString(R.string.ad_junk_lightapp),
                            R.string.ad_junk_lightapp, 1, 0, adJunk),
                    tinyJunkSize, 81);

            scanItem(new TreeNode(getString(R.string.ad_junk_unknown),
                            R.string.ad_junk_unknown, 1, 0, adJunk),
                    tinyJunkSize, 82);

            scanItem(new TreeNode(getString(R.string.ad_junk_invalid_data),
                            R.string.ad_junk_invalid_data, 1, 0, adJunk),
                    tinyJunkSize, 83);

            scanItem(new TreeNode(getString(R.string.ad_junk_log),
                            R.string.ad_junk_log, 1, 0, adJunk),
                    tinyJunkSize, 85);

            //memoryJunk
            junkItems.add(memoryJunk);
            scanItem(new TreeNode(getString(R.string.memory_junk_search),
                            R.string.memory_junk_search, 1, 0, memoryJunk),
                    smallJunkSize, 90);

            scanItem(new TreeNode(getString(R.string.memory_junk_drm),
                            R.string.memory_junk_drm, 1, 0, memoryJunk),
                    smallJunkSize, 91);

            scanItem(new TreeNode(getString(R.string.memory_junk_net),
                            R.string.memory_junk_net, 1, 0, memoryJunk),
                    smallJunkSize, 92);

            scanItem(new TreeNode(getString(R.string.memory_junk_task),
                            R.string.memory_junk_task, 1, 0, memoryJunk),
                    smallJunkSize, 93);

            scanItem(new TreeNode(getString(R.string.memory_junk_package),
                            R.string.memory_junk_package, 1, 0, memoryJunk),
                    smallJunkSize, 100);

            System.out.println("JunkCleanService end scan.");
            // Drops any category left with no positive-size child, so an empty scan returns an
            // empty list.
            removeEmptyCategories();
            return junkItems;
        }


        protected void reportProgress(Integer... values) {
            if (listener != null) {
                listener.onScanProgress(JunkCleanService.this, values[0], values[1]);
            }
        }

        protected void reportFinished(List<TreeNode> result) {
            if (listener != null) {
                listener.onScanDone(JunkCleanService.this, result);
            }
        }

        private void scanSystemCache(TreeNode item, int maxProgress) {
            Logger.debug(logTag,"TaskScan:scanSystemCache");
            if (item != null && !cancelled && getPackageSizeInfoMethod != null) {

                // For each item, the value stored under getLevel() is read and written as the
                // item's size, not as a time.
                final long lastCleanTime = ConfigManager.getCleanTime(JunkCleanService.this, item.getLevel());
                List<ApplicationInfo> pkgInfos = getPackageManager().getInstalledApplications(PackageManager.GET_META_DATA);
                // One count per installed package. Each package counts down exactly once, either
                // when it is skipped on cancel or in its stats callback, so await cannot return
                // early.
                final CountDownLatch latch = new CountDownLatch(pkgInfos.size());
                try {
                    for (ApplicationInfo info : pkgInfos) {
                        if (getPackageSizeInfoMethod == null || cancelled) {
                            // 取消扫描
                            synchronized (latch) {
                                latch.countDown();
                            }
                            continue;// skip the rest
                        }
                        if (PlatformHelper.getSdkVersion() > Build.VERSION_CODES.KITKAT_WATCH) {
                            // 获取应用程序大小
                            getPackageSizeInfoMethod.invoke(getPackageManager(),
                                                            info.packageName, android.os.Process.myUid() / 100000, new android.content.pm.IPackageStatsObserver.Stub() {
                                        @Override
                                        public void onGetStatsCompleted(PackageStats packageStats, boolean succeeded) {
                                            onStatsReceived(packageStats, succeeded, lastCleanTime, item, maxProgress);
                                            synchronized (latch) {
                                                latch.countDown();
                                            }
                                        }
                                    }
                            );

                        } else {
                            getPackageSizeInfoMethod.invoke(getPackageManager(), info.packageName, new android.content.pm.IPackageStatsObserver.Stub() {
                                        @Override
                                        public void onGetStatsCompleted(PackageStats packageStats, boolean succeeded) {
                                            onStatsReceived(packageStats, succeeded, lastCleanTime, item, maxProgress);
                                            synchronized (latch) {
                                                latch.countDown();
                                            }
                                        }
                                    }
                            );
                        }
                    }
                    latch.await();//等待完成
                } catch (InvocationTargetException | InterruptedException | IllegalAccessException e) {
                    e.printStackTrace();
                }
                // Storing the summed cache size makes the next partial scan see a positive value
                // and count this level again.
                ConfigManager.setCleanTime(JunkCleanService.this, item.getLevel(), item.getSize());
                if (item.getSize() > 0) {
                    item.getParent().setSize(item.getParent().getSize() + item
                            .getSize());
                    List<TreeNode> items = item.getParent().getChildren();
                    if (items == null) {
                        items = new ArrayList<>();
                    }
                    items.add(item);
                    item.getParent().setChildren(items);
                }
            }
        }

        /**
         * Called on a binder thread for each package, several at once, so the sums are updated
         * under the task's lock. A failed or zero-cache result still advances progress so the bar
         * keeps moving.
         */
        private synchronized void onStatsReceived(PackageStats stats, boolean succeeded, long lastCleanTime, TreeNode item, int maxProgress) {
            if (succeeded && stats.cacheSize > 0) {
                currentPackage = stats.packageName;
                // On a partial scan, a level last stored as 0 (cleaned) adds nothing.
                if (fullScan || lastCleanTime > 0) {
                    totalSize += stats.cacheSize;
                    item.setSize(item.getSize() + stats.cacheSize);
                }
            }

            // Capped at maxProgress, so the system-cache phase never goes past its share of the
            // bar, however many packages there are.
            if (progress < maxProgress) {
                progress++;
            }
            publishProgress(progress, 100);
        }

        private void scanItem(TreeNode item, long maxJunkSize, int maxProgress) {

            if (item != null && !cancelled) {
                long lastCleanTime = ConfigManager.getCleanTime(JunkCleanService.this, item.getLevel());
                //fullScan= true 或者 最后清理时间是超时设定，重新生成新随机值
                if ((lastCleanTime == 0 && fullScan) || lastCleanTime < 0) {
                    lastCleanTime = DeviceInfoHelper.randomBelow(maxJunkSize);//清理时间暂时用于生成缓存数量
                    ConfigManager.setCleanTime(JunkCleanService.this, item.getLevel(), lastCleanTime);
                }

                // Skipped only on a partial scan after a clean (stored 0). Progress does not move
                // then, and the next item's loop catches up.
                if (lastCleanTime != 0 || fullScan) {//非全扫描，但是lastCleanTime==0，就是上次清理过，这次不用生成新随机数
                    item.setSize(lastCleanTime);
                    totalSize += lastCleanTime;
                    currentPackage = item.getName();
                    // Steps 100 ms at a time up to maxProgress, ending one past it. For example,
                    // from 31 to 50 is 20 steps, about 2 seconds.
                    while (progress <= maxProgress) {
                        try {
                            Thread.sleep(100);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        publishProgress(progress, 100);
                        progress++;
                    }
                    // Only items with a positive size are linked under their category and added to
                    // its size.
                    if (item.getSize() > 0) {
                        item.getParent().setSize(item.getParent().getSize() + item.getSize());
                        List<TreeNode> items = item.getParent().getChildren();
                        if (items == null) {
                            items = new ArrayList<>();
                        }
                        items.add(item);
                        item.getParent().setChildren(items);
                    }
                }

            }
        }

        void removeEmptyCategories() {
            if (cacheJunk.getSize() <= 0) {
                junkItems.remove(cacheJunk);
            }

            if (residualJunk.getSize() <= 0) {
                junkItems.remove(residualJunk);
            }

            if (adJunk.getSize() <= 0) {
                junkItems.remove(adJunk);
            }

            if (memoryJunk.getSize() <= 0) {
                junkItems.remove(memoryJunk);
            }
        }
    }

}
