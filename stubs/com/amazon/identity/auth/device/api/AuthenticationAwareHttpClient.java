// Stand-in for the sign-in library's HTTP client: Apache HttpClient itself, which sends the request
// for real, returns error statuses as responses and trusts what the JVM's trust store settings trust.
package com.amazon.identity.auth.device.api;

import org.apache.http.impl.client.DefaultHttpClient;

@SuppressWarnings("deprecation")
public class AuthenticationAwareHttpClient extends DefaultHttpClient {
}
