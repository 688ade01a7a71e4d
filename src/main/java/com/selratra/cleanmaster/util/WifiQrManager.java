package com.selratra.cleanmaster.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.NetworkInfo;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiManager;
import android.os.Handler;

import com.selratra.cleanmaster.core.ApplicationEx;

/**
 * Reads the Wi-Fi codes this app scans and joins the network they name. A code's text is
 * "VERSION:ssid|NAME;encr|TYPE;pwd|PASSWORD", TYPE being WPA, WEP or nopass; codes of older
 * versions have no encr| field. The password comes last and is taken whole, so it may hold any
 * character.
 */
public class WifiQrManager {
    private static WifiQrManager instance;
    private OnSuccessListener onSuccessListener;

    public interface OnSuccessListener {
        void onSuccess();
    }

    /**
     * What parse found: code 0 for this app's code, with its fields before the password in data
     * and the password itself; 1 for any other text.
     */
    public static class ParseResult {
        public int code;
        public String data;
        public String password;
    }

    public static synchronized WifiQrManager getInstance() {
        if (instance == null) {
            instance = new WifiQrManager();
        }
        return instance;
    }

    public void setOnSuccessListener(OnSuccessListener onSuccessListener) {
        this.onSuccessListener = onSuccessListener;
    }

    /** The number before the first colon, or -1 when the text does not start with one. */
    public int getVersion(String text) {
        int colon = text.indexOf(':');
        try {
            return colon > 0 ? Integer.parseInt(text.substring(0, colon)) : -1;
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    public ParseResult parse(String text, int version) {
        ParseResult result = new ParseResult();
        String prefix = version + ":";
        if (version < 0 || !text.startsWith(prefix + "ssid|")) {
            result.code = 1;
            return result;
        }
        String fields = text.substring(prefix.length());
        int pwd = fields.indexOf(";pwd|");
        result.code = 0;
        result.data = pwd < 0 ? fields : fields.substring(0, pwd);
        result.password = pwd < 0 ? "" : fields.substring(pwd + ";pwd|".length());
        return result;
    }

    /**
     * Adds the network that data names, with the given password, and asks Wi-Fi to join it.
     * Sends 0 to the handler when that fails, else 1, and calls the success listener once Wi-Fi
     * reports that network connected.
     */
    public void connect(String data, String password, Handler handler) {
        Context context = ApplicationEx.getInstance();
        final WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        final WifiConfiguration config = new WifiConfiguration();
        config.SSID = "\"" + field(data, "ssid|") + "\"";
        String encr = field(data, "encr|");
        if ("WPA".equalsIgnoreCase(encr)) {
            config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.WPA_PSK);
            config.preSharedKey = "\"" + password + "\"";
        } else if ("WEP".equalsIgnoreCase(encr)) {
            config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
            config.allowedAuthAlgorithms.set(WifiConfiguration.AuthAlgorithm.SHARED);
            config.wepKeys[0] = "\"" + password + "\"";
            config.wepTxKeyIndex = 0;
        } else {
            config.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
        }
        if (!wifiManager.isWifiEnabled()) {
            wifiManager.setWifiEnabled(true);
        }
        int networkId = wifiManager.addNetwork(config);
        if (networkId == -1 || !wifiManager.enableNetwork(networkId, true)) {
            handler.sendEmptyMessage(0);
            return;
        }
        context.registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                NetworkInfo info = intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
                if (info != null && info.isConnected()
                        && config.SSID.equals(wifiManager.getConnectionInfo().getSSID())) {
                    context.unregisterReceiver(this);
                    if (onSuccessListener != null) {
                        onSuccessListener.onSuccess();
                    }
                }
            }
        }, new IntentFilter(WifiManager.NETWORK_STATE_CHANGED_ACTION));
        handler.sendEmptyMessage(1);
    }

    /** The value of a "name|value" field in data's ';'-separated fields, or "" without one. */
    private static String field(String data, String name) {
        for (String part : data.split(";")) {
            if (part.startsWith(name)) {
                return part.substring(name.length());
            }
        }
        return "";
    }
}
