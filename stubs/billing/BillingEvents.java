// Stand-in for part of the Google Play Billing client (the served billing artifact has none of these names or members).
package billing;

import com.google.android.gms.internal.play_billing.zzgh;
import com.google.android.gms.internal.play_billing.zzgl;

public final class BillingEvents {
	private BillingEvents() {
	}

	public static zzgh createEvent(int reason, int operation, BillingResult result) {
		return new zzgh(reason, operation, result.responseCode);
	}

	public static zzgl createStatsEvent(int type) {
		return new zzgl(type);
	}
}
