// Stand-in for part of the Google Play Billing client (the served billing artifact has none of these names or members).
package billing;

public class BillingFlowExtras {
	public boolean offerPersonalized;
}
