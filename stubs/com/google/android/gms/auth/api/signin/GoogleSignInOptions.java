// Stand-in for Google Sign-In's options (its sign-in screen lives in Google Play services, which no machine here has).
package com.google.android.gms.auth.api.signin;

public class GoogleSignInOptions {
}
