package com.amazon.weather.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

/**
 * Connection utility class.
 */
public class ConnectionUtil {
    private static final String TAG = ConnectionUtil.class.getSimpleName();

    /** The singleton instance this class. */
    private static ConnectionUtil mConnectionUtilSingleton = new ConnectionUtil();

    private ConnectionUtil() {}

    /**
     * Get the singleton instance of this class.
     * @return the singleton instance of this class.
     */
    public static ConnectionUtil getInstance() {
        return mConnectionUtilSingleton;
    }

    /**
     * Set the singleton instance of this class.
     * @param connectionUtil the new {@link com.amazon.weather.util.ConnectionUtil} instance.
     */
    public static void setInstance(ConnectionUtil connectionUtil) {
        // Replaces the instance that getInstance returns to every caller until reset or another
        // setInstance call, so a subclass can stand in for the default.
        mConnectionUtilSingleton = connectionUtil;
    }

    /**
     * Reset the singleton instance of this class.
     */
    public static void reset() {
        // Restores a fresh default instance and drops any instance set through setInstance.
        mConnectionUtilSingleton = new ConnectionUtil();
    }

    /**
     * Determines if any kind of connection is available (wifi, mobile, etc)
     * @return true if any connection type is available
     */
    public boolean isAnyConnectionAvailable(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Only wifi and mobile are checked, so any other network type counts as no connection. A
        // type the device has no radio for has no network info.
        NetworkInfo wifiInfo = manager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        NetworkInfo mobileInfo = manager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        boolean isWiFi = wifiInfo != null && wifiInfo.isConnected();
        boolean isMobile = mobileInfo != null && mobileInfo.isConnected();

        Log.d(TAG, "Connection info (wifi:" + isWiFi + ", mobile:" + isMobile + ")");

        // Both states are read before combining so the log line always reports both.
        return (isMobile || isWiFi);
    }

    /**
     * Determines if a wan (cellular) connection is available
     * @return true if a cellular connection is available
     */
    public boolean isWANConnectionAvailable(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo mobileInfo = manager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        boolean isMobile = mobileInfo != null && mobileInfo.isConnected();

        Log.d(TAG, "Connection info mobile:" + isMobile + ")");

        return (isMobile);
    }

}
