// Stand-in for part of the Google Play Billing client (the served billing artifact has none of these names or members).
package billing;

import android.app.Activity;

public abstract class BillingClient {
	public abstract void acknowledgePurchase(PurchaseTokenParams params, AcknowledgePurchaseResponseListener listener);

	public abstract BillingResult launchBillingFlow(Activity activity, BillingFlowParams params);
}
