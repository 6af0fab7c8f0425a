// Stand-in for the sign-in library's authentication method: the account and type a request is signed for.
package com.amazon.identity.auth.device.api;

public class AuthenticationMethod {
    private final String mDirectedId;
    private final AuthenticationType mType;

    AuthenticationMethod(String directedId, AuthenticationType type) {
        mDirectedId = directedId;
        mType = type;
    }

    public String getDirectedId() {
        return mDirectedId;
    }

    public AuthenticationType getType() {
        return mType;
    }
}
