// Stand-in for part of the Google Play Billing client (the served billing artifact has none of these names or members).
package billing;

import products.ProductParamsBuilder;

/** One product of a details query. */
public class ProductParams {
	public final String productId;
	public final String productType;

	public ProductParams(ProductParamsBuilder builder) {
		productId = builder.productId;
		productType = builder.productType;
	}
}
