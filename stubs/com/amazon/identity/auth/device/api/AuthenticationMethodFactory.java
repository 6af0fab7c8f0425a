// Stand-in for the sign-in library's factory of authentication methods for one account.
package com.amazon.identity.auth.device.api;

import android.content.Context;

public class AuthenticationMethodFactory {
    private final String mDirectedId;

    public AuthenticationMethodFactory(Context context, String directedId) {
        mDirectedId = directedId;
    }

    public AuthenticationMethod newAuthenticationMethod(AuthenticationType type) {
        return new AuthenticationMethod(mDirectedId, type);
    }
}
