// Stand-in for Tencent's tools library (outside code): network state from ConnectivityManager.
package com.tencent.tme.tools;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.net.URL;

public class NetUtils {
    /** 0 = none, 1 = mobile, 2 = wifi. */
    public static int netWorkStatus(Context context) {
        NetworkInfo info = activeInfo(context);
        if (info == null || !info.isConnected()) {
            return 0;
        }
        return info.getType() == ConnectivityManager.TYPE_WIFI ? 2 : 1;
    }

    /** The report codes: 1 = mobile, 2 = wifi, 3 = none. */
    public static int getReportNetStatus(Context context) {
        int status = netWorkStatus(context);
        return status == 0 ? 3 : status;
    }

    public static String getReportNetworkType(Context context) {
        switch (netWorkStatus(context)) {
            case 2: return "wifi";
            case 1: return "mobile";
            default: return "none";
        }
    }

    public static boolean isNetworkAvailable(Context context) {
        return netWorkStatus(context) != 0;
    }

    public static boolean isValidURL(String url) {
        try {
            new URL(url).toURI();
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /** Little-endian int, as the server sends it, to a dotted address. */
    public static String intToIp(int ip) {
        return (ip & 0xFF) + "." + ((ip >> 8) & 0xFF) + "." + ((ip >> 16) & 0xFF) + "." + ((ip >>> 24) & 0xFF);
    }

    private static NetworkInfo activeInfo(Context context) {
        if (context == null) {
            return null;
        }
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        return cm == null ? null : cm.getActiveNetworkInfo();
    }
}
