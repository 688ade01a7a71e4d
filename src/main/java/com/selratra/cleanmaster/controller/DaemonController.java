/*
 * Routes broadcast actions to ServerService: one action starts it through startServer and another
 * stops it with stopService. startServer is public and static, so other code can start the same
 * service directly and say whether a UI started it.
 */
package com.selratra.cleanmaster.controller;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.selratra.cleanmaster.b.Logger;
import com.selratra.cleanmaster.server.ServerService;

public class DaemonController extends BroadcastReceiver
{
    @Override
    public void onReceive(Context context, Intent intent)
    {
        String action = intent.getAction();

        if ("com.mrclean.action.START_SOCKET_SERVER".equals(action))
        {
            startServer(context, false);
        }
        else if ("com.mrclean.action.RELEASE_SERVER_SERVICE".equals(action))
        {
            Logger.debug("DaemonController BroadcastReceiver",
                    "com.mrclean.action.RELEASE_SERVER_SERVICE");
            Intent stopIntent = new Intent(context, ServerService.class);
            context.stopService(stopIntent);
        }
        else if ("com.mrclean.action.LAUNCH_CONFIG".equals(action))
        {

        }
    }

    /**
     * Packs the flag into a Bundle under "is_start_by_ui"; a start from the receiver always passes
     * false.
     */
    public static void startServer(Context context, boolean isStartedByUi)
    {
        Intent serverIntent = new Intent(context, ServerService.class);
        Bundle extras = new Bundle();
        extras.putBoolean("is_start_by_ui", isStartedByUi);
        serverIntent.putExtras(extras);
        context.startService(serverIntent);
    }
}
