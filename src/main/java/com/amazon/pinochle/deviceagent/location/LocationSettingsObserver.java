/*
 * Relays content-change notifications for location settings to registered listeners. Each
 * onChange, delivered through the Handler given at construction, is logged and then passed to
 * every listener's onSettingsChanged in registration order. The listener list is guarded by the
 * instance lock, so adding or removing a listener waits while a notification is in progress. The
 * two key constants are exposed for other code; nothing in this class uses them.
 */
package com.amazon.pinochle.deviceagent.location;

import android.database.ContentObserver;
import android.net.Uri;
import android.os.Handler;

import com.amazon.pinochle.deviceagent.utils.LogUtils;

import java.util.ArrayList;
import java.util.List;

public class LocationSettingsObserver extends ContentObserver {

    public static final String KEY_LOCATION_REPORTING_ENABLED = "location_reporting_enabled";
    public static final String KEY_LOCATION_PACKAGE_PREFIX_BLACKLIST = "locationPackagePrefixBlacklist";

    private final List<LocationSettingsListener> mListeners = new ArrayList<>();

    public LocationSettingsObserver(Handler handler) {
        super(handler);
    }

    @Override
    public void onChange(boolean selfChange, Uri uri) {
        LogUtils.info(this, "Received onChange() notification for location settings. Notifying listeners.");
        super.onChange(selfChange, uri);
        notifyListeners();
    }

    synchronized public void addListener(LocationSettingsListener listener) {
        // Null and already-registered listeners are ignored, so a listener added twice is still
        // notified only once per change.
        if (listener != null && !mListeners.contains(listener)) {
            mListeners.add(listener);
        }
    }

    synchronized public void removeListener(LocationSettingsListener listener) {
        if (listener != null && mListeners.contains(listener)) {
            mListeners.remove(listener);
        }
    }

    synchronized private void notifyListeners() {
        // Each callback runs while the observer's lock is held, on the thread that delivered
        // onChange.
        for (LocationSettingsListener listener : mListeners) {
            listener.onSettingsChanged();
        }
    }

    /**
     * Listener interface for settings change notifications.
     */
    public interface LocationSettingsListener {
        void onSettingsChanged();
    }
}
