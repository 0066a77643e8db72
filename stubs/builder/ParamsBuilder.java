// Stand-in for part of the Google Play Billing client (the served billing artifact has none of these names or members).
package builder;

import java.util.List;

import billing.BillingFlowExtras;
import billing.BillingFlowParams;
import billing.ProductDetailsParams;

/**
 * Collects a target and a value: for kind 16 the product details and the offer token, for
 * kind 15 the flow's extras and its list of product details params.
 */
public class ParamsBuilder {
	public final int kind;
	public Object target;
	public Object value;

	public ParamsBuilder(int kind) {
		this.kind = kind;
	}

	@SuppressWarnings("unchecked")
	public BillingFlowParams build() {
		if (kind != 15) {
			throw new IllegalStateException("Only billing flow params (kind 15) are built here");
		}
		List<ProductDetailsParams> products = (List<ProductDetailsParams>) value;
		if (products == null || products.isEmpty()) {
			throw new IllegalArgumentException("Details of the products must be provided.");
		}
		return new BillingFlowParams(products, (BillingFlowExtras) target);
	}
}
