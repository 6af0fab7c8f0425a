package com.amazon.pinochle.deviceagent.session;

import android.content.Context;
import android.os.Handler;

import com.amazon.pinochle.deviceagent.PinochleDeviceAgentApplication;

/**
 * Manager capable of identifying (and being notified of changes to) the connectivity state of the network. Clients may register for
 * receiving notifications of status changes to the network. Clients must take care to de-register, as otherwise this will result in a memory leak.
 */
public abstract class NetworkManager {
    /**
     * This holds a NetworkManagerImpl once init has run. Until then getSingletonInstance throws.
     */
    private static NetworkManager sInstance;

    /**
     * @return The application wide instance.
     * @throws IllegalStateException
     *             if instance has not yet been initialized.
     */
    public static synchronized NetworkManager getSingletonInstance() {
        if (sInstance == null) {
            throw new IllegalStateException("NetworkManager has not yet been initialized.");
        }
        return sInstance;
    }

    /**
     * Initializes the application wide instance.
     *
     * @param context
     *            Application {@link Context}.
     * @return The application wide instance.
     */
    public static synchronized NetworkManager init(final Context context) {
        // Only the first successful call creates the instance. Later calls return it and skip the
        // context check, even for a null context.
        if (sInstance == null) {
            if (context == null) {
                throw new IllegalArgumentException("Cannot initialize NetworkManager with null context.");
            } else {
                // The application's background handler is given to the implementation, which uses
                // it for its throttled notification executor.
                final Handler backgroundHandler = PinochleDeviceAgentApplication.getBackgroundHandler();
                sInstance = new NetworkManagerImpl(context, backgroundHandler);
            }
        }
        return sInstance;
    }

    /**
     * Whether this device currently has a connected active network.
     *
     * @return {@code true} if the active network is connected.
     */
    public abstract boolean isNetworkAvailable();

    /**
     * Whether this device is currently connected to a Wifi network.
     *
     * @return true if the device is connected to a Wifi network, false otherwise.
     */
    public abstract boolean isConnectedToWiFi();

    /**
     * Whether the active network is metered, which may incur costs to the user beyond their normal plan.
     *
     * @return true if the active network is metered.
     */
    public abstract boolean isOnlyConnectedToMeteredNetwork();

    /**
     * Registers a {@link NetworkStatusListener} for call backs when there is a change in the connectivity status.
     *
     * @param networkStatusListener
     *            The {@link NetworkStatusListener} to register.
     */
    public abstract void registerListener(final NetworkStatusListener networkStatusListener);

    /**
     * De-register a {@link NetworkStatusListener}.
     *
     * @param networkStatusListener
     *            The {@link NetworkStatusListener} to unregister.
     */
    public abstract void deregisterListener(final NetworkStatusListener networkStatusListener);
}
