// Stand-in for part of the Google Play Billing client (the served billing artifact has none of these names or members).
package com.google.android.gms.internal.play_billing;

import android.util.Log;

/** The billing client's log. */
public final class zzb {
	private zzb() {
	}

	public static void zzj(String tag, String message) {
		Log.v(tag, message);
	}

	public static void zzk(String tag, String message) {
		Log.w(tag, message);
	}

	public static void zzl(String tag, String message, Throwable error) {
		Log.w(tag, message, error);
	}
}
