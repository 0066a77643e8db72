// Stand-in for part of the Google Play Billing client (the served billing artifact has none of these names or members).
package billing;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import com.android.vending.billing.PlayStore;

/**
 * One call to the store, run on the client's executor: kind 0 consumes a token, 1 asks for
 * product details, 2 for the owned purchases of a type, 3 acknowledges a token. The answer is
 * handed to the listener on the main thread; a call cancelled while it waits answers nothing.
 */
public class PurchaseTask implements Callable<Void> {
	private final BillingClientImpl client;
	private final Object request;
	private final Object listener;
	private final int kind;

	public PurchaseTask(BillingClientImpl client, Object request, Object listener, int kind) {
		this.client = client;
		this.request = request;
		this.listener = listener;
		this.kind = kind;
	}

	public Void call() throws Exception {
		PlayStore store = client.service;
		final Runnable answer;
		try {
			if (store == null) {
				answer = answerOf(BillingResults.SERVICE_DISCONNECTED, new ArrayList<>());
			} else if (kind == 0) {
				answer = answerOf(result(store.consume(((PurchaseTokenParams) request).purchaseToken)), null);
			} else if (kind == 1) {
				List<String> ids = new ArrayList<>();
				for (Object product : ((ProductDetailsQuery) request).productList) {
					ids.add(((ProductParams) product).productId);
				}
				answer = answerOf(BillingResults.OK, store.getProductDetails(ids));
			} else if (kind == 2) {
				answer = answerOf(BillingResults.OK, store.getPurchases((String) request));
			} else {
				answer = answerOf(result(store.acknowledge(((PurchaseTokenParams) request).purchaseToken)), null);
			}
		} catch (InterruptedException e) {
			return null;
		}
		if (!Thread.currentThread().isInterrupted()) {
			client.getHandler().post(answer);
		}
		return null;
	}

	private static BillingResult result(int responseCode) {
		return responseCode == 0 ? BillingResults.OK : new BillingResult(responseCode, "The store refused.");
	}

	@SuppressWarnings("unchecked")
	private Runnable answerOf(final BillingResult result, final List<?> items) {
		return new Runnable() {
			public void run() {
				if (kind == 0) {
					((ConsumeResponseListener) listener).onConsumeResponse(result, ((PurchaseTokenParams) request).purchaseToken);
				} else if (kind == 1) {
					((ProductDetailsResponseListener) listener).onProductDetailsResponse(result, (List<ProductDetails>) items);
				} else if (kind == 2) {
					((PurchasesResponseListener) listener).onQueryPurchasesResponse(result, (List<Purchase>) items);
				} else {
					((AcknowledgePurchaseResponseListener) listener).onAcknowledgePurchaseResponse(result);
				}
			}
		};
	}
}
