// Stand-in for part of the Google Play Billing client (the served billing artifact has none of these names or members).
package com.google.android.gms.internal.play_billing;

/** A billing event: why an operation ended with the response it did. */
public final class zzgh {
	public final int reason;
	public final int operation;
	public final int responseCode;

	public zzgh(int reason, int operation, int responseCode) {
		this.reason = reason;
		this.operation = operation;
		this.responseCode = responseCode;
	}

	public String toString() {
		return "event reason=" + reason + " operation=" + operation + " response=" + responseCode;
	}
}
