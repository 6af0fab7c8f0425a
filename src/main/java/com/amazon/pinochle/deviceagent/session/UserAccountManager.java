package com.amazon.pinochle.deviceagent.session;

import android.content.Context;

import com.amazon.identity.auth.device.api.AuthenticationMethod;

/**
 * Utility class for accessing and updating user account information.
 */
public abstract class UserAccountManager {

    /**
     * init and getInstance lock on the class. setInstanceForTesting writes without that lock.
     */
    private static UserAccountManager sInstance;


    /**
     * Initializes the UserAccountManager. This method should be called once during
     * application bootstrapping. Subsequent calls will be ignored. You must call this method
     * before you call {@link #getInstance()}.
     *
     * @param applicationContext The application global context. Must not be null.
     */
    public static synchronized UserAccountManager init(final Context applicationContext) {
        // No null check here. After the first call, the argument is ignored.
        if (sInstance == null) {
            sInstance = new UserAccountManagerImpl(applicationContext);
        }
        return sInstance;
    }

    public static synchronized UserAccountManager getInstance() {
        if (sInstance == null) {
            throw new IllegalStateException("UserAccountManager has not been initialized.");
        }
        return sInstance;
    }

    /**
     * @return A {@link UserAccount} representing the information about the current
     * user.
     */
    public abstract UserAccount getCurrentUserAccount();

    public abstract void registerListener(final AccountChangeListener listener);

    public abstract void deregisterListener(final AccountChangeListener listener);

    public boolean isUserRegistered() {
        // Goes through getInstance rather than this. It therefore reports the installed
        // singleton's account and throws IllegalStateException before init. A null identifier
        // means no account is registered.
        return (getInstance().getCurrentUserAccount().getIdentifier() != null);
    }

    /**
     * Signals that the current user account has been updated, so this manager should
     * re-query the account and update its details appropriately.
     */
    abstract void update();

    /**
     * @param accountManager The {@link UserAccountManager} instance to place
     *                             into the instance field. This method should ONLY be used for
     *                             replacing the instance with a Test implementation for testing.
     */
    /*VisibleForTesting*/ public static void setInstanceForTesting(UserAccountManager accountManager) {
        // Replaces any existing instance, including one set up by init.
        sInstance = accountManager;
    }

    /**
     * Both methods return null when no account is registered.
     */
    public interface UserAccount {
        String getIdentifier();
        AuthenticationMethod getAuthenticationMethod();
    }
}
