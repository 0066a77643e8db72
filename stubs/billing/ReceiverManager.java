// Stand-in for part of the Google Play Billing client (the served billing artifact has none of these names or members).
package billing;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.android.vending.billing.PlayStore;
import com.google.android.gms.internal.play_billing.zzb;

import java.util.Collections;
import java.util.List;

import org.json.JSONException;

/**
 * The receivers of the store's broadcasts. handle hands the purchase screen's answer to the
 * PurchasesUpdatedListener; secondaryHandle would carry alternative-billing choices, which this
 * app does not offer, so it is never registered.
 */
public class ReceiverManager {
	public final Context context;
	public final Handle handle;
	public final Handle secondaryHandle;

	public static class Handle extends BroadcastReceiver {
		private final PurchasesUpdatedListener listener;
		private boolean registered;

		Handle(PurchasesUpdatedListener listener) {
			this.listener = listener;
		}

		void register(Context context) {
			context.registerReceiver(this, new IntentFilter(PlayStore.ACTION_PURCHASES_UPDATED), Context.RECEIVER_EXPORTED);
			registered = true;
		}

		public void unregister(Context context) {
			if (registered) {
				context.unregisterReceiver(this);
				registered = false;
			}
		}

		public void onReceive(Context context, Intent intent) {
			int responseCode = intent.getIntExtra(PlayStore.EXTRA_RESPONSE_CODE, 6);
			String data = intent.getStringExtra(PlayStore.EXTRA_PURCHASE_DATA);
			List<Purchase> purchases = null;
			try {
				if (data != null) {
					purchases = Collections.singletonList(new Purchase(data, intent.getStringExtra(PlayStore.EXTRA_PURCHASE_SIGNATURE)));
				}
			} catch (JSONException e) {
				zzb.zzk("BillingClient", "Got an unreadable purchase: " + e.getMessage());
				responseCode = 6;
			}
			listener.onPurchasesUpdated(responseCode == 0 ? BillingResults.OK
					: new BillingResult(responseCode, "The purchase did not complete."), purchases);
		}
	}

	ReceiverManager(Context context, PurchasesUpdatedListener listener) {
		this.context = context;
		this.handle = new Handle(listener);
		this.secondaryHandle = new Handle(null);
		handle.register(context);
	}
}
