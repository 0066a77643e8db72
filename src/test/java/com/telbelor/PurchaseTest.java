package com.telbelor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.android.vending.billing.PlayStore;

import java.util.List;
import java.util.stream.Collectors;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class PurchaseTest {
	private PlayStore store;
	private NeActivity activity;

	@Before
	public void start() {
		store = Store.install();
		activity = Store.start();
	}

	static List<String> told() {
		return ShadowLog.getLogsForTag("Callback").stream().map(l -> l.msg).collect(Collectors.toList());
	}

	@Test
	public void setupListsTheStoreProducts() throws Exception {
		JSONObject products = new JSONObject(PurchaseController.getInstance().GetValidProductsDataFromSource());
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

	@Test
	public void buyIsUnpaidByDefault() {
		activity.getExternalTools().buyPress();
		Store.settle();
		assertTrue(told().toString(), told().contains("fullHideWait()"));
		assertFalse(activity.getExternalTools().isFullBought());
	}

	@Test
	public void armedBuyUnlocks() {
		store.armPurchase();
		activity.getExternalTools().buyPress();
		Store.settle();
		assertTrue(told().toString(), told().contains("purchaseResult(true)"));
		assertTrue(activity.getExternalTools().isFullBought());
	}
}
