// Stand-in for the AppsFlyer attribution SDK: its servers can't be reached from here, so events
// are logged under the tag "AppsFlyer" and kept in `events`, and purchase validation checks the
// store's signature locally.
package com.appsflyer;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;
import android.util.Log;

import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.Signature;
import java.security.spec.X509EncodedKeySpec;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class AppsFlyerLib {
	private static final String TAG = "AppsFlyer";
	private static final AppsFlyerLib instance = new AppsFlyerLib();
	public final List<String> events = new ArrayList<>();
	private AppsFlyerInAppPurchaseValidatorListener validatorListener;

	public static AppsFlyerLib getInstance() {
		return instance;
	}

	/** The install's id: made on first use and kept in preferences. */
	public String getAppsFlyerUID(Context context) {
		SharedPreferences prefs = context.getSharedPreferences("appsflyer", Context.MODE_PRIVATE);
		String uid = prefs.getString("uid", null);
		if (uid == null) {
			uid = System.currentTimeMillis() + "-" + UUID.randomUUID().getMostSignificantBits();
			prefs.edit().putString("uid", uid).commit();
		}
		return uid;
	}

	public void logEvent(Context context, String name, Map<String, Object> values) {
		String event = name + " " + new java.util.TreeMap<>(values);
		Log.i(TAG, event);
		events.add(event);
	}

	public void registerValidatorListener(Context context, AppsFlyerInAppPurchaseValidatorListener listener) {
		validatorListener = listener;
	}

	/** Checks the purchase's signature against the app's public key and tells the listener. */
	public void validateAndLogInAppPurchase(Context context, String publicKey, String signature, String purchaseData,
			String price, String currency, Map<String, String> additionalParameters) {
		String error = null;
		try {
			PublicKey key = KeyFactory.getInstance("RSA")
					.generatePublic(new X509EncodedKeySpec(Base64.decode(publicKey, Base64.DEFAULT)));
			Signature verifier = Signature.getInstance("SHA1withRSA");
			verifier.initVerify(key);
			verifier.update(purchaseData.getBytes("UTF-8"));
			if (!verifier.verify(Base64.decode(signature, Base64.DEFAULT))) {
				error = "signature does not match";
			}
		} catch (Exception e) {
			error = "invalid key or signature: " + e;
		}
		Log.i(TAG, "validateAndLogInAppPurchase " + price + " " + currency + " " + (error == null ? "valid" : error));
		if (validatorListener != null) {
			if (error == null) {
				validatorListener.onValidateInApp();
			} else {
				validatorListener.onValidateInAppFailure(error);
			}
		}
	}
}
