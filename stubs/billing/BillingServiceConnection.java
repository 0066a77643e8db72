// Stand-in for part of the Google Play Billing client (the served billing artifact has none of these names or members).
package billing;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.android.vending.billing.PlayStore;
import com.google.android.gms.internal.play_billing.zzb;

/** The connection to the store; tells the state listener when it is set up or lost. */
public class BillingServiceConnection implements ServiceConnection {
	public final Object lock = new Object();
	public BillingClientStateListener stateListener;
	public boolean disconnected;
	private final BillingClientImpl client;

	public BillingServiceConnection(BillingClientImpl client, BillingClientStateListener listener) {
		this.client = client;
		this.stateListener = listener;
	}

	public void onServiceConnected(ComponentName name, IBinder binder) {
		zzb.zzj("BillingClient", "Billing service connected.");
		PlayStore store = (PlayStore) binder;
		int response = store.isBillingSupported(client.context.getPackageName(), "inapp");
		BillingResult result;
		if (response == 0) {
			client.service = store;
			client.productDetailsSupported = true;
			client.connectionState = 2;
			result = BillingResults.OK;
		} else {
			client.connectionState = 0;
			result = new BillingResult(response, "Billing is not supported for this app.");
		}
		synchronized (lock) {
			if (disconnected || stateListener == null) {
				return;
			}
		}
		stateListener.onBillingSetupFinished(result);
	}

	public void onServiceDisconnected(ComponentName name) {
		zzb.zzk("BillingClient", "Billing service disconnected.");
		client.service = null;
		client.connectionState = 0;
		synchronized (lock) {
			if (disconnected || stateListener == null) {
				return;
			}
		}
		stateListener.onBillingServiceDisconnected();
	}
}
