// Stand-in for part of the Google Play Billing client (the served billing artifact has none of these names or members).
package billing;

import java.util.List;

public interface PurchasesResponseListener {
	void onQueryPurchasesResponse(BillingResult billingResult, List<Purchase> purchases);
}
