// Stand-in for part of the Google Play Billing client (the served billing artifact has none of these names or members).
package events;

import com.google.android.gms.internal.play_billing.zzb;
import com.google.android.gms.internal.play_billing.zzgh;
import com.google.android.gms.internal.play_billing.zzgl;

import billing.EventReporter;

/** Writes the billing client's events to its log. */
public class EventLogger implements EventReporter {
	public void logEvent(zzgh event) {
		zzb.zzj("BillingLogger", event.toString());
	}

	public void logUsage(zzgl event) {
		zzb.zzj("BillingLogger", event.toString());
	}
}
