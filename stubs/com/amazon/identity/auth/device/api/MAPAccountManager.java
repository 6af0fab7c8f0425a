// Stand-in for the sign-in library's account manager: the registered account is the one a run names
// in the Java system property "map.account" (read afresh on every call), and none when it is unset.
package com.amazon.identity.auth.device.api;

import android.content.Context;

public class MAPAccountManager {
    public static final String ACCOUNT_PROPERTY = "map.account";

    public MAPAccountManager(Context context) {
    }

    public String getAccount() {
        return System.getProperty(ACCOUNT_PROPERTY);
    }
}
