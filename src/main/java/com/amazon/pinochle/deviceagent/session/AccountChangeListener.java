package com.amazon.pinochle.deviceagent.session;

/**
 * Callback used to receive notifications of account changes.
 */
public interface AccountChangeListener {
    /**
     * Called when the current {@link UserAccountManager.UserAccount} on the device changes.
     *
     * @param account
     *            the current {@link UserAccountManager.UserAccount} on the device.
     */
    void onAccountChange(final UserAccountManager.UserAccount account);
}
