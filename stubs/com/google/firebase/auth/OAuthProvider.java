// Stand-in for Firebase Auth's OAuth provider and its builder (the sign-in service is not served here).
package com.google.firebase.auth;

import android.os.Bundle;

public class OAuthProvider {
	/** The request's parameters, such as its scopes. */
	public final Bundle parameters;

	public OAuthProvider(FirebaseAuth auth) {
		this(new Bundle());
	}

	public OAuthProvider(Bundle parameters) {
		this.parameters = parameters;
	}
}
