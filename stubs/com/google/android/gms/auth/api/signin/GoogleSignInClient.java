// Stand-in for Google Sign-In's client (its sign-in screen lives in Google Play services, which no machine here has).
package com.google.android.gms.auth.api.signin;

import android.content.Context;
import android.content.Intent;

public class GoogleSignInClient {
	private final Context context;

	GoogleSignInClient(Context context) {
		this.context = context;
	}

	/** Opens the sign-in screen; its result Intent carries the account's id token. */
	public Intent getSignInIntent() {
		return new Intent("com.google.android.gms.auth.GOOGLE_SIGN_IN").setPackage(context.getPackageName());
	}
}
