// Stand-in for the sign-in library's signed POST: a plain HTTP POST that names the signed-in account
// in a bearer Authorization header instead of a real token.
package com.amazon.identity.auth.device.api;

import org.apache.http.client.methods.HttpPost;

import java.net.URI;

public class AuthenticatedHttpPost extends HttpPost {
    public AuthenticatedHttpPost(URI uri, AuthenticationMethod authenticationMethod) {
        super(uri);
        if (authenticationMethod != null && authenticationMethod.getDirectedId() != null) {
            setHeader("Authorization", "Bearer " + authenticationMethod.getDirectedId());
        }
    }
}
