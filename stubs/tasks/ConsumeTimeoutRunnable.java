// Stand-in for part of the Google Play Billing client (the served billing artifact has none of these names or members).
package tasks;

import billing.BillingClientImpl;
import billing.BillingEvents;
import billing.BillingResults;
import billing.ConsumeResponseListener;
import billing.PurchaseTokenParams;

/** Answers a consume that timed out with SERVICE_TIMEOUT. */
public class ConsumeTimeoutRunnable implements Runnable {
	private final BillingClientImpl client;
	private final ConsumeResponseListener listener;
	private final PurchaseTokenParams params;
	private final int operation;

	public ConsumeTimeoutRunnable(BillingClientImpl client, ConsumeResponseListener listener, PurchaseTokenParams params, int operation) {
		this.client = client;
		this.listener = listener;
		this.params = params;
		this.operation = operation;
	}

	public void run() {
		client.eventReporter.logEvent(BillingEvents.createEvent(24, operation, BillingResults.SERVICE_TIMEOUT));
		listener.onConsumeResponse(BillingResults.SERVICE_TIMEOUT, params.purchaseToken);
	}
}
