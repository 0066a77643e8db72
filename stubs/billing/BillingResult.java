// Stand-in for part of the Google Play Billing client (the served billing artifact has none of these names or members).
package billing;

public class BillingResult {
	public final int responseCode;
	public final String debugMessage;

	public BillingResult(int responseCode, String debugMessage) {
		this.responseCode = responseCode;
		this.debugMessage = debugMessage;
	}

	public String toString() {
		return "BillingResult(" + responseCode + ", " + debugMessage + ")";
	}
}
