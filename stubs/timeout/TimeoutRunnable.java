// Stand-in for part of the Google Play Billing client (the served billing artifact has none of these names or members).
package timeout;

import java.util.ArrayList;

import billing.BillingClientImpl;
import billing.BillingEvents;
import billing.BillingResult;
import billing.BillingResults;
import billing.ProductDetailsResponseListener;
import billing.PurchasesResponseListener;

import com.google.android.gms.internal.play_billing.zzai;

/** Answers a purchases or product details query that timed out with SERVICE_TIMEOUT. */
public class TimeoutRunnable implements Runnable {
	private final BillingClientImpl client;
	private final Object listener;
	private final int operation;
	private final boolean logEvent;

	public TimeoutRunnable(BillingClientImpl client, Object listener, int operation, boolean logEvent) {
		this.client = client;
		this.listener = listener;
		this.operation = operation;
		this.logEvent = logEvent;
	}

	public void run() {
		BillingResult result = BillingResults.SERVICE_TIMEOUT;
		if (logEvent) {
			client.eventReporter.logEvent(BillingEvents.createEvent(24, operation, result));
		}
		if (listener instanceof PurchasesResponseListener) {
			((PurchasesResponseListener) listener).onQueryPurchasesResponse(result, zzai.zzk());
		} else {
			((ProductDetailsResponseListener) listener).onProductDetailsResponse(result, new ArrayList<>());
		}
	}
}
