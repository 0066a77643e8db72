// Stand-in for the AppsFlyer SDK's purchase validation listener (AppsFlyer's servers can't be reached here).
package com.appsflyer;

public interface AppsFlyerInAppPurchaseValidatorListener {
	void onValidateInApp();

	void onValidateInAppFailure(String error);
}
