// Stand-in for part of the Google Play Billing client (the served billing artifact has none of these names or members).
package billing;

import java.util.List;

/** A product of the store's catalogue. */
public class ProductDetails {
	public final String productId;
	public final String title;
	public final String description;
	/** Offers of a subscription; null for a one-time product. */
	public final List<String> subscriptionOffers;
	private final PricingInfo pricingInfo;

	public static class PricingInfo {
		public final String formattedPrice;
		public final long priceAmountMicros;
		public final String priceCurrencyCode;
		public final String offerToken;

		public PricingInfo(String formattedPrice, long priceAmountMicros, String priceCurrencyCode, String offerToken) {
			this.formattedPrice = formattedPrice;
			this.priceAmountMicros = priceAmountMicros;
			this.priceCurrencyCode = priceCurrencyCode;
			this.offerToken = offerToken;
		}
	}

	public ProductDetails(String productId, String title, String description, PricingInfo pricingInfo) {
		this.productId = productId;
		this.title = title;
		this.description = description;
		this.subscriptionOffers = null;
		this.pricingInfo = pricingInfo;
	}

	public PricingInfo getPricingInfo() {
		return pricingInfo;
	}
}
