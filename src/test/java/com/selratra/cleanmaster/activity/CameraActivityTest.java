/*
 * Feeds camera preview frames carrying QR codes into CameraActivity and checks how it handles
 * Wi-Fi share codes. setUp fires the fake surface's callbacks and then reaches the opened camera
 * through the camera manager. frame draws a code into an NV21 buffer, and show keeps delivering
 * that buffer while idling the main looper. The checks read the shadow WifiManager for the network
 * that was added and enabled, send connection broadcasts by hand, and read the activity's result
 * code and result extra.
 */
package com.selratra.cleanmaster.activity;

import android.content.Context;
import android.content.Intent;
import android.hardware.Camera;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.selratra.cleanmaster.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class CameraActivityTest {

    /**
     * A current code, as the first test's asserts show: SSID Home and key p;a:ss|w, whose own ; :
     * and | characters must survive parsing.
     */
    private static final String CURRENT = "3:ssid|Home;encr|WPA;pwd|p;a:ss|w";

    private ActivityController<CameraActivity> controller;
    private CameraActivity activity;
    private Camera camera;
    private WifiManager wifiManager;

    @Before
    public void setUp() {
        controller = Robolectric.buildActivity(CameraActivity.class).setup();
        activity = controller.get();
        ShadowSurfaceView.FakeSurfaceHolder holder =
                shadowOf((SurfaceView) activity.findViewById(R.id.preview_view)).getFakeSurfaceHolder();
        // Robolectric makes no real surface, so surfaceCreated is called by hand; iterating over a
        // copy keeps the loop valid if a callback changes the list.
        for (SurfaceHolder.Callback callback : new ArrayList<>(holder.getCallbacks())) {
            callback.surfaceCreated(holder);
        }
        // Read only after the callbacks, once the camera manager holds an opened camera.
        camera = ReflectionHelpers.getField(activity.getCameraManager(), "camera");
        wifiManager = (WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE);
    }

    @After
    public void tearDown() {
        controller.pause();
    }

    /** An NV21 preview frame: white, with the QR code of text (if any) drawn in its luminance plane. */
    private byte[] frame(String text) throws Exception {
        Camera.Size size = camera.getParameters().getPreviewSize();
        int width = size.width;
        int height = size.height;
        // NV21 holds a width*height luminance plane followed by half as many interleaved chroma
        // bytes; a 640x480 preview needs 307200 + 153600 = 460800 bytes.
        byte[] data = new byte[width * height * 3 / 2];
        // 128 is neutral chroma, so the frame carries no colour.
        Arrays.fill(data, (byte) 128);
        // Sets the whole luminance plane to 255, which is white.
        Arrays.fill(data, 0, width * height, (byte) 255);
        if (text != null) {
            // A height-by-height code, quiet zone included, fills the frame's height.
            BitMatrix code = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, height, height);
            for (int y = 0; y < height; y++) {
                for (int x = 0; x < height; x++) {
                    if (code.get(x, y)) {
                        // Dark modules become 0, shifted right by (width - height) / 2 to centre
                        // the square; for 640x480 that is 80 pixels.
                        data[y * width + (width - height) / 2 + x] = 0;
                    }
                }
            }
        }
        return data;
    }

    /** Keeps the frame in the preview, moving the main looper on, until done holds (10 s at most). */
    private void show(byte[] frame, BooleanSupplier done) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean()) {
            assertTrue("not done in time", System.currentTimeMillis() < deadline);
            // The same frame goes out on every pass, so whichever frame request is pending
            // receives it.
            shadowOf(camera).invokePreviewCallback(frame);
            Thread.sleep(5);
            // Advances the main looper by 10 ms, so delayed messages get their turn between
            // frames.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
        }
    }

    private boolean joining() {
        // Non-null once the activity has enabled a network, that is, once it has begun joining.
        return shadowOf(wifiManager).getLastEnabledNetwork() != null;
    }

    private void reportConnected(String ssid) {
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID(ssid);
        // The connection info is set before the broadcast, so it is already in place when the
        // broadcast is handled.
        shadowOf(wifiManager).setConnectionInfo(info);
        Intent intent = new Intent(WifiManager.NETWORK_STATE_CHANGED_ACTION);
        intent.putExtra(WifiManager.EXTRA_NETWORK_INFO, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        activity.sendBroadcast(intent);
        // Delivers the broadcast before the caller checks isFinishing.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private boolean result() {
        // The code is RESULT_OK on success and on failure alike; the outcome lies in the result
        // extra, read as false when it is absent.
        assertEquals(CameraActivity.RESULT_OK, shadowOf(activity).getResultCode());
        return shadowOf(activity).getResultIntent().getBooleanExtra("result", false);
    }

    @Test
    public void currentCodeJoinsTheNetworkAndFinishesOnceConnected() throws Exception {
        // a frame without a code is followed by the next one
        shadowOf(camera).invokePreviewCallback(frame(null));
        show(frame(CURRENT), this::joining);

        int networkId = shadowOf(wifiManager).getLastEnabledNetwork().first;
        WifiConfiguration config = shadowOf(wifiManager).getWifiConfiguration(networkId);
        // WifiConfiguration keeps both the SSID and the key in double quotes.
        assertEquals("\"Home\"", config.SSID);
        assertEquals("\"p;a:ss|w\"", config.preSharedKey);
        // A dialog stays up while the network is being joined.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());

        // A connection to another SSID does not finish the activity; only Home does.
        reportConnected("Elsewhere");
        assertFalse(activity.isFinishing());
        reportConnected("Home");
        assertTrue(activity.isFinishing());
        assertTrue(result());
    }

    @Test
    public void olderCodeShowsOldVersionMessageAndFinishesFalse() throws Exception {
        // The 2: prefix marks an older code, which gives a toast, a false result and no added
        // network.
        show(frame("2:ssid|Home;pwd|secret"), activity::isFinishing);

        assertEquals(activity.getString(R.string.wifi_fail_old_version), ShadowToast.getTextOfLatestToast());
        assertFalse(result());
        assertTrue(wifiManager.getConfiguredNetworks().isEmpty());
    }

    @Test
    public void otherTextClosesTheDialogAndScanningGoesOn() throws Exception {
        // Text that is not a share code closes the dialog and leaves the activity scanning, as the
        // later join shows.
        show(frame("12:30 lunch"), () -> ShadowDialog.getLatestDialog() != null
                && !ShadowDialog.getLatestDialog().isShowing());
        assertFalse(activity.isFinishing());

        show(frame(CURRENT), this::joining);
    }

    @Test
    public void failedJoinFinishesFalse() throws Exception {
        // addNetwork fails, so the activity finishes with a false result.
        shadowOf(wifiManager).setAddNetworkFailure();
        show(frame(CURRENT), activity::isFinishing);

        assertFalse(result());
    }
}
