// Stand-in for part of the Google Play Billing client (the served billing artifact has none of these names or members).
package billing;

import java.util.Collections;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/** A purchase as the store reports it: its JSON and the store's signature of that JSON. */
public class Purchase {
	public final String originalJson;
	public final String signature;
	public final JSONObject parsedJson;

	public Purchase(String originalJson, String signature) throws JSONException {
		this.originalJson = originalJson;
		this.signature = signature;
		this.parsedJson = new JSONObject(originalJson);
	}

	public List<String> getProducts() {
		return Collections.singletonList(parsedJson.optString("productId"));
	}

	public String getPurchaseToken() {
		return parsedJson.optString("purchaseToken");
	}

	public String getOrderId() {
		return parsedJson.optString("orderId");
	}

	/** 1 purchased, 2 pending, 0 unspecified. */
	public int getPurchaseState() {
		return parsedJson.optInt("purchaseState", 0);
	}

	public String toString() {
		return "Purchase: " + originalJson;
	}
}
