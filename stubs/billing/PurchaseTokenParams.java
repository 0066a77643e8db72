// Stand-in for part of the Google Play Billing client (the served billing artifact has none of these names or members).
package billing;

/** The token of a purchase to acknowledge (kind 0) or consume (kind 1). */
public class PurchaseTokenParams {
	public final int kind;
	public String purchaseToken;

	public PurchaseTokenParams(int kind) {
		this.kind = kind;
	}
}
