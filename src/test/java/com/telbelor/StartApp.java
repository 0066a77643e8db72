package com.telbelor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/**
 * The start: Android (here Robolectric) launches NeActivity on a device that has the Play store
 * stand-in, then the game's calls at start and on its buy screen are made, and what Callback was
 * told is printed. Run it with the README's start command; `mvn test` skips it.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
	@Test
	public void run() {
		Store.install();
		NeActivity activity = Store.start();
		ExternalTools tools = activity.getExternalTools();

		tools.logEvents(0);
		tools.logEvents(21, new String[] {"0"});
		System.out.println("language: " + tools.getLang());
		System.out.println("products: " + PurchaseController.getInstance().GetValidProductsDataFromSource());
		tools.restorePurchase();
		tools.buyPress();
		Store.settle();
		System.out.println("full game bought: " + tools.isFullBought());
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Callback")) {
			System.out.println("Callback was told: " + item.msg);
		}
	}
}
