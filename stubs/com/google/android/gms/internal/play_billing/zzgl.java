// Stand-in for part of the Google Play Billing client (the served billing artifact has none of these names or members).
package com.google.android.gms.internal.play_billing;

/** A usage statistic of the billing client. */
public final class zzgl {
	public final int type;

	public zzgl(int type) {
		this.type = type;
	}

	public String toString() {
		return "usage type=" + type;
	}
}
