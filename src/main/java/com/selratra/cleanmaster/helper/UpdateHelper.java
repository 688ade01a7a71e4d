/*
 * Checks for a newer app version through the Pgyer update SDK, downloads the APK on a background
 * thread and offers to install it. checkUpdate stores the context and dialog flag in static fields
 * and registers a listener. The listener's callback compares the server version code, and the
 * saved file's MD5, with values kept in ConfigManager to choose between downloading and offering
 * the file already saved. Dialog and failure notices go out as message codes through HandlerCenter
 * instead of being shown directly; showConfirmDialog then installs the file at downloadedPath or
 * starts a download. All state is static and shared, so every later step uses the context from the
 * most recent checkUpdate call.
 */
package com.selratra.cleanmaster.helper;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.widget.Toast;

import com.selratra.cleanmaster.R;
import com.selratra.cleanmaster.base.HandlerCenter;
import com.selratra.cleanmaster.b.Logger;
import com.selratra.cleanmaster.core.StoragePaths;
import com.selratra.cleanmaster.ui.CommonDialog;
import com.selratra.cleanmaster.util.ConfigManager;
import com.selratra.cleanmaster.util.InstallChecker;
import com.selratra.cleanmaster.util.Md5Util;
import com.pgyersdk.javabean.AppBean;
import com.pgyersdk.update.PgyUpdateManager;
import com.pgyersdk.update.UpdateManagerListener;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class UpdateHelper {

    private static final String TAG = "UpdateHelper";

    /**
     * Set by checkUpdate and used for toasts, dialogs, preferences and startActivity;
     * registerUpdateListener casts it to Activity, so it has to be one.
     */
    private static Context appContext;
    private static boolean showDialog = false;
    private static String updateDir = "";
    /**
     * Path of the APK to install, set either to the saved path from an earlier download or to a
     * newly downloaded file.
     */
    private static String downloadedPath = "";
    private static String latestAppInfo = "";
    /**
     * Read by showConfirmDialog to pick both the wording and the action of the OK button.
     */
    private static boolean downloaded = false;
    /**
     * True while a check is outstanding; either listener callback clears it.
     */
    private static boolean checking = false;

    /**
     * 检查应用程序更新
     *
     * @param context 上下文
     */
    public static void checkUpdate(Context context) {
        checkUpdate(context, false);
    }

    /**
     * 检查是否有应用程序更新
     *
     * @param context      上下文
     * @param showDialog   是否显示对话框
     */

    public static void checkUpdate(Context context, boolean showDialog) {

        Logger.info(TAG, "CheckUpdate");
        UpdateHelper.appContext = context;
        UpdateHelper.showDialog = showDialog;
        // For example <external storage>/<rootFolder>/update/.
        UpdateHelper.updateDir = Environment.getExternalStorageDirectory()
                .toString()
                + "/"
                + StoragePaths.rootFolder
                + "/update/";

        // 如果正在检查中且不是让这个提示，则不再重新提示
        if (!checking || showDialog) {
            // The static fields above are overwritten even when the call is dropped here.
            checking = true;
            registerUpdateListener();
        }

    }

    /**
     * 显示更新对话框
     *
     * @param isDownloaded     更新文件包是否下载完成
     */
    private static void showUpdateDialog(boolean isDownloaded) {
        Logger.info(TAG, "ShowDialog: isDownloaded = " + isDownloaded);
        // Kept for showConfirmDialog, which runs later from the dispatched message.
        downloaded = isDownloaded;
        // The dialog is not shown here because this can run on the download thread; message 9000
        // hands the request on through HandlerCenter.
        HandlerCenter.getInstance().dispatch(9000);
    }

    /**
     * 更新提示
     *
     * @param stringId   Toast通知的字符串ID
     */
    public static void showToast(int stringId) {
        Toast.makeText(appContext, stringId, Toast.LENGTH_SHORT).show();
    }

    /**
     * Button 2 is preselected and carries the OK text: it installs when the file is already
     * downloaded, and otherwise starts a download that reports failures. Button 1 gets no listener
     * here.
     */
    public static void showConfirmDialog() {
        CommonDialog confirmDialog = new CommonDialog(appContext);
        if (downloaded) {
            confirmDialog.setContent(appContext.getString(R.string.UMDialog_InstallAPK));
        } else {
            confirmDialog.setContent(appContext.getString(R.string.UMDialog_IsNeedDownload));
        }
        confirmDialog.setIconResource(R.drawable.dialog_login);
        confirmDialog.setButton1Text(appContext.getString(R.string.button_cancel));
        confirmDialog.setButton2Text(appContext.getString(R.string.button_ok));
        confirmDialog.setSelectedButton(R.id.dialog_button_2);
        confirmDialog.setButton2Listener(new CommonDialog.ButtonClickListener() {
            @Override
            public void onButtonClick() {
                if (downloaded)
                    doUpdate();
                else
                    downloadApk(true);

            }
        });
        confirmDialog.show();
    }

    /**
     * 检查版本更新
     */
    private static void registerUpdateListener() {
        PgyUpdateManager.register((Activity) appContext,
                new UpdateManagerListener() {
                    @Override
                    public void onUpdateAvailable(String result) {
                        checking = false;
                        // The raw result string is kept in latestAppInfo so that it can be passed
                        // to the SDK after a download finishes.
                        AppBean appBean = getAppBeanFromString(result);
                        UpdateHelper.latestAppInfo = result;
                        boolean isNeedDown = false; // 是否需要下载
                        String localVersionCode = ConfigManager.getUpdateVersionCode(appContext);
                        String fileSavePath = ConfigManager.getUpdateFileSavePath(appContext);

                        // A download is needed when the server version code differs from the saved
                        // one, or when they match but the saved file is missing or its MD5 differs
                        // from the stored MD5. For example, equal codes, an existing file and a
                        // matching MD5 lead to no download and an install dialog.
                        if (!localVersionCode.equals(appBean.getVersionCode())) {
                            isNeedDown = true;
                        } else {
                            File f = new File(fileSavePath);
                            if (f.exists()) {
                                String fileMD5FromDB = ConfigManager.getUpdateFileMd5(appContext);
                                Logger.info(TAG, "onUpdateAvailable: fileMD5FromDB = " + fileMD5FromDB);
                                String fileMD5 = Md5Util.computeFileMd5(f);
                                Logger.info(TAG, "onUpdateAvailable: fileMD5 = " + fileMD5);
                                if (!fileMD5FromDB.equals(fileMD5)) {
                                    isNeedDown = true;
                                }
                            } else {
                                isNeedDown = true;
                            }
                        }

                        if (isNeedDown) {
                            Logger.info(TAG, "onNoUpdateAvailable: isNeedDown = " + isNeedDown);
                            // Saved before downloading, because downloadApk reads the URL back
                            // from ConfigManager.
                            ConfigManager.setUpdateVersionCode(appContext, appBean.getVersionCode());
                            ConfigManager.setUpdateVersionName(appContext, appBean.getVersionName());
                            ConfigManager.setUpdateDownloadUrl(appContext, appBean.getDownloadURL());
                            ConfigManager.setUpdateReleaseNote(appContext, appBean.getReleaseNote());


                            // When downloading is not allowed right now, the user is told only if
                            // showDialog is set, and that dialog offers the download.
                            if (InstallChecker.canDownload(appContext)) {
                                downloadApk(showDialog);
                            } else {
                                if (showDialog)
                                    showUpdateDialog(false);
                            }
                        } else {
                            // Same version and an intact file: the saved file is reused and
                            // installing is offered at once.
                            downloadedPath = fileSavePath;
                            showUpdateDialog(true);
                        }
                    }

                    @Override
                    public void onNoUpdateAvailable() {
                        checking = false;
                        Logger.info(TAG, "onNoUpdateAvailable: No update available!");
                        // Only explicit checks report that there is no update; silent checks stay
                        // quiet.
                        if (showDialog)
                            HandlerCenter.getInstance().dispatch(9001);
                    }
                });
    }

    /**
     * 下载新版本
     *
     * @param showDialog     是否提示下载失败
     */
    static void downloadApk(final boolean showDialog) {
        // 开线程下载
        new Thread() {
            public void run() {
                // The current milliseconds make each download's file name unique: rootFolder, then
                // the time, then .apk.
                long time = System.currentTimeMillis();
                String fileName = StoragePaths.rootFolder + time + ".apk";

                String downloadUrl = ConfigManager.getUpdateDownloadUrl(appContext);

                Logger.info(TAG, "downFile: start download");
                HttpClient httpClient = new DefaultHttpClient();
                HttpGet httpGet = new HttpGet(downloadUrl);
                FileOutputStream outputStream = null;
                try {
                    File f = new File(updateDir);
                    if (!f.exists())
                        f.mkdirs();
                    String filePath = updateDir + "/" + fileName;

                    // A blocking HTTP GET, which is why this work runs on its own thread.
                    HttpResponse response = httpClient.execute(httpGet);
                    HttpEntity entity = response.getEntity();
                    long length = entity.getContentLength();
                    InputStream is = entity.getContent();

                    if (is != null) {
                        File file = new File(updateDir, fileName);
                        outputStream = new FileOutputStream(file);
                        // Copies 1 KB at a time until read returns -1 at the end of the stream.
                        byte[] buffer = new byte[1024];
                        int bytesRead = 0;
                        while ((bytesRead = is.read(buffer)) != -1) {
                            outputStream.write(buffer, 0, bytesRead);
                        }
                        is.close();
                    }
                    outputStream.flush();
                    if (outputStream != null) {
                        outputStream.close();
                    }

                    Logger.info(TAG, "downFile: end download");

                    // MD5 and path are recorded only once the file exists, so the next check can
                    // reuse it instead of downloading again.
                    f = new File(filePath);
                    if (f.exists()) {
                        Logger.info(TAG, "downFile: 保存升级包信息并弹窗");
                        String fileMD5 = Md5Util.computeFileMd5(f);
                        ConfigManager.setUpdateFileMd5(appContext, fileMD5);
                        ConfigManager.setUpdateFileSavePath(appContext, filePath);
                        UpdateManagerListener
                                .updateLocalBuildNumber(latestAppInfo);
                        downloadedPath = filePath;
                        showUpdateDialog(true);
                    }

                } catch (Exception e) {
                    Logger.error(TAG, "downFile: 下载升级包出现异常：" + e.toString());
                    // Failure is reported through message 9003 only when the caller asked for
                    // dialogs.
                    if (showDialog)
                        HandlerCenter.getInstance().dispatch(9003);
                } finally {
                    // Also after an error: the connection and a half-written file are let go.
                    httpClient.getConnectionManager().shutdown();
                    try {
                        if (outputStream != null)
                            outputStream.close();
                    } catch (Exception e) {
                    }
                }
            }
        }.start();
    }

    /**
     * 安装应用程序
     */
    private static void openInstaller() {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setDataAndType(Uri.parse("file://" + downloadedPath),
                    "application/vnd.android.package-archive");
            appContext.startActivity(intent);
        } catch (Exception e) {
            Logger.error(TAG, "DoUpdate: 更新出现异常：" + e.toString());
        }
    }

    /**
     * Called by the confirm dialog's OK button once the APK is already downloaded.
     */
    static void doUpdate() {
        openInstaller();
    }
}
