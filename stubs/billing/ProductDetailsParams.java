// Stand-in for part of the Google Play Billing client (the served billing artifact has none of these names or members).
package billing;

import builder.ParamsBuilder;

/** The product of a billing flow and the offer taken. */
public class ProductDetailsParams {
	public final ProductDetails productDetails;
	public final String offerToken;

	public ProductDetailsParams(ParamsBuilder builder) {
		productDetails = (ProductDetails) builder.target;
		offerToken = (String) builder.value;
	}
}
