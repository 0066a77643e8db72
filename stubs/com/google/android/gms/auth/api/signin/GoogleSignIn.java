// Stand-in for Google Sign-In (its sign-in screen lives in Google Play services, which no machine
// here has): the screen's result Intent carries the account's id token as EXTRA_ID_TOKEN.
package com.google.android.gms.auth.api.signin;

import android.app.Activity;
import android.content.Intent;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public final class GoogleSignIn {
	public static final String EXTRA_ID_TOKEN = "idToken";

	private GoogleSignIn() {
	}

	public static GoogleSignInClient getClient(Activity activity, GoogleSignInOptions options) {
		return new GoogleSignInClient(activity);
	}

	public static Task<GoogleSignInAccount> getSignedInAccountFromIntent(Intent data) {
		String idToken = data == null ? null : data.getStringExtra(EXTRA_ID_TOKEN);
		if (idToken == null) {
			return Tasks.forException(new IllegalStateException("Sign-in was canceled or failed"));
		}
		return Tasks.forResult(new GoogleSignInAccount(idToken));
	}
}
