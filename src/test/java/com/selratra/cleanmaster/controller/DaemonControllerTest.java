/*
 * Checks the broadcast control of ServerService. The start action starts ServerService with
 * is_start_by_ui set to false, and its binder answers as a server that is idle. The release action
 * stops that same component, and the launch-config action then starts and stops nothing. It also
 * checks that MdppService's onBind gives null.
 */
package com.selratra.cleanmaster.controller;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;

import com.connect.remote.aidl.IConnectCallback;
import com.connect.remote.aidl.IConnectService;
import com.selratra.cleanmaster.server.MdppService;
import com.selratra.cleanmaster.server.ServerService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowLooper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class DaemonControllerTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final ShadowApplication shadowApp = shadowOf(app);

    private void broadcast(String action) {
        app.sendBroadcast(new Intent(action));
        // Receivers run on the main looper, so it is idled before the caller reads what they
        // started or stopped.
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void startBroadcastRunsAnIdleServerThatReleaseStops() throws Exception {
        broadcast("com.mrclean.action.START_SOCKET_SERVER");
        Intent started = shadowApp.getNextStartedService();
        assertEquals(new ComponentName(app, ServerService.class), started.getComponent());
        // The default is true, so this passes only if the extra is present and false.
        assertFalse(started.getBooleanExtra("is_start_by_ui", true));

        // When onBind returns a local Stub, asInterface gives it back as is; any other binder is
        // wrapped in Proxy, whose calls travel as parcels.
        IConnectService service = IConnectService.Stub.asInterface(
                Robolectric.buildService(ServerService.class, started).create().get().onBind(started));
        // A callback with no methods; only its binder is passed.
        service.registerCallback(new IConnectCallback.Stub() {
        });
        // Port -1, not started, not paused, null info and an empty version: the server has not
        // been started.
        assertEquals(-1, service.getPort());
        assertFalse(service.isStarted());
        assertFalse(service.isPaused());
        assertNull(service.getInfo());
        assertEquals("", service.getVersion());

        broadcast("com.mrclean.action.RELEASE_SERVER_SERVICE");
        // The stop names the same component that was started.
        assertEquals(started.getComponent(), shadowApp.getNextStoppedService().getComponent());
        broadcast("com.mrclean.action.LAUNCH_CONFIG");
        // Both queues are already empty, so this action started and stopped nothing.
        assertNull(shadowApp.getNextStartedService());
        assertNull(shadowApp.getNextStoppedService());
    }

    @Test
    public void mdppServiceGivesNoBinder() {
        Intent intent = new Intent(app, MdppService.class);
        assertNull(Robolectric.buildService(MdppService.class, intent).create().get().onBind(intent));
    }
}
