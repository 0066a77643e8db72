// Stand-in for part of the Google Play Billing client (the served billing artifact has none of these names or members).
package com.google.android.gms.internal.play_billing;

public final class zzaa {
	private zzaa() {
	}

	/** Checks that ref is not null. */
	public static <T> T zzc(T ref, Object message) {
		if (ref == null) {
			throw new NullPointerException(String.valueOf(message));
		}
		return ref;
	}
}
