/*
 * Adds HTTP Basic credentials to outgoing requests before the server asks for them. It reads the
 * target auth state, the credentials provider and the target host from the execution context. When
 * no scheme has been chosen yet, it looks up credentials for that host and port and installs a
 * Basic scheme with them.
 */
package com.tencent.tmes.https;

import java.io.IOException;

import org.apache.http.HttpException;
import org.apache.http.HttpHost;
import org.apache.http.HttpRequest;
import org.apache.http.HttpRequestInterceptor;
import org.apache.http.auth.AuthScope;
import org.apache.http.auth.AuthState;
import org.apache.http.auth.Credentials;
import org.apache.http.client.CredentialsProvider;
import org.apache.http.impl.auth.BasicScheme;
import org.apache.http.protocol.HttpContext;

/**
 * Preemptive basic authentication.
 */
public class PreemptiveAuthorizationHttpRequestInterceptor implements
		HttpRequestInterceptor {
	public void process(final HttpRequest request, final HttpContext context)
			throws HttpException, IOException {
		AuthState authState = (AuthState) context
				.getAttribute("http.auth.target-scope");
		CredentialsProvider credsProvider = (CredentialsProvider) context
				.getAttribute("http.auth.credentials-provider");
		HttpHost targetHost = (HttpHost) context
				.getAttribute("http.target_host");

		Credentials creds;
		// If no auth scheme has been initialized yet
		if (authState.getAuthScheme() == null) {
			// The scope is built from the host name and port, and the provider returns the
			// credentials whose registered scope matches it.
			AuthScope authScope = new AuthScope(targetHost.getHostName(),
					targetHost.getPort());
			// Obtain credentials matching the target host
			creds = credsProvider.getCredentials(authScope);
			// If found, generate BasicScheme preemptively
			if (creds != null) {
				// Setting both the scheme and the credentials lets the client send the
				// Authorization header on this first request rather than waiting for a 401
				// challenge.
				authState.setAuthScheme(new BasicScheme());
				authState.setCredentials(creds);
			}
		}
	}
}
