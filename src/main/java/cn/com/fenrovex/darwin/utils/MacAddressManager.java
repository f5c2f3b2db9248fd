package cn.com.fenrovex.darwin.utils;

import android.content.Context;
import android.net.wifi.WifiManager;

public class MacAddressManager {

    /**
     * The Wi-Fi MAC address as WifiInfo reports it (since Android 6.0 always "02:00:00:00:00:00").
     */
    public static String getAdresseMAC(Context context) {
        WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        return wifiManager.getConnectionInfo().getMacAddress();
    }
}
