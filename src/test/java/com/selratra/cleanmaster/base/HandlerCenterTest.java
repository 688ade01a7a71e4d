/*
 * Checks that HandlerCenter's shared instance hands each dispatched code, as the message's what,
 * to every registered handler in the order they were added, and that a removed handler gets
 * nothing more.
 */
package com.selratra.cleanmaster.base;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class HandlerCenterTest {

    @Test
    public void dispatchReachesEveryRegisteredHandlerUntilRemoved() {
        final List<String> received = new ArrayList<String>();
        Handler first = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                received.add("first:" + msg.what);
            }
        };
        Handler second = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                received.add("second:" + msg.what);
            }
        };
        // The instance is shared, so the test removes both handlers again by the end and later
        // tests get no messages here.
        HandlerCenter center = HandlerCenter.getInstance();
        center.addHandler(first);
        center.addHandler(second);

        // Delivery runs on the main looper, so it is idled before second is removed; 9000
        // therefore reaches both handlers.
        center.dispatch(9000);
        ShadowLooper.idleMainLooper();
        center.removeHandler(second);
        center.dispatch(9001);
        ShadowLooper.idleMainLooper();
        center.removeHandler(first);

        // For one code, first is reached before second, and 9001 reaches only first.
        assertEquals(Arrays.asList("first:9000", "second:9000", "first:9001"), received);
    }
}
