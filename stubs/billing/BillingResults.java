// Stand-in for part of the Google Play Billing client (the served billing artifact has none of these names or members).
package billing;

/** The results the client answers by itself, without the store. */
public final class BillingResults {
	public static final BillingResult OK = new BillingResult(0, "");
	public static final BillingResult SERVICE_TIMEOUT = new BillingResult(-3, "Timeout communicating with service.");
	public static final BillingResult FEATURE_NOT_SUPPORTED = new BillingResult(-2, "Feature not supported.");
	public static final BillingResult SERVICE_DISCONNECTED = new BillingResult(-1, "Service connection is disconnected.");
	public static final BillingResult BILLING_UNAVAILABLE = new BillingResult(3, "Billing service unavailable on device.");
	public static final BillingResult INVALID_PRODUCT_TYPE = new BillingResult(5, "Invalid product type.");
	public static final BillingResult CONNECTING = new BillingResult(5, "Client is already in the process of connecting to billing service.");
	public static final BillingResult ERROR = new BillingResult(6, "An internal error occurred.");

	private BillingResults() {
	}
}
