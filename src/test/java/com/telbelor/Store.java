package com.telbelor;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.IntentFilter;
import android.os.Looper;
import android.provider.Settings;

import com.android.vending.billing.PlayStore;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** Installs the Play store stand-in on the Robolectric device, as Play is on a phone, and starts the app. */
final class Store {
	static final ComponentName COMPONENT = new ComponentName("com.android.vending", "com.android.vending.billing.InAppBillingService");

	static PlayStore install() {
		Application app = RuntimeEnvironment.getApplication();
		shadowOf(app.getPackageManager()).addServiceIfNotPresent(COMPONENT);
		shadowOf(app.getPackageManager()).addIntentFilterForService(COMPONENT,
				new IntentFilter("com.android.vending.billing.InAppBillingService.BIND"));
		PlayStore store = new PlayStore();
		store.addProduct(PurchaseController.productId, "Unlock the full game", "All chapters and the bonus chapter",
				4990000L, "USD", "$4.99");
		shadowOf(app).setComponentNameAndServiceForBindService(COMPONENT, store);
		return store;
	}

	/**
	 * Starts NeActivity as Android does, in a fresh process as far as PurchaseController's state
	 * goes, and lets the main thread and the billing executor settle.
	 */
	static NeActivity start() {
		// Every phone has an ANDROID_ID; Robolectric's device starts without one.
		Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "9774d56d682e549c");
		PurchaseController.productListDetails.clear();
		PurchaseController.getInstance().tokenForReset = "";
		PurchaseController.getInstance()._billing_check_purchase_complete = false;
		NeActivity activity = Robolectric.buildActivity(NeActivity.class).setup().get();
		settle();
		return activity;
	}

	static void settle() {
		for (int i = 0; i < 5; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	private Store() {
	}
}
