/*
 * Drives purchases end to end against the PlayStore that Store.install binds. Each test installs
 * it and starts NeActivity. It then calls ExternalTools or PurchaseController and checks what the
 * game was told through the Callback log tag, the purchases the store holds, analytics events and
 * any dialog shown. Calls that answer through the billing executor need Store.settle before their
 * checks. told() both reads and clears the log, so each check sees only the messages sent since
 * the previous call.
 */
package com.telbelor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ServiceConnection;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import billing.BillingClientImpl;

import com.android.vending.billing.PlayStore;
import com.appsflyer.AppsFlyerLib;
import com.devtodev.analytics.external.analytics.DTDAnalytics;

import java.time.Duration;
import java.util.List;
import java.util.stream.Collectors;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class PurchaseTest {
	private PlayStore store;
	private NeActivity activity;
	private ExternalTools tools;
	private PurchaseController controller;

	@Before
	public void start() {
		// Install must come before start; otherwise the activity finds no store to bind and
		// billing reports response 3, as NeActivityTest shows.
		store = Store.install();
		activity = Store.start();
		tools = activity.getExternalTools();
		controller = PurchaseController.getInstance();
		// Both event lists live on singletons that outlast a single test, so clearing them here
		// lets get(0) in the buy test be this test's first event.
		AppsFlyerLib.getInstance().events.clear();
		DTDAnalytics.INSTANCE.getEvents().clear();
	}

	/**
	 * ShadowLog.clear wipes every tag, not only Callback, so a check on another tag must run
	 * before the next told(), as the AppsFlyer check in the buy test does.
	 */
	private static List<String> told() {
		List<String> told = ShadowLog.getLogsForTag("Callback").stream().map(l -> l.msg).collect(Collectors.toList());
		ShadowLog.clear();
		return told;
	}

	private static String dialogMessage() {
		return shadowOf((AlertDialog) ShadowAlertDialog.getLatestDialog()).getMessage().toString();
	}

	/**
	 * Each bound connection is told the service went away, which sets the client's service to null
	 * and connectionState to 0 while the binding stays; the callbacks this triggers are discarded.
	 */
	private void disconnectStore() {
		for (ServiceConnection c : shadowOf(RuntimeEnvironment.getApplication()).getBoundServiceConnections()) {
			c.onServiceDisconnected(Store.COMPONENT);
		}
		told();
	}

	private ShadowConnectivityManager connectivity() {
		return shadowOf(activity.getSystemService(ConnectivityManager.class));
	}

	/**
	 * priceValue is the micros given in Store.install divided by a million: 4990000 / 1000000 =
	 * 4.99.
	 */
	@Test
	public void setupListsTheStoreProducts() throws Exception {
		JSONObject products = new JSONObject(controller.GetValidProductsDataFromSource());
		assertEquals("true", products.getString("init"));
		assertEquals("true", products.getString("AvailableProducts"));
		JSONObject unlock = products.getJSONObject("validProducts").getJSONObject("unlock_content");
		assertEquals("unlock_content", unlock.getString("name"));
		assertEquals(PurchaseController.productId, unlock.getString("productID"));
		assertEquals(4.99, unlock.getDouble("priceValue"), 1e-6);
		assertEquals("USD", unlock.getString("currency"));
		assertEquals("Unlock the full game", unlock.getString("title"));
		assertEquals("All chapters and the bonus chapter", unlock.getString("description"));
		assertEquals("$4.99", unlock.getString("price"));
	}

	/**
	 * An unarmed store completes the flow without a purchase, so the game only hears
	 * fullHideWait(). Once the store is armed, the purchase is validated with AppsFlyer,
	 * acknowledged and reported to three analytics sinks, and it unlocks the game.
	 */
	@Test
	public void buyIsUnpaidUnlessTheTestArmsAPurchase() throws Exception {
		told();
		tools.buyPress();
		Store.settle();
		assertTrue(told().contains("fullHideWait()"));
		assertFalse(tools.isFullBought());
		assertTrue(store.getPurchases("inapp").isEmpty());

		store.armPurchase();
		tools.buyPress();
		Store.settle();
		// This check comes before told(), which would clear the AppsFlyer log too.
		assertTrue(ShadowLog.getLogsForTag("AppsFlyer").stream().anyMatch(l -> l.msg.startsWith("validateAndLogInAppPurchase")));
		assertTrue(told().contains("purchaseResult(true)"));
		assertTrue(tools.isFullBought());
		assertTrue(store.getPurchases("inapp").get(0).parsedJson.getBoolean("acknowledged"));
		assertTrue(AppsFlyerLib.getInstance().events.get(0).startsWith("BuyGame {"));
		List<String> dtd = DTDAnalytics.INSTANCE.getEvents();
		assertTrue(dtd.get(0).startsWith("customEvent BuyGame {"));
		assertTrue(dtd.get(1).startsWith("realCurrencyPayment GPA."));
		assertTrue(activity.getAnalytics().events.stream().anyMatch(e -> e.startsWith("purchase ") && e.contains("currency=USD")));
	}

	@Test
	public void aPurchaseHeldAtStartUnlocksAndRestores() throws Exception {
		told();
		tools.restorePurchase();
		assertEquals(List.of("RestorePurchaseCallback(false, true)"), told());

		// The held purchase is only seen at start, so the activity is started again; Store.start
		// also resets PurchaseController's static state as a new process would.
		store.own(activity.getPackageName(), PurchaseController.productId);
		activity = Store.start();
		assertTrue(activity.getExternalTools().isFullBought());
		told();
		activity.getExternalTools().restorePurchase();
		assertEquals(List.of("RestorePurchaseCallback(true, true)"), told());
	}

	@Test
	public void restoreAndBuyOfflineOrWithoutBillingShowTheFailureDialog() {
		NetworkInfo online = activity.getSystemService(ConnectivityManager.class).getActiveNetworkInfo();
		connectivity().setActiveNetworkInfo(null);
		told();
		tools.restorePurchase();
		Store.settle();
		assertEquals(Callback.getStringById("str_no_internet_connection"), dialogMessage());
		assertEquals(List.of("RestorePurchaseCallback(false, true)"), told());
		tools.buyPress();
		Store.settle();
		assertEquals(Callback.getStringById("str_no_internet_connection"), dialogMessage());
		assertEquals(List.of("fullHideWait()"), told());

		connectivity().setActiveNetworkInfo(online);
		disconnectStore();
		tools.restorePurchase();
		Store.settle();
		assertEquals(Callback.getStringById("str_inapp_notallowed"), dialogMessage());
		assertEquals(List.of("RestorePurchaseCallback(false, true)"), told());
		tools.buyPress();
		Store.settle();
		assertEquals(Callback.getStringById("str_purchase_failed"), dialogMessage());
		assertEquals(List.of("fullHideWait()"), told());
		// No Store.settle is needed here: with the store disconnected, buyItem tells the game of
		// the failure at once and names the product.
		controller.buyItem("hint_pack");
		assertEquals(List.of("backCallPurchaseFailItem(hint_pack)"), told());
	}

	@Test
	public void resetConsumesTheHeldPurchase() throws Exception {
		store.armPurchase();
		tools.buyPress();
		Store.settle();
		told();
		// resetAndroidBuy consumes the held purchase, so the store ends empty and the game is told
		// purchaseResult(false) before backCallPurchaseItem().
		controller.resetAndroidBuy();
		Store.settle();
		assertEquals(List.of("purchaseResult(false)", "backCallPurchaseItem()"), told());
		assertTrue(store.getPurchases("inapp").isEmpty());
		assertFalse(tools.isFullBought());

		// A token the store does not hold makes the consume fail, and the failure names no item.
		controller.consumePurchase("not-held");
		Store.settle();
		assertEquals(List.of("backCallPurchaseFailItem()"), told());
	}

	@Test
	public void buyItemAndTestBuyGoThroughTheStore() throws Exception {
		told();
		controller.buyItem(PurchaseController.productId);
		Store.settle();
		assertTrue(told().contains("fullHideWait()"));
		// testBuyPress goes through the same store flow, so it too marks nothing bought until a
		// purchase is armed.
		tools.testBuyPress();
		Store.settle();
		assertFalse(tools.isTestBought());
		assertTrue(store.getPurchases("inapp").isEmpty());

		store.armPurchase();
		tools.testBuyPress();
		Store.settle();
		assertTrue(tools.isTestBought());
		assertEquals(1, store.getPurchases("inapp").size());
	}

	@Test
	public void aStoreThatDoesNotAnswerTimesOut() {
		// A held store never answers, so each of the two calls below waits out the 30000 ms
		// timeout that executeAsync posts on the main looper.
		store.hold(true);
		controller.queryPurchases();
		controller.consumePurchase("token");
		Store.settle();
		told();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(30000));
		assertEquals(2, ShadowLog.getLogsForTag("BillingClient").stream().filter(l -> l.msg.contains("too long")).count());
		// Both calls time out, but only the consume tells the game; the query's timeout sends no
		// Callback message.
		assertEquals(List.of("backCallPurchaseFailItem()"), told());
		store.hold(false);
	}

	@Test
	public void destroyClosesTheClient() {
		BillingClientImpl client = (BillingClientImpl) controller.mBillingClient;
		controller.destroyUsingService();
		// 3 is the closed state. Closing also drops the executor and unbinds the one store
		// connection, after which a consume fails at once without settling.
		assertEquals(3, client.connectionState);
		assertNull(client.executorService);
		assertEquals(1, shadowOf(RuntimeEnvironment.getApplication()).getUnboundServiceConnections().size());
		told();
		controller.consumePurchase("token");
		assertEquals(List.of("backCallPurchaseFailItem()"), told());
	}
}
