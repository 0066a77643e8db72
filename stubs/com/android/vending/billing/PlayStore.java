// Stand-in for the Google Play store's billing service, the one behind the bind intent
// "com.android.vending.billing.InAppBillingService.BIND" (no machine here has Google Play).
// It keeps a product catalogue and the purchases it holds, consumes and acknowledges them, and
// signs each purchase it reports. Its purchase screen answers USER_CANCELED (unpaid) unless a
// test's own call armed one purchase. A test installs it on the device as Play is on a phone.
package com.android.vending.billing;

import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.util.Base64;

import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.Signature;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;

import billing.ProductDetails;
import billing.Purchase;

import org.json.JSONObject;

public class PlayStore extends Binder {
	public static final String ACTION_PURCHASES_UPDATED = "com.android.vending.billing.PURCHASES_UPDATED";
	public static final String EXTRA_RESPONSE_CODE = "RESPONSE_CODE";
	public static final String EXTRA_PURCHASE_DATA = "INAPP_PURCHASE_DATA";
	public static final String EXTRA_PURCHASE_SIGNATURE = "INAPP_DATA_SIGNATURE";

	private final Map<String, ProductDetails> catalogue = new LinkedHashMap<>();
	/** Held purchases by token. */
	private final Map<String, JSONObject> purchases = new LinkedHashMap<>();
	private final KeyPair keys;
	private boolean armed;
	private int orders;
	private volatile CountDownLatch gate = new CountDownLatch(0);

	public PlayStore() {
		try {
			KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
			generator.initialize(2048);
			keys = generator.generateKeyPair();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	public synchronized void addProduct(String productId, String title, String description, long priceMicros,
			String currency, String formattedPrice) {
		catalogue.put(productId, new ProductDetails(productId, title, description,
				new ProductDetails.PricingInfo(formattedPrice, priceMicros, currency, "offer:" + productId)));
	}

	/** The next purchase screen pays. */
	public synchronized void armPurchase() {
		armed = true;
	}

	/** Stops answering the client's calls (true) or answers them again (false). */
	public void hold(boolean hold) {
		if (hold) {
			gate = new CountDownLatch(1);
		} else {
			gate.countDown();
		}
	}

	/** The store's public key, X.509, in Base64. */
	public String publicKey() {
		return Base64.encodeToString(keys.getPublic().getEncoded(), Base64.NO_WRAP);
	}

	public int isBillingSupported(String packageName, String type) {
		return "inapp".equals(type) ? 0 : 3;
	}

	public List<ProductDetails> getProductDetails(List<String> productIds) throws InterruptedException {
		gate.await();
		List<ProductDetails> found = new ArrayList<>();
		synchronized (this) {
			for (String id : productIds) {
				if (catalogue.containsKey(id)) {
					found.add(catalogue.get(id));
				}
			}
		}
		return found;
	}

	public List<Purchase> getPurchases(String type) throws Exception {
		gate.await();
		List<Purchase> held = new ArrayList<>();
		synchronized (this) {
			if ("inapp".equals(type)) {
				for (JSONObject purchase : purchases.values()) {
					held.add(new Purchase(purchase.toString(), sign(purchase.toString())));
				}
			}
		}
		return held;
	}

	/** 0 when consumed, 8 (ITEM_NOT_OWNED) for a token the store does not hold. */
	public int consume(String token) throws InterruptedException {
		gate.await();
		synchronized (this) {
			return purchases.remove(token) != null ? 0 : 8;
		}
	}

	public int acknowledge(String token) throws Exception {
		gate.await();
		synchronized (this) {
			JSONObject purchase = purchases.get(token);
			if (purchase == null) {
				return 8;
			}
			purchase.put("acknowledged", true);
			return 0;
		}
	}

	/** Records a purchase of productId as held, as if it had been paid before. */
	public synchronized JSONObject own(String packageName, String productId) throws Exception {
		orders++;
		JSONObject purchase = new JSONObject()
				.put("orderId", "GPA.0000-" + orders)
				.put("packageName", packageName)
				.put("productId", productId)
				.put("purchaseTime", System.currentTimeMillis())
				.put("purchaseState", 1)
				.put("purchaseToken", "token-" + orders + "-" + productId)
				.put("acknowledged", false);
		purchases.put(purchase.getString("purchaseToken"), purchase);
		return purchase;
	}

	/**
	 * The purchase screen for productId. It answers the app by broadcast: ITEM_UNAVAILABLE for a
	 * product not in the catalogue, ITEM_ALREADY_OWNED for one held, USER_CANCELED unless a
	 * purchase was armed, else OK with the new purchase.
	 */
	public synchronized void launchPurchaseFlow(Context app, String productId) {
		Intent answer = new Intent(ACTION_PURCHASES_UPDATED).setPackage(app.getPackageName());
		int code;
		if (!catalogue.containsKey(productId)) {
			code = 4;
		} else if (holds(productId)) {
			code = 7;
		} else if (!armed) {
			code = 1;
		} else {
			armed = false;
			try {
				String data = own(app.getPackageName(), productId).toString();
				answer.putExtra(EXTRA_PURCHASE_DATA, data).putExtra(EXTRA_PURCHASE_SIGNATURE, sign(data));
				code = 0;
			} catch (Exception e) {
				code = 6;
			}
		}
		app.sendBroadcast(answer.putExtra(EXTRA_RESPONSE_CODE, code));
	}

	private boolean holds(String productId) {
		for (JSONObject purchase : purchases.values()) {
			if (productId.equals(purchase.optString("productId"))) {
				return true;
			}
		}
		return false;
	}

	private String sign(String data) throws Exception {
		Signature signer = Signature.getInstance("SHA1withRSA");
		signer.initSign(keys.getPrivate());
		signer.update(data.getBytes("UTF-8"));
		return Base64.encodeToString(signer.sign(), Base64.NO_WRAP);
	}
}
