/*
 * Starts NeActivity without registering the store service first, then checks start-up state: the
 * external tools exist, sdkInit is set, the content root's first child is a FrameLayout, and
 * billing setup yields no products.
 */
package com.telbelor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.ViewGroup;
import android.widget.FrameLayout;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class NeActivityTest {
	@Test
	public void startsShowingActivityMainWithBillingSetUp() throws Exception {
		// Store.start is called without Store.install, so no billing service can be bound, and the
		// billing checks below depend on that.
		NeActivity activity = Store.start();

		assertNotNull(activity.getExternalTools());
		assertTrue(activity.sdkInit);
		ViewGroup content = activity.findViewById(android.R.id.content);
		assertTrue(content.getChildAt(0) instanceof FrameLayout);
		// No store on the device: billing reports BILLING_UNAVAILABLE and lists no products.
		JSONObject products = new JSONObject(PurchaseController.getInstance().GetValidProductsDataFromSource());
		assertEquals("false", products.getString("AvailableProducts"));
		assertTrue(org.robolectric.shadows.ShadowLog.getLogsForTag("BillingLogger").stream()
				.anyMatch(l -> l.msg.contains("response=3")));
	}
}
