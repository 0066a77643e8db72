// Stand-in for part of the Google Play Billing client (the served billing artifact has none of these names or members).
package billing;

import java.util.List;

/** What a billing flow sells. */
public class BillingFlowParams {
	public final List<ProductDetailsParams> productDetailsParams;
	public final boolean offerPersonalized;

	public BillingFlowParams(List<ProductDetailsParams> productDetailsParams, BillingFlowExtras extras) {
		this.productDetailsParams = productDetailsParams;
		this.offerPersonalized = extras.offerPersonalized;
	}
}
