// Stand-in for part of the Google Play Billing client (the served billing artifact has none of these names or members).
package billing;

import com.google.android.gms.internal.play_billing.zzgh;
import com.google.android.gms.internal.play_billing.zzgl;

public interface EventReporter {
	void logEvent(zzgh event);

	void logUsage(zzgl event);
}
