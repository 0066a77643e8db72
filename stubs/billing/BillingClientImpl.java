// Stand-in for part of the Google Play Billing client (the served billing artifact has none of these names or members).
// The caller binds the store (connectionState 0 disconnected, 1 connecting, 2 connected, 3 closed);
// store calls run as PurchaseTasks on the executor and answer on the main thread.
package billing;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.android.vending.billing.PlayStore;
import com.google.android.gms.internal.play_billing.zzb;

import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

public class BillingClientImpl extends BillingClient {
	public final String playBillingLibraryVersion = "7.0.0";
	public final Context context;
	public final EventReporter eventReporter = new events.EventLogger();
	public final PurchasesUpdatedListener purchasesUpdatedListener;
	public ReceiverManager receiverManager;
	public volatile int connectionState = 0;
	public BillingServiceConnection serviceConnection;
	public volatile PlayStore service;
	public ExecutorService executorService = Executors.newSingleThreadExecutor();
	public boolean productDetailsSupported;
	private final Handler handler = new Handler(Looper.getMainLooper());

	public BillingClientImpl(Context context, PurchasesUpdatedListener listener) {
		this.context = context.getApplicationContext();
		this.purchasesUpdatedListener = listener;
		this.receiverManager = new ReceiverManager(this.context, listener);
	}

	public boolean isReady() {
		return connectionState == 2 && service != null && serviceConnection != null;
	}

	public Handler getHandler() {
		return handler;
	}

	/** The result of a call that could not be started. */
	public BillingResult getErrorResult() {
		return connectionState == 0 || connectionState == 3 ? BillingResults.SERVICE_DISCONNECTED : BillingResults.ERROR;
	}

	/**
	 * Runs task on the executor. If it has not finished when timeoutHandler's clock has moved on by
	 * timeoutMillis, it is cancelled and onTimeout answers instead. Null when it can't be started.
	 */
	public <T> Future<T> executeAsync(Callable<T> task, long timeoutMillis, final Runnable onTimeout, Handler timeoutHandler) {
		final Future<T> future;
		try {
			future = executorService.submit(task);
		} catch (Exception e) {
			zzb.zzl("BillingClient", "Async task throws exception!", e);
			return null;
		}
		timeoutHandler.postDelayed(new Runnable() {
			public void run() {
				if (!future.isDone() && future.cancel(true)) {
					zzb.zzk("BillingClient", "Async task is taking too long, cancel it!");
					onTimeout.run();
				}
			}
		}, timeoutMillis);
		return future;
	}

	public void acknowledgePurchase(PurchaseTokenParams params, final AcknowledgePurchaseResponseListener listener) {
		if (!isReady()) {
			listener.onAcknowledgePurchaseResponse(BillingResults.SERVICE_DISCONNECTED);
			return;
		}
		if (executeAsync(new PurchaseTask(this, params, listener, 3), 30000L, new Runnable() {
			public void run() {
				listener.onAcknowledgePurchaseResponse(BillingResults.SERVICE_TIMEOUT);
			}
		}, handler) == null) {
			listener.onAcknowledgePurchaseResponse(getErrorResult());
		}
	}

	/** Opens the store's purchase screen; its answer reaches the PurchasesUpdatedListener. */
	public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
		if (!isReady()) {
			purchasesUpdatedListener.onPurchasesUpdated(BillingResults.SERVICE_DISCONNECTED, null);
			return BillingResults.SERVICE_DISCONNECTED;
		}
		service.launchPurchaseFlow(activity, params.productDetailsParams.get(0).productDetails.productId);
		return BillingResults.OK;
	}
}
