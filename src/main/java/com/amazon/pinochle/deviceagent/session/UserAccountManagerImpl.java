/*
 * Keeps the current user account as a snapshot built from the account id that MAPAccountManager
 * reports. Construction runs update() once. Each update reads the id, wraps it in a
 * UserAccountImpl, adding an AuthenticationMethodFactory only when the id is non-null, stores it
 * atomically and then passes it to every registered AccountChangeListener. getCurrentUserAccount
 * returns the snapshot the latest update stored, so it is non-null once construction finishes.
 */
package com.amazon.pinochle.deviceagent.session;

import android.content.Context;

import com.amazon.identity.auth.device.api.AuthenticationMethod;
import com.amazon.identity.auth.device.api.AuthenticationMethodFactory;
import com.amazon.identity.auth.device.api.AuthenticationType;
import com.amazon.identity.auth.device.api.MAPAccountManager;
import com.amazon.pinochle.deviceagent.utils.LogUtils;

import java.util.HashSet;
import java.util.Set;
import java.util.concurrent.atomic.AtomicReference;

/*package*/
final class UserAccountManagerImpl extends UserAccountManager {

    private final MAPAccountManager mMapAccountManager;
    /**
     * An AtomicReference lets getCurrentUserAccount read the latest snapshot without locking; only
     * update(String, AuthenticationMethodFactory) sets it.
     */
    private final AtomicReference<UserAccount> mCurrentAccount;
    /**
     * Plain HashSet; the contains checks in register and deregister serve only to log duplicate or
     * unknown listeners, since the set itself would ignore them.
     */
    private final Set<AccountChangeListener> mAccountChangeListeners;
    private final Context mApplicationContext;

    UserAccountManagerImpl(final Context applicationContext) {
        this(applicationContext, new MAPAccountManager(applicationContext));
    }

    /**
     * Constructs the UserAccountManager. Includes a second argument so that
     * we can inject a {@link MAPAccountManager} object for testing purposes.
     * This constructor should never be used under normal calling conditions.
     *
     * @param applicationContext The application global context. Must not be null.
     * @param mapAccountManager The {@link com.amazon.identity.auth.device.api.MAPAccountManager}
     *                          that is used to retrieve account information.
     */
    /*package*/
    /*VisibleForTesting*/ UserAccountManagerImpl(final Context applicationContext,
                                                 final MAPAccountManager mapAccountManager) {
        mMapAccountManager = mapAccountManager;
        mApplicationContext = applicationContext;
        mCurrentAccount = new AtomicReference<UserAccount>();
        mAccountChangeListeners = new HashSet<AccountChangeListener>();
        // Runs last because update reads mMapAccountManager and mApplicationContext; the listener
        // set is still empty here, so the first snapshot is stored without notifying anyone.
        update();
    }

    @Override
    public UserAccount getCurrentUserAccount() {
        return mCurrentAccount.get();
    }

    @Override
    public void registerListener(final AccountChangeListener listener) {
        // A listener already in the set is logged at info level and not added again, so it is
        // still called once per update.
        if (!mAccountChangeListeners.contains(listener)) {
            mAccountChangeListeners.add(listener);
        } else {
            LogUtils.info(this, "Failed to register listener [" + listener + "]. Already registered.");
        }
    }

    @Override
    public void deregisterListener(final AccountChangeListener listener) {
        if (mAccountChangeListeners.contains(listener)) {
            mAccountChangeListeners.remove(listener);
        } else {
            LogUtils.info(this,
                    "Failed to deregister listener [" + listener + "]. Listener is not registered.");
        }
    }

    @Override
    void update() {
        final String directedId = mMapAccountManager.getAccount();
        // When getAccount returns null no factory is built, so the snapshot has a null identifier
        // and a null authentication method, and isUserRegistered in the base class reports false.
        update(directedId, directedId == null ? null : new AuthenticationMethodFactory(mApplicationContext, directedId));
    }

    /*package*/
    /*VisibleForTesting*/ void update(final String directedId, final AuthenticationMethodFactory authenticationMethodFactory) {
        // A new object is built on every update, so snapshots handed out earlier keep their old
        // identifier and factory.
        final UserAccount updatedAccount = new UserAccountImpl(directedId, authenticationMethodFactory);
        mCurrentAccount.set(updatedAccount);
        // The store happens before notification, so a listener that calls getCurrentUserAccount
        // during its callback sees updatedAccount.
        notifyListeners(updatedAccount);
    }

    /*package*/
    /*VisibleForTesting*/ void notifyListeners(final UserAccount updatedAccount) {
        for (AccountChangeListener listener : mAccountChangeListeners) {
            // Listeners run on the thread that called update, in HashSet iteration order, which is
            // unspecified.
            listener.onAccountChange(updatedAccount);
        }
    }

    /**
     * Implementation of the {@link UserAccount} interface used in the UserAccountManager.
     */
    private static final class UserAccountImpl implements UserAccount {
        private final String mIdentifier;
        private final AuthenticationMethodFactory mAuthFactory;

        private UserAccountImpl(final String directedId, final AuthenticationMethodFactory authFactory) {
            mIdentifier = directedId;
            mAuthFactory = authFactory;
        }

        @Override
        public String getIdentifier() {
            return mIdentifier;
        }

        @Override
        public AuthenticationMethod getAuthenticationMethod() {
            // Builds a new OAuth authentication method on each call rather than caching one;
            // returns null when the account had no identifier and therefore no factory.
            return mAuthFactory == null
                    ? null
                    : mAuthFactory.newAuthenticationMethod(AuthenticationType.OAuth);
        }
    }
}
