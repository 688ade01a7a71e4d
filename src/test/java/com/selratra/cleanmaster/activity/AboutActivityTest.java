/*
 * Drives the About screen's update check against a local HttpServer. The server answers with JSON
 * at /latest, sends a full build at /app.apk and a cut-off one at /broken.apk. Each test opens
 * home and then About, and calls serve to set the network type and the answer and to point the
 * update URL property at the server. It then taps the version and waits for the dialog or the
 * toast. The first test follows a Wi-Fi download through the stored MD5 and version to the install
 * intent; the second covers an up-to-date answer and a broken download on mobile.
 */
package com.selratra.cleanmaster.activity;

import static com.selratra.cleanmaster.activity.MainActivityTest.idleUntil;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.widget.TextView;

import com.selratra.cleanmaster.R;
import com.selratra.cleanmaster.base.HandlerCenter;
import com.selratra.cleanmaster.ui.CommonDialog;
import com.selratra.cleanmaster.util.ConfigManager;
import com.selratra.cleanmaster.util.DatabaseManager;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.math.BigInteger;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

/** The update check from the version in About, against an update server on this machine. */
@RunWith(RobolectricTestRunner.class)
public class AboutActivityTest {

    /**
     * The served build is 24 bytes, and the first test expects the app to store its MD5.
     */
    private static final byte[] APK = "a newer build of the app".getBytes(StandardCharsets.UTF_8);
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Counts requests to /app.apk, so the first test can prove that a second check reused the kept
     * file.
     */
    private final AtomicInteger downloads = new AtomicInteger();
    private HttpServer server;
    private String base;
    /**
     * Written by serve on the test thread and read by the server's handler thread, hence volatile.
     */
    private volatile String latest;

    @Before
    public void setUp() throws IOException {
        // Clears both singletons so that instances built against an earlier test's application are
        // not reused.
        ReflectionHelpers.setStaticField(DatabaseManager.class, "instance", null);
        ReflectionHelpers.setStaticField(HandlerCenter.class, "instance", null);
        // Port 0 lets the system pick a free port; base is built from the port actually bound.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/latest", new HttpHandler() {
            public void handle(HttpExchange exchange) throws IOException {
                send(exchange, latest.getBytes(StandardCharsets.UTF_8), 0);
            }
        });
        server.createContext("/app.apk", new HttpHandler() {
            public void handle(HttpExchange exchange) throws IOException {
                downloads.incrementAndGet();
                send(exchange, APK, 0);
            }
        });
        // Promises more bytes than it sends, then hangs up.
        server.createContext("/broken.apk", new HttpHandler() {
            public void handle(HttpExchange exchange) throws IOException {
                send(exchange, APK, 1000);
            }
        });
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    /**
     * The headers promise the larger of promised and the body length. /app.apk gets an exact
     * 24-byte length, while /broken.apk promises 1000 bytes but sends 24 before close, which the
     * client sees as a cut-off body. The max also means a non-empty answer never passes 0, which
     * this server treats as chunked.
     */
    private static void send(HttpExchange exchange, byte[] body, int promised) throws IOException {
        exchange.sendResponseHeaders(200, Math.max(promised, body.length));
        exchange.getResponseBody().write(body);
        exchange.close();
    }

    @After
    public void tearDown() {
        // Removes the update URL so that later tests don't reach this server, which is stopped
        // next.
        System.clearProperty("pgyer.update.url");
        server.stop(0);
    }

    /**
     * Opens the home screen, then About on top. The home's own start-up check is marked done: its
     * late answer would read the flag of About's check (UpdateHelper keeps one, statically).
     */
    private AboutActivity homeThenAbout() {
        ReflectionHelpers.setField(app, "updateChecked", true);
        Robolectric.buildActivity(MainActivity.class).setup();
        // Not made visible: once laid out, the partner list polls its scroller on every loop pass.
        return Robolectric.buildActivity(AboutActivity.class).create().start().resume().get();
    }

    /**
     * The network type picks the path: the tests expect Wi-Fi to download at once and mobile only
     * to offer. serve(2, "/app.apk", TYPE_WIFI) answers versionCode "2", versionName "1.2" and
     * downloadURL base + "/app.apk"; the version code is sent as a JSON string.
     */
    private void serve(int versionCode, String downloadPath, int networkType) {
        ConnectivityManager manager = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(manager).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                networkType, 0, true, NetworkInfo.State.CONNECTED));
        latest = "{\"versionCode\": \"" + versionCode + "\", \"versionName\": \"1." + versionCode
                + "\", \"downloadURL\": \"" + base + downloadPath + "\", \"releaseNote\": \"Faster\"}";
        System.setProperty("pgyer.update.url", base + "/latest");
    }

    private CommonDialog tapVersionForDialog(AboutActivity about) throws Exception {
        // Without this reset, a dialog left from an earlier tap would end the wait at once.
        ShadowDialog.reset();
        about.tvVersion.performClick();
        idleUntil(() -> ShadowDialog.getLatestDialog() != null);
        return (CommonDialog) ShadowDialog.getLatestDialog();
    }

    private String content(CommonDialog dialog) {
        return ((TextView) dialog.findViewById(R.id.content_text)).getText().toString();
    }

    @Test
    public void newerBuildOnWifiIsDownloadedThenOfferedAndInstalled() throws Exception {
        AboutActivity about = homeThenAbout();
        serve(2, "/app.apk", ConnectivityManager.TYPE_WIFI);
        CommonDialog dialog = tapVersionForDialog(about);

        File dir = new File(Environment.getExternalStorageDirectory(), "CleanMaster/update");
        File apk = new File(ConfigManager.getUpdateFileSavePath(app));
        // Canonical files compare equal even when one path goes through a symlink or a relative
        // part.
        assertEquals(dir.getCanonicalFile(), apk.getParentFile().getCanonicalFile());
        assertArrayEquals(APK, Files.readAllBytes(apk.toPath()));
        // BigInteger drops leading zero bytes, so %032x pads the result back to 32 hex digits.
        String md5 = String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(APK)));
        assertEquals(md5, ConfigManager.getUpdateFileMd5(app));
        // The version code is kept as the string taken from the answer.
        assertEquals("2", ConfigManager.getUpdateVersionCode(app));
        assertEquals(app.getString(R.string.UMDialog_InstallAPK), content(dialog));

        // Button 2 installs: it starts an ACTION_VIEW for the saved file with the package-archive
        // MIME type.
        dialog.findViewById(R.id.dialog_button_2).performClick();
        Intent install = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals(apk.getCanonicalFile(), new File(install.getData().getPath()).getCanonicalFile());

        // Asked again, the kept build still matches its MD5 and is offered without downloading.
        assertEquals(app.getString(R.string.UMDialog_InstallAPK), content(tapVersionForDialog(about)));
        // One download across both checks shows that the second offer came from the kept file.
        assertEquals(1, downloads.get());
    }

    @Test
    public void sameVersionIsLatestAndAFailedDownloadIsReported() throws Exception {
        AboutActivity about = homeThenAbout();
        serve(1, "/app.apk", ConnectivityManager.TYPE_WIFI);
        // Version 1 is answered as not newer, so no dialog appears, only the update_new toast.
        about.tvVersion.performClick();
        idleUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(app.getString(R.string.update_new), ShadowToast.getTextOfLatestToast());

        // Off Wi-Fi the newer build is only offered; OK starts the download, which breaks off.
        ShadowToast.reset();
        serve(2, "/broken.apk", ConnectivityManager.TYPE_MOBILE);
        CommonDialog offer = tapVersionForDialog(about);
        assertEquals(app.getString(R.string.UMDialog_IsNeedDownload), content(offer));
        offer.findViewById(R.id.dialog_button_2).performClick();
        idleUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals(app.getString(R.string.update_download_error), ShadowToast.getTextOfLatestToast());
        // A failed download leaves no saved path behind.
        assertTrue(ConfigManager.getUpdateFileSavePath(app).isEmpty());
    }
}
