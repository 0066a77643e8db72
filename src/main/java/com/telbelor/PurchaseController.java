/*
 * Wraps a billing client for the in-app products, keeping one shared controller that connects to
 * the Play Store billing service, loads product details and owned purchases, launches purchase
 * flows and reports outcomes to the game through Callback. setupService must run first: it fills
 * the consumable and non-consumable id maps that every purchase check reads, then builds the
 * client and binds the service. Once setup answers with code 0, it queries product details and
 * owned purchases. Purchases arriving through the update listener go to readPurchase, which
 * unlocks content, acknowledges or consumes, and sends analytics. The static product-detail list,
 * the last purchase token and the item being consumed are shared state that later calls read.
 */
package com.telbelor;

import timeout.TimeoutRunnable;

import text.TextBuilder;

import builder.ParamsBuilder;

import products.ProductParamsBuilder;

import collect.ImmutableCollections;
import collect.ImmutableList;
import collect.ProductIterator;
import collect.ProductListIterator;

import tasks.ConsumeTimeoutRunnable;

import events.EventLogger;

import android.content.ComponentName;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import androidx.annotation.NonNull;

import com.appsflyer.AppsFlyerInAppPurchaseValidatorListener;
import com.appsflyer.AppsFlyerLib;
import com.devtodev.analytics.external.analytics.DTDAnalytics;
import com.devtodev.analytics.external.analytics.DTDCustomEventParameters;
import com.google.android.gms.internal.play_billing.zzaa;
import com.google.android.gms.internal.play_billing.zzai;
import com.google.android.gms.internal.play_billing.zzb;
import com.google.android.gms.internal.play_billing.zzgh;
import com.google.android.gms.internal.play_billing.zzgl;

import billing.AcknowledgePurchaseResponseListener;
import billing.BillingClient;
import billing.BillingClientImpl;
import billing.BillingClientStateListener;
import billing.BillingEvents;
import billing.BillingFlowExtras;
import billing.BillingFlowParams;
import billing.BillingResult;
import billing.BillingResults;
import billing.BillingServiceConnection;
import billing.ConsumeResponseListener;
import billing.EventReporter;
import billing.ProductDetails;
import billing.ProductDetailsParams;
import billing.ProductDetailsQuery;
import billing.ProductDetailsResponseListener;
import billing.ProductParams;
import billing.PurchaseTask;
import billing.PurchaseTokenParams;
import billing.Purchase;
import billing.PurchasesResponseListener;
import billing.PurchasesUpdatedListener;
import billing.ReceiverManager;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * This is a singleton class for controlling Google Play Store purchases.
 */
public class PurchaseController {
	/**
	 * Full store id of the product; its text after the last dot is unlock_content, which
	 * setupService uses to file it as non-consumable.
	 */
	static public String productId ="com.elephantgames.grimtalesthewhitelady.unlock_content";
	/**
	 * Ids that setupService sorts into the two maps below; it holds only productId, so the
	 * consumable map stays empty while this list is unchanged.
	 */
	private static List _skus = Arrays.asList(productId);
	/**
	 * Maps a short name (the text after the last dot) to a full store id for items that are
	 * consumed after purchase. It is null until setupService runs, so checkBuyItem and
	 * getItemSkuFromName need setup first.
	 */
	public static HashMap _consumable_skus = null;
	/**
	 * The same mapping for the full-unlock product; checkFullUnlockId and getBuyWallSku read it,
	 * and the restore handlers return early when it is empty.
	 */
	public static HashMap _nonconsumable_skus = null;
	/**
	 * Union of both maps, rebuilt by initializeInventory; when a short name is in both, the
	 * consumable entry wins because it is added last.
	 */
	public static HashMap all_skus = null;
	/**
	 * Product details from the first successful details query. It is static, so it outlives the
	 * controller, and later answers are ignored once it is non-empty. Index lookups fall back to
	 * entry 0.
	 */
	static List productListDetails = new ArrayList();
	NeActivity _activity;
	BillingClient mBillingClient;
	/**
	 * Token of the last purchase seen by queryPurchases or the last full-unlock purchase read;
	 * resetAndroidBuy consumes it and sets it back to empty.
	 */
	String tokenForReset = "";
	/**
	 * Full id of the consumable being consumed; the consume listener reports success or failure
	 * for whatever this field holds when the answer arrives.
	 */
	String currentSkuForbuy = "";
	private static boolean _user_triggered_purchase = false;
	/**
	 * Set by the setup listener and the init-succeeded notification, and cleared on disconnect;
	 * buy and buyItem refuse to launch a flow while it is false.
	 */
	public boolean _billing_initialize_succeeded = false;
	/**
	 * Becomes true when a restore notification names the buy-wall id, and stays true until
	 * notification_productinformation clears it.
	 */
	private static boolean _buy_wall_sku_restored = false;

	/**
	 * Key passed to AppsFlyer purchase validation, which is used only outside sandbox mode.
	 */
	public static final String BASE64_PUBLIC_KEY = "YOUR_BASE64_PUBLIC_KEY";

	// Debug tag, for logging
	private static final String TAG = "PurchaseController";
	private static final int REQUEST_CODE_BUY = 1234;
	private static SharedPreferences _shared_preferences;
	private static SharedPreferences.Editor _preferences_editor;
	private static PurchaseController instance;
	/**
	 * Set true right after the details and purchases queries are started, not when their answers
	 * come back.
	 */
	public boolean _billing_check_purchase_complete = false;
	private boolean _purchase_state_update_requested = false;

	/**
	 * Asks the client for owned in-app purchases and replays them, so that each owned full-unlock
	 * purchase triggers payComplete. Every outcome reaches the same listener. It comes either from
	 * the async task or, when the client is not ready or the task cannot be scheduled, from the
	 * failure block below with a synthesized result.
	 */
	final void queryPurchases()
	{
		final BillingClient bc = mBillingClient;
		PurchasesResponseListener purchasesResponseListener = new PurchasesResponseListener() {
			@Override
			public void onQueryPurchasesResponse(@NonNull BillingResult billingResult, @NonNull List<Purchase> purchases) {
				// An empty or missing list only logs; nothing resets the unlock state here.
				if (purchases != null && !purchases.isEmpty())
				{
					for(int i = 0; i < purchases.size(); ++i)
					{
						// Only the first product of each purchase is examined; tokenForReset ends
						// up holding the token of the last purchase in the list, whatever its
						// product.
						String pid = purchases.get(i).getProducts().get(0);
						String token = purchases.get(i).getPurchaseToken();
						tokenForReset = token;
						Log.d(TAG, " product purchase yet! :" + pid);
						if(checkFullUnlockId(pid))
						{
							payComplete();
						}
					}
				}
				else {
					Log.d(TAG, "onQueryPurchasesResponse  purchases.isEmpty or null _billing_initialize_succeeded:" + _billing_initialize_succeeded);
				}

			}
		};
		final BillingClientImpl bci = (BillingClientImpl) bc;
		EventReporter eventReporter;
		BillingResult errorResult;
		int reason;
		// Each failure path picks a result and a reason code for the event log. The task path
		// returns as soon as scheduling succeeds, leaving the answer to the task or its timeout.
		if (!bci.isReady()) {
			eventReporter = bci.eventReporter;
			errorResult = BillingResults.SERVICE_DISCONNECTED;
			reason = 2;
		} else if (TextUtils.isEmpty("inapp")) {
			zzb.zzk("BillingClient", "Please provide a valid product type.");
			eventReporter = bci.eventReporter;
			errorResult = BillingResults.INVALID_PRODUCT_TYPE;
			reason = 50;
		} else {
			// The task gets a 30 000 ms limit and a timeout runnable bound to the same listener. A
			// null return means it could not be scheduled, and the client's stored error result is
			// reported instead.
			if (bci.executeAsync(new PurchaseTask(bci, "inapp", purchasesResponseListener, 2), 30000L, new TimeoutRunnable(bci, purchasesResponseListener, 4, false), bci.getHandler()) != null) {
				return;
			}
			errorResult = bci.getErrorResult();
			eventReporter = bci.eventReporter;
			reason = 25;
		}
		// Report the failure to the billing event log, then answer with an empty purchase list
		zzgh event = BillingEvents.createEvent(reason, 9, errorResult);
		((EventLogger) eventReporter).logEvent(event);
		purchasesResponseListener.onQueryPurchasesResponse(errorResult, zzai.zzk());
	}

	/**
	 * Requests details for productId as an in-app product and stores them in productListDetails.
	 * buy, buyItem, sendSDKtransaction and GetValidProductsDataFromSource all read that list, so
	 * purchase flows need this answer first.
	 */
	final void querySkuDetails()
	{
		ProductParamsBuilder productBuilder = new ProductParamsBuilder();
		String id = productBuilder.productId = productId;
		productBuilder.productType = "inapp";
		// id is always productId here, so this guard fires only if that field is set to null.
		if (id == null) {
			throw new IllegalArgumentException("Product id must be provided.");
		}
		ProductParams product = new ProductParams(productBuilder);
		// Static read that initializes the collection classes
		int collectionsState = ImmutableCollections.state;
		ImmutableList productList = new ImmutableList(product);
		ProductDetailsQuery queryBuilder = new ProductDetailsQuery();
		if (productList.isEmpty()) {
			throw new IllegalArgumentException("Product list cannot be empty.");
		}
		// Collects the distinct product types, skipping play_pass_subs, and rejects the query when
		// more than one type remains; with the single in-app product built above, the set has one
		// entry.
		HashSet productTypes = new HashSet<>();
		ProductIterator iterator = productList.iterator();
		while (true) {
			ProductListIterator productIterator = (ProductListIterator) iterator;
			if (productIterator.done) {
				break;
			}
			ProductParams item = (ProductParams) productIterator.next();
			if (!"play_pass_subs".equals(item.productType)) {
				productTypes.add(item.productType);
			}
		}
		if (productTypes.size() > 1) {
			throw new IllegalArgumentException("All products should be of the same product type.");
		}
		queryBuilder.productList = zzai.zzj(productList);
		// A second query object gets the same product list, and it is the one handed to the task.
		final ProductDetailsQuery query = new ProductDetailsQuery();
		query.productList = queryBuilder.productList;

		ProductDetailsResponseListener productDetailsResponseListener = new ProductDetailsResponseListener() {
			@Override
			public void onProductDetailsResponse(BillingResult billingResult, List<ProductDetails> productDetailsList) {
				Log.i(TAG, "onProductDetailsResponse");
				int responseCode = billingResult.responseCode;
				// Only code 0 is acted on; every error answer, including the ones synthesized
				// below, is dropped without a log line.
				if (responseCode == 0)
				{
					// The list is filled only when empty, so the first successful answer stays for
					// the life of the process and a repeated query after reconnecting just logs.
					if (productListDetails == null || productListDetails.size() <= 0)
					{
						productListDetails.addAll(productDetailsList);
						for(ProductDetails pd : productDetailsList)
						{
							String productId = pd.productId;
							String price = pd.getPricingInfo().formattedPrice;
							String state = "";
							Log.i(TAG, "mProductDetailsMap productDetails.getProductId() = " + productId + "; getPrice = " + price + " state:" + state );
						}
					}
					else Log.d(TAG, "querySkuDetails productDetailsList != null");
				}
			}
		};
		final BillingClientImpl bci = (BillingClientImpl) mBillingClient;
		// The not-ready and not-supported cases each answer the listener at once with an empty
		// list and a logged event, so the caller never waits in these cases.
		if (!bci.isReady()) {
			BillingResult errorResult = BillingResults.SERVICE_DISCONNECTED;
			zzgh event = BillingEvents.createEvent(2, 7, errorResult);
			((EventLogger) bci.eventReporter).logEvent(event);
			productDetailsResponseListener.onProductDetailsResponse(errorResult, new ArrayList<>());
			return;
		}
		if (!bci.productDetailsSupported) {
			zzb.zzk("BillingClient", "Querying product details is not supported.");
			BillingResult errorResult = BillingResults.FEATURE_NOT_SUPPORTED;
			zzgh event = BillingEvents.createEvent(20, 7, errorResult);
			((EventLogger) bci.eventReporter).logEvent(event);
			productDetailsResponseListener.onProductDetailsResponse(errorResult, new ArrayList<>());
			return;
		}
		// A scheduling failure is reported through the listener with the client's stored error
		// result and an empty list.
		if (bci.executeAsync(new PurchaseTask(bci, query, productDetailsResponseListener, 1), 30000L, new TimeoutRunnable(bci, productDetailsResponseListener, 5, false), bci.getHandler()) == null)
		{
			BillingResult errorResult2 = bci.getErrorResult();
			((EventLogger) bci.eventReporter).logEvent(BillingEvents.createEvent(25, 7, errorResult2));
			productDetailsResponseListener.onProductDetailsResponse(errorResult2, new ArrayList<>());
			return;
		}
	}

	/**
	 * Handles one purchase from the update listener. A purchased full-unlock product unlocks
	 * content, records its token, and is acknowledged when its JSON says it is not. A purchased
	 * consumable is consumed, and the item callback fires from the consume answer. Any other
	 * state, or any exception, reports failure for a consumable and otherwise just hides the wait
	 * screen.
	 */
	final void readPurchase(Purchase purchase)
	{

		Log.i(TAG, "readPurchase");

		final String bought_sku = purchase.getProducts().get(0);
		// Computed before the try block so that the catch can still choose between the item
		// failure callback and payCanceled.
		boolean bayItem = checkBuyItem(bought_sku);

		try{
			final String sPurchasePrice = purchase.getOrderId();
			final JSONObject jo = purchase.parsedJson;
			final String packageName = jo.optString("packageName");
			final String prod_id = purchase.getOrderId();
			final long purchaseTime = jo.optLong("purchaseTime");
			int purchaseState = purchase.getPurchaseState();
			final String developerPayload = jo.optString("developerPayload");
			String token = purchase.getPurchaseToken();
			Log.i(TAG, "readPurchase sPurchaseId:" + bought_sku + " purchaseState:" + purchaseState);

			// This switch only logs; the decision below reads the state again.
			switch(purchase.getPurchaseState()){
				case 1:
					Log.i(TAG, "PurchaseState PURCHASED");
					break;
				case 0:
					Log.i(TAG, "PurchaseState UNSPECIFIED_STATE");
					break;
				case 2:
					Log.i(TAG, "PurchaseState PENDING");
					break;
				default:
					break;
			}

			// State 1 is the one logged as PURCHASED; pending (2) and unspecified (0) take the
			// failure branch, so a pending purchase is reported as failed at this point.
			if(purchase.getPurchaseState() == 1)
			{
				if(checkFullUnlockId(bought_sku))
				{
					Log.i(TAG, "readPurchase setInUp true");
					payComplete();
					tokenForReset = token;
					// A missing acknowledged field counts as acknowledged, so acknowledgement is
					// sent only when the JSON explicitly holds false; the response listener only
					// logs.
					if (!jo.optBoolean("acknowledged", true)) {
						token = purchase.getPurchaseToken();

						if (token == null)
							throw new IllegalArgumentException("Purchase token must be set");

						PurchaseTokenParams params_p1 = new PurchaseTokenParams(0);
						params_p1.purchaseToken = token;
						AcknowledgePurchaseResponseListener d1 = new AcknowledgePurchaseResponseListener() {
							@Override
							public void onAcknowledgePurchaseResponse(BillingResult billingResult) {
								Log.i(TAG, "readPurchase onConsumeResponse onAcknowledgePurchaseResponse");
							}
						};
						mBillingClient.acknowledgePurchase(params_p1, d1);
					}
				}
				// currentSkuForbuy is set before consumePurchase because the consume listener
				// reads it to name the item it reports.
				if(bayItem)
				{
					Log.i(TAG, "readPurchase bayItem true");
					currentSkuForbuy = bought_sku;
					consumePurchase(token);
				}


				// Analytics are sent for every purchased product after the unlock or consume has
				// been started; sendSDKtransaction catches its own errors.
				sendSDKtransaction(purchase);
			}
			else
			{
				if(bayItem)
					backCallPurchaseFailItem(getPostfixProduct(bought_sku));
				else
					payCanceled();

			}


		} catch (Exception e)
		{
			TextBuilder.logFailure("readPurchase:", e.getMessage() == null ? "readPurchase failed!" : e.getMessage(), TAG);
			if(bayItem)
				backCallPurchaseFailItem(getPostfixProduct(bought_sku));
			else
				payCanceled();
		}

	}

	/**
	 * Reports a completed purchase to the analytics SDKs. The price comes from the matching entry
	 * in productListDetails as priceAmountMicros divided by 1 000 000, so 4 990 000 micros gives
	 * 4.99 in the product's currency. The id lookup falls back to index 0 when nothing matches. An
	 * empty list throws inside the try, so nothing is sent in that case. Errors are logged with a
	 * stack trace and not rethrown.
	 */
	private void sendSDKtransaction(final Purchase purchase){
		try {
			String sPurchaseId = purchase.getProducts().get(0);
			ProductDetails productDetails = (ProductDetails) productListDetails.get(getBuyGameProductDetailsIndex(sPurchaseId));
			Bundle arguments = new Bundle();
			arguments.putString("currency", productDetails.getPricingInfo().priceCurrencyCode);
			// The division is done in float and then widened to double, so the text forms of price
			// carry float rounding digits: 4.99f prints as 4.989999771118164.
			float fPrice = (float)productDetails.getPricingInfo().priceAmountMicros/ (float)1000000.0;
			double price = (double)fPrice;

			final HashMap<String, Object> infoValue = new HashMap<>();

			String postfixProduct = getPostfixProduct(sPurchaseId);
			// Free-to-play builds also record the buyer's short product name, price and currency.
			if (Callback.IsFree2Play()) {
				Callback.setUserPurchaserInfo(postfixProduct, fPrice, productDetails.getPricingInfo().priceCurrencyCode);
			}
			arguments.putDouble("value", price);
			arguments.putString("affiliation", "GooglePlayMarket");
			arguments.putString("transaction_id", purchase.getOrderId());
			arguments.putString("item_id", sPurchaseId);
			// The shared event parameters are extended with the id, formatted price and order id,
			// then copied as strings into the devtodev parameters; a null value in that map throws
			// at toString.
			Map event_params = _activity.getExternalTools().getEventParam();
			event_params.put("iap_id", sPurchaseId);
			event_params.put("price", productDetails.getPricingInfo().formattedPrice);
			event_params.put("transaction_id", purchase.getOrderId());

			DTDCustomEventParameters _parameters = new DTDCustomEventParameters();
			for (Map.Entry entry : (Set<Map.Entry>) event_params.entrySet()) {
				_parameters.add((String) entry.getKey(), entry.getValue().toString());
			}


			infoValue.put("af_content_type", "energy_item");
			infoValue.put("af_content_id", productId);
			infoValue.put("af_content", postfixProduct);
			infoValue.put("af_price", price + "");
			infoValue.put("af_quantity", "1");
			infoValue.put("af_currency", productDetails.getPricingInfo().priceCurrencyCode);
			infoValue.put("af_order_id", purchase.getOrderId());
			// The validator callbacks fill infoValue with the validation outcome and a revenue
			// string: the numeric price when validation succeeds, the formatted store price when
			// it fails.
			AppsFlyerLib.getInstance().registerValidatorListener(_activity.getApplicationContext(), new AppsFlyerInAppPurchaseValidatorListener() {
				@Override
				public void onValidateInApp() {
					Log.d(TAG, "Purchase validated successfully");
					infoValue.put("af_validated", "true");
					infoValue.put("af_revenue", "" + price);
				}
				@Override
				public void onValidateInAppFailure(String error) {
					Log.d(TAG, "onValidateInAppFailure called: " + error);
					infoValue.put("af_validated", "false");
					infoValue.put("af_revenue", productDetails.getPricingInfo().formattedPrice); // format market price
				}
			});

			// The revenue map starts with af_revenue and then takes every event parameter as a
			// string, so a parameter with the same key replaces it.
			HashMap<String, String> _revenueMap = new HashMap<>();
			Map event = _activity.getExternalTools().getEventParam();
			_revenueMap.put("af_revenue", "" + price);
			for (Map.Entry entry : (Set<Map.Entry>) event.entrySet()) {
				_revenueMap.put((String) entry.getKey(), entry.getValue().toString());
			}

			AppsFlyerLib.getInstance().logEvent(
					_activity.getApplicationContext(),
					"BuyGame",
					event_params);

			DTDAnalytics.INSTANCE.customEvent("BuyGame", _parameters);

			// Sandbox mode skips the validated AppsFlyer purchase, the analytics purchase event
			// and the devtodev real-currency payment; the BuyGame events above are sent in both
			// modes.
			if (!Callback.IsSandBoxMode()) {
				AppsFlyerLib.getInstance().validateAndLogInAppPurchase(_activity.getApplicationContext(), BASE64_PUBLIC_KEY,
						purchase.signature, purchase.originalJson, "" + price, productDetails.getPricingInfo().priceCurrencyCode, _revenueMap);
				_activity.getAnalytics().logEvent("purchase", arguments);

				DTDAnalytics.INSTANCE.realCurrencyPayment(purchase.getOrderId(), price, sPurchaseId,
						productDetails.getPricingInfo().priceCurrencyCode);
			}


		} catch (Exception e) {
			Log.e(TAG, "PurchaseController - sendSDKtransaction:" + (e.getMessage() == null? "sendSDKtransaction failed!" : e.getMessage()));
			StringWriter sw = new StringWriter();
			PrintWriter pw = new PrintWriter(sw);
			e.printStackTrace(pw);
			Log.e(TAG, sw.toString());
		}
	}

	/**
	 * Receives the results of purchase flows. The product id of the last purchase in the list
	 * decides whether a consumable is involved. The switch only logs, except for two codes. The
	 * one logged as ITEM_ALREADY_OWNED unlocks content and calls Callback.fullBack; USER_CANCELED
	 * reports failure. Afterwards, code 0 sends every purchase to readPurchase, other codes with a
	 * list report failure, and a null list hides the wait screen and reports failure for the name
	 * empty. Exceptions end in payCanceled.
	 */
	private PurchasesUpdatedListener purchasesUpdatedListener = new PurchasesUpdatedListener() {

		@Override
		public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
			int responseCode = billingResult.responseCode;
			Log.i(TAG, "onPurchasesUpdated responseCode = " + responseCode + "; purchases = " + purchases);
			try {
				String sku = "";
				boolean bayItem = false;

				if (purchases != null) {

					List<Purchase> list_p = purchases;
					Iterator<Purchase> iterator_p = list_p.iterator();
					while (iterator_p.hasNext()) {
						Purchase  purchase_p = iterator_p.next();
						sku = purchase_p.getProducts().get(0);
					}
					// With an empty list, sku stays empty and matches no consumable id, so bayItem
					// is false.
					bayItem = checkBuyItem(sku);
				}
				switch (responseCode) {
					case 0:
						Log.i(TAG, "responseCode OK");
						break;
					case 3:
						Log.i(TAG, "responseCode BILLING_UNAVAILABLE");
						break;
					case 5:
						Log.i(TAG, "responseCode DEVELOPER_ERROR");
						break;
					case 7:
						Log.i(TAG, "responseCode ITEM_ALREADY_OWNED");
						payComplete();
						Callback.fullBack();
						break;
					case 4:
						Log.i(TAG, "responseCode ITEM_UNAVAILABLE");
						break;
					case 6:
						Log.i(TAG, "responseCode ERROR");
						break;
					case -1:
						Log.i(TAG, "responseCode SERVICE_DISCONNECTED");
						break;
					case -3:
						Log.i(TAG, "responseCode SERVICE_TIMEOUT");
						break;
					case 8:
						Log.i(TAG, "responseCode ITEM_NOT_OWNED");
						break;
					case -2:
						Log.i(TAG, "responseCode FEATURE_NOT_SUPPORTED");
						break;
					case 2:
						Log.i(TAG, "responseCode SERVICE_UNAVAILABLE");
						break;
					case 1:
						Log.i(TAG, "responseCode USER_CANCELED");
						if (bayItem)
							backCallPurchaseFailItem(getPostfixProduct(sku));
						else
							Callback.fullHideWait();
						break;
				}
				if (purchases != null && responseCode == 0) {
					List<Purchase> list_p = purchases;
					Iterator<Purchase> iterator_p = list_p.iterator();
					while (iterator_p.hasNext()) {
						Purchase  purchase_p = iterator_p.next();
						Log.i(TAG, "onPurchasesUpdated mPurchases.getProducts() = " + purchase_p.getProducts().get(0) + "; getPurchaseState = " + purchase_p.getPurchaseState());
						readPurchase(purchase_p);
					}
				} else if (purchases != null) {
					if (bayItem)
						backCallPurchaseFailItem( getPostfixProduct(sku));
					else
						Callback.fullHideWait();
				} else {
					// A null list reaches here for any code, including 0 and the already-owned
					// case.
					Callback.fullHideWait();
					backCallPurchaseFailItem("empty");
				}

			} catch (Exception e) {
				TextBuilder.logFailure("onPurchasesUpdated:", e.getMessage() == null ? "onPurchasesUpdated failed!" : e.getMessage(), TAG);
				payCanceled();
			}
		}
	};

	/**
	 * Builds the JSON the game reads for the store. init reflects the billing flag, and
	 * AvailableProducts turns true once details are loaded. validProducts maps each short name to
	 * its id, numeric price, currency, title, description and formatted price; details for an id
	 * ending in unlock_content appear under the key unlock_content. Any exception falls back to a
	 * fixed string that reports init true and no products, whatever the flag holds.
	 */
	public String GetValidProductsDataFromSource() {
		try {
			JSONObject json = new JSONObject();
			json.put("init", _billing_initialize_succeeded ? "true" : "false");
			json.put("AvailableProducts", "false");
			if(productListDetails != null && productListDetails.size() > 0)
			{
				json.put("AvailableProducts", "true");
				JSONObject jsonProducts = new JSONObject();
				for (int i = 0; i < productListDetails.size(); i++) {
					JSONObject jsonProduct = new JSONObject();
					ProductDetails product = (ProductDetails) productListDetails.get(i);
					String name = getPostfixProduct(product.productId);
					jsonProduct.put("name", name);
					jsonProduct.put("productID", product.productId);
					// priceValue uses the same float division as sendSDKtransaction, so its text
					// can carry float rounding digits.
					jsonProduct.put("priceValue", "" + (double)((float)product.getPricingInfo().priceAmountMicros/ (float)1000000.0));
					jsonProduct.put("currency", product.getPricingInfo().priceCurrencyCode);
					jsonProduct.put("title", product.title);
					jsonProduct.put("description", product.description);
					jsonProduct.put("price", product.getPricingInfo().formattedPrice);
					jsonProducts.put(name, jsonProduct);
				}
				json.put("validProducts", jsonProducts);
			}
			return json.toString();
		} catch (org.json.JSONException e) {
			TextBuilder.logFailure(" - GetValidProductsDataFromSource:", e.getMessage() == null ? "JSONException GetValidProductsDataFromSource failed!" : e.getMessage(), TAG);
		} catch(Exception e) {
			Log.e(TAG, " - GetValidProductsDataFromSource:" + (e.getMessage() == null? "Exception GetValidProductsDataFromSource failed!" : e.getMessage()));
			StringWriter sw = new StringWriter();
			PrintWriter pw = new PrintWriter(sw);
			e.printStackTrace(pw);
			Log.e(TAG, sw.toString());
		}
		return "{\"init\":\"true\",\"AvailableProducts\":\"false\"}" ;
	}
	/**
	 * Consumes the purchase with the given token and reports the result for currentSkuForbuy by
	 * its short name: code 0 calls backCallPurchaseItem, and any other code calls
	 * backCallPurchaseFailItem. A null token throws before any call. Not-ready and scheduling
	 * failures answer the listener directly with a synthesized result and a logged event.
	 */
	public void consumePurchase(String purchaseToken) {
		Log.i(TAG, "consumePurchase purchaseToken:" + purchaseToken);
		if (purchaseToken == null) {throw new IllegalArgumentException("Purchase token must be set");}

		final PurchaseTokenParams params = new PurchaseTokenParams(1);
		params.purchaseToken = purchaseToken;
		ConsumeResponseListener listener = new ConsumeResponseListener() {
			@Override
			public void onConsumeResponse(BillingResult billingResult, String purchaseToken) {
				if (billingResult.responseCode == 0) {
					Log.i(TAG, "consumePurchase OK");
					backCallPurchaseItem(getPostfixProduct(currentSkuForbuy));
				}
				else{
					Log.i(TAG, "consumePurchase Failed");
					backCallPurchaseFailItem( getPostfixProduct(currentSkuForbuy));
				}
			}
		};
		final BillingClientImpl bci = (BillingClientImpl) mBillingClient;
		if (!bci.isReady()) {
			BillingResult result = BillingResults.SERVICE_DISCONNECTED;
			zzgh event = BillingEvents.createEvent(2, 4, result);
			((EventLogger) bci.eventReporter).logEvent(event);
			listener.onConsumeResponse(result, params.purchaseToken);
			return;
		}

		if (bci.executeAsync(new PurchaseTask(bci, params, listener, 0), 30000L, new ConsumeTimeoutRunnable(bci, listener, params, 2), bci.getHandler()) == null)
		{
			BillingResult result = bci.getErrorResult();
			zzgh event = BillingEvents.createEvent(25, 4, result);
			((EventLogger) bci.eventReporter).logEvent(event);
			listener.onConsumeResponse(result, params.purchaseToken);
			return;
		}

	}

	/**
	 * Finds the position of the details whose full product id equals name, comparing it with the
	 * full id rather than a short name. It returns 0 both for an empty list and for no match, so
	 * callers fall back to the first product.
	 */
	public int getBuyGameProductDetailsIndex(String name)
	{
		if(productListDetails == null || productListDetails.size() == 0) return 0;
		for(int i = 0; i < productListDetails.size(); ++i){
			if(name.compareTo(((ProductDetails)productListDetails.get(i)).productId) == 0)
			{
				return i;
			}
		}
		return 0;
	}

	private PurchaseController() {
		Log.d(TAG, "PurchaseController create instance");
	}

	public static boolean isStoreGoogle() {
		return getStoreName().equalsIgnoreCase("Google");
	}

	public static String getStoreName() {
		return "Google";
	}

	/**
	 * Lazily creates the single controller; synchronized so that two threads cannot each create an
	 * instance.
	 */
	public static synchronized PurchaseController getInstance() {
		if (instance == null) {
			instance = new PurchaseController();
		}
		return instance;
	}

	/**
	 * Prepares billing for the activity. Each id in _skus is filed under its short name:
	 * non-consumable when that name is unlock_content, consumable otherwise. It then builds
	 * all_skus, creates a fresh client and connects. Every branch reports through the state
	 * listener, and on code 0 that listener starts the details and purchases queries. The
	 * controller registers for the init-succeeded notification on every path that does not throw.
	 */
	public final void setupService(NeActivity activity)
	{
		this._activity = activity;
		Log.d(TAG, " - onCreate: setupService");

		_consumable_skus = new HashMap();
		_nonconsumable_skus = new HashMap();

		for (int i = 0; i < _skus.size(); ++i) {
			String sku = (String)_skus.get(i);
			String productName = getPostfixProduct(sku);
			if (productName.compareTo("unlock_content") == 0) {
				_nonconsumable_skus.put(productName, (String)_skus.get(i));
				Log.d(TAG, "_nonconsumable_skus[" + productName + "]:" + _nonconsumable_skus.get(productName));
			} else {
				_consumable_skus.put(productName, (String)_skus.get(i));
				Log.d(TAG, "_consumable_skus[" + productName + "]:" + _consumable_skus.get(productName));
			}

		}

		initializeInventory();

		PurchasesUpdatedListener purchasesUpdatedListener = this.purchasesUpdatedListener;
		// The activity check comes after _activity is stored and the maps are built, so a null
		// activity still replaces the maps before throwing.
		if (activity == null) {
			throw new IllegalArgumentException("Please provide a valid Context.");
		} else if (purchasesUpdatedListener == null) {
			throw new IllegalArgumentException("Please provide a valid listener for purchases updates.");
		} else {
			final BillingClientImpl bci = new BillingClientImpl(activity, purchasesUpdatedListener);
			mBillingClient = bci;
			BillingClientStateListener listener = new BillingClientStateListener() {
				// The flag is set true for every result passed in, including the failure results
				// sent from this method; only code 0 starts the queries.
				public void onBillingSetupFinished(BillingResult billingResult) {
					_billing_initialize_succeeded = true;
					Log.d(TAG, "onServiceConnected _billing_initialize_succeeded:" + _billing_initialize_succeeded);
					NotificationCenter.sharedInstance().postNotification(
							NotificationCenter.NotificationID.NotificationBillingInitSucceeded, null);
					if (billingResult.responseCode == 0) {
						querySkuDetails();
						queryPurchases();
						_billing_check_purchase_complete = true;
					}
				}

				public void onBillingServiceDisconnected() {
					_billing_initialize_succeeded = false;
					Log.d(TAG, "onServiceDisconnected _billing_initialize_succeeded:" + _billing_initialize_succeeded);
					NotificationCenter.sharedInstance().postNotification(
							NotificationCenter.NotificationID.NotificationBillingInitFailed, null);

				}
			};
			// If a newly created client is already ready, setup answers OK at once.
			if (bci.isReady()) {
				zzb.zzj("BillingClient", "Service connection is valid. No need to re-initialize.");
				EventReporter eventReporter = bci.eventReporter;
				zzgl statsEvent = BillingEvents.createStatsEvent(6);
				((EventLogger) eventReporter).logUsage(statsEvent);
				listener.onBillingSetupFinished(BillingResults.OK);
			} else {
				BillingResult result;
				// As the log texts state, connectionState 1 is connecting and 3 is closed. State 0
				// is restored whenever binding cannot happen, so a later setup may try again.
				if (bci.connectionState == 1) {
					zzb.zzk("BillingClient", "Client is already in the process of connecting to billing service.");
					result = BillingResults.CONNECTING;
					((EventLogger) bci.eventReporter).logEvent(BillingEvents.createEvent(37, 6, result));
					listener.onBillingSetupFinished(result);
				} else if (bci.connectionState == 3) {
					zzb.zzk("BillingClient", "Client was already closed and can't be reused. Please create another instance.");
					result = BillingResults.SERVICE_DISCONNECTED;
					((EventLogger) bci.eventReporter).logEvent(BillingEvents.createEvent(38, 6, result));
					listener.onBillingSetupFinished(result);
				} else {
					// The state is marked connecting before binding, so a second setup on this
					// client meanwhile gets CONNECTING.
					bci.connectionState = 1;
					zzb.zzj("BillingClient", "Starting in-app billing setup.");
					bci.serviceConnection = new BillingServiceConnection(bci, listener);
					Intent intent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
					intent.setPackage("com.android.vending");
					// Binding uses the billing intent restricted to the Play Store package, and
					// the resolved service must also belong to that package. Each way this fails
					// logs a different reason code and reports BILLING_UNAVAILABLE.
					List<ResolveInfo> intentServices = bci.context.getPackageManager().queryIntentServices(intent, 0);
					if (intentServices != null && !intentServices.isEmpty()) {
						ServiceInfo serviceInfo = ((ResolveInfo)intentServices.get(0)).serviceInfo;
						if (serviceInfo != null) {
							String packageName = serviceInfo.packageName;
							String className = serviceInfo.name;
							if ("com.android.vending".equals(packageName) && className != null) {
								ComponentName component = new ComponentName(packageName, className);
								Intent slToStartService = new Intent(intent);
								slToStartService.setComponent(component);
								slToStartService.putExtra("playBillingLibraryVersion", bci.playBillingLibraryVersion);
								// After a successful bind, setup ends here and the service
								// connection calls the listener later. The inventory rebuild and
								// observer registration repeat the ones after the else block,
								// which this return skips.
								if (bci.context.bindService(slToStartService, bci.serviceConnection, 1)) {
									zzb.zzj("BillingClient", "Service was bonded successfully.");
									initializeInventory();
									NotificationCenter.sharedInstance().addObserver(this,
											"notification_billing_init_succeeded",
											NotificationCenter.NotificationID.NotificationBillingInitSucceeded, null);
									return;
								}

								zzb.zzk("BillingClient", "Connection to Billing service is blocked.");
								bci.connectionState = 0;
								zzb.zzj("BillingClient", "Billing service unavailable on device.");
								result = BillingResults.BILLING_UNAVAILABLE;
								((EventLogger) bci.eventReporter).logEvent(BillingEvents.createEvent(39, 6, result));
								listener.onBillingSetupFinished(result);
							} else {
								zzb.zzk("BillingClient", "The device doesn't have valid Play Store.");
								bci.connectionState = 0;
								zzb.zzj("BillingClient", "Billing service unavailable on device.");
								result = BillingResults.BILLING_UNAVAILABLE;
								((EventLogger) bci.eventReporter).logEvent(BillingEvents.createEvent(40, 6, result));
								listener.onBillingSetupFinished(result);
							}
						} else {
							bci.connectionState = 0;
							zzb.zzj("BillingClient", "Billing service unavailable on device.");
							result = BillingResults.BILLING_UNAVAILABLE;
							((EventLogger) bci.eventReporter).logEvent(BillingEvents.createEvent(1, 6, result));
							listener.onBillingSetupFinished(result);
						}
					} else {
						bci.connectionState = 0;
						zzb.zzj("BillingClient", "Billing service unavailable on device.");
						result = BillingResults.BILLING_UNAVAILABLE;
						((EventLogger) bci.eventReporter).logEvent(BillingEvents.createEvent(41, 6, result));
						listener.onBillingSetupFinished(result);
					}
				}
			}

		}
		// Runs after every path that does not return early; rebuilding all_skus from unchanged
		// maps gives the same result.
		initializeInventory();
		NotificationCenter.sharedInstance().addObserver(this,
				"notification_billing_init_succeeded",
				NotificationCenter.NotificationID.NotificationBillingInitSucceeded, null);

	}

	/**
	 * Hides the wait screen without reporting a purchase result.
	 */
	final void payCanceled() {
		Callback.fullHideWait();
	}

	/**
	 * Marks the full unlock as purchased through Callback and reports success.
	 */
	final void payComplete() {
		Callback.SetPortIapPur(1);
		Callback.purchaseResult(true);
	}

	private void payFailed() {
		Callback.purchaseResult(false);
		payCanceled();
	}

	/**
	 * Merged copy in which the non-consumable entry wins on a shared short name, the opposite
	 * order from initializeInventory.
	 */
	private HashMap getMergedSKUs() {
		HashMap skus = new HashMap();
		skus.putAll(_consumable_skus);
		skus.putAll(_nonconsumable_skus);
		return skus;
	}

	private void initializeInventory() {
		all_skus = new HashMap();
		all_skus.putAll(_nonconsumable_skus);
		all_skus.putAll(_consumable_skus);
		Log.d(TAG, "initializeInventory end");
	}

	public void notification_application_resumed(NotificationCenter.Notification notification) {
		Log.i(TAG, "Call: Notification application resumed.");
	}

	public void notification_billing_init_failed(NotificationCenter.Notification notification) {
		Log.e(TAG, "Call: Notification billing init failed.");
		this._billing_initialize_succeeded = false;
	}

	/**
	 * Sets the billing flag; the UI-thread task only reads it back.
	 */
	public void notification_billing_init_succeeded(NotificationCenter.Notification notification) {
		Log.i(TAG, "Call: Notification billing init succeeded.");
		this._billing_initialize_succeeded = true;

		_activity.runOnUiThread(new Runnable() {
			public void run() {
				try {
					boolean available = _billing_initialize_succeeded;

				} catch (Exception e) {
					TextBuilder.logFailure("notification_billing_init_succeeded->getInAppPurchases:", e.getMessage() == null ? "notification_billing_init_succeeded->getInAppPurchases failed!" : e.getMessage(), TAG);
				}

			}
		});

	}

	public void notification_consume_failed(NotificationCenter.Notification notification) {
		Log.i(TAG, "Notification consuming failed.");

	}

	public void notification_consume_succeeded(NotificationCenter.Notification notification) {
		Log.i(TAG, "Notification consuming succeeded ");
	}

	/**
	 * Clears the restored flag so that the next restore starts from false.
	 */
	public void notification_productinformation(NotificationCenter.Notification notification) {
		Log.i(TAG, "Call: Notification product information");
		this._buy_wall_sku_restored = false;
		Log.i(TAG, "Call: productInformation");
	}

	public void notification_productinformation_failed(NotificationCenter.Notification notification) {
		Log.e(TAG, "Call: Notification product information failed");
	}

	public void notification_purchase_cancelled(NotificationCenter.Notification notification) {
		Log.i(TAG, "Notification purchase canceled.");
	}

	/**
	 * Clears the user-triggered flag and hides the wait screen; no failure result is reported.
	 */
	public void notification_purchase_failed(NotificationCenter.Notification notification) {
		Log.e(TAG, "Purchase Failed. product id: " + (String)notification.getInfo());
		_user_triggered_purchase = false;
		Callback.fullHideWait();

	}

	public void notification_purchase_revorked(NotificationCenter.Notification notification) {
		Log.i(TAG, "Notification purchase revorked.");
	}

	/**
	 * Reports success and hides the wait screen; the info payload is only logged.
	 */
	public void notification_purchase_succeeded(NotificationCenter.Notification notification) {
		Log.d(TAG, "Purchase Succeeded.");
		String productId = (String)notification.getInfo();
		this._user_triggered_purchase = false;
		Log.d(TAG, "Call: Purchase Succeeded end _buy_wall_sku_restored = " + this._buy_wall_sku_restored);

		try {
			Log.d(TAG, "onPurchaseSucceeded: finish " + productId);
		} catch (Exception e) {
			Log.d(TAG, "onPurchaseSucceeded: can\'t finish purchase");
		}
		Callback.purchaseResult(true);
		Callback.fullHideWait();
	}

	/**
	 * Compares the restored id case-insensitively with the buy-wall id, then reports
	 * purchaseResult true or false, only when an activity instance exists. The flag is never
	 * cleared here, so after one matching restore every later completion reports true. With no
	 * non-consumable ids, nothing is reported.
	 */
	public void notification_restore_completed(NotificationCenter.Notification notification) {
		Log.i(TAG, "Call: Notification restore completed. _buy_wall_sku_restored:" + this._buy_wall_sku_restored);
		if(this._nonconsumable_skus.size() == 0){
			return;
		}
		final String restoredSKU = (String)notification.getInfo();
		Log.i(TAG, "restoredSKU:" + restoredSKU);
		Log.i(TAG, "getBuyWallSku():" + getBuyWallSku());


		if (restoredSKU != null) {
			Log.d(TAG, "Call: Notification restore succeeded restoredSKU = " + restoredSKU);
			if (restoredSKU.equalsIgnoreCase(this.getBuyWallSku())) {
				this._buy_wall_sku_restored = true;
			}
		}

		Log.i(TAG, "_nonconsumable_skus.size() != 0 ");
		if (this._buy_wall_sku_restored) {
			if (NeActivity.getInstance() != null){
				Callback.purchaseResult(true);
			}
		} else {
			if (NeActivity.getInstance() != null){
				Callback.purchaseResult(false);
			}
		}

	}

	/**
	 * Same matching as notification_restore_completed, but it also hides the wait screen; a null
	 * restored id keeps the previous flag value.
	 */
	public void notification_restore_succeeded(NotificationCenter.Notification notification) {
		Log.d(TAG, "Call: Notification restore succeeded.");
		if(this._nonconsumable_skus.size() == 0){
			return;
		}
		final String restoredSKU = (String)notification.getInfo();
		if (restoredSKU != null) {
			Log.d(TAG, "Call: Notification restore succeeded restoredSKU = " + restoredSKU);
			if (restoredSKU.equalsIgnoreCase(this.getBuyWallSku())) {
				this._buy_wall_sku_restored = true;
			}
		}

		Log.d(TAG, "Call: Notification restore succeeded _buy_wall_sku_restored = " + this._buy_wall_sku_restored);
		if (NeActivity.getInstance() != null){
			Callback.purchaseResult(this._buy_wall_sku_restored);
			Callback.fullHideWait();
		}


	}

	public final void pauseUsingService() {
		Log.d(TAG, "Call: pauseUsingService");
	}

	public final void resumeUsingService() {
		Log.d(TAG, "Call: resumeUsingService");
	}

	public final void startUsingService() {
		Log.d(TAG, "Call: startUsingService");
	}

	public final void stopUsingService() {
		Log.d(TAG, "Call: stopUsingService");
	}

	/**
	 * Shuts the client down. It logs a usage event, unregisters the receivers and, under the
	 * connection lock, clears the state listener and marks the connection disconnected. It unbinds
	 * only when a service was bound, then stops the executor. State 3 is set in finally, so even a
	 * failed teardown leaves the client closed. Observers for this class are removed last.
	 */
	public final void destroyUsingService() {
		Log.d(TAG, "Call: destroyUsingService");
		if (mBillingClient != null) {
			final BillingClientImpl bci = (BillingClientImpl) mBillingClient;
			zzgl event = BillingEvents.createStatsEvent(12);
			((EventLogger) bci.eventReporter).logUsage(event);
			try {
				if (bci.receiverManager != null) {
					ReceiverManager manager = bci.receiverManager;
					manager.handle.unregister(manager.context);
					manager.secondaryHandle.unregister(manager.context);
				}


				if (bci.serviceConnection != null) {
					BillingServiceConnection conn = bci.serviceConnection;
					synchronized (conn.lock) {
						conn.stateListener = null;
						conn.disconnected = true;
					}
				}

				if (bci.serviceConnection != null && bci.service != null) {
					zzb.zzj("BillingClient", "Unbinding from service.");
					bci.context.unbindService(bci.serviceConnection);
					bci.serviceConnection = null;
				}

				bci.service = null;

				if (bci.executorService != null) {
					bci.executorService.shutdownNow();
					bci.executorService = null;
				}

			} catch (Exception e) {
				zzb.zzl("BillingClient", "There was an exception while ending connection!", e);
			} finally {
				bci.connectionState = 3;
			}
		}
		NotificationCenter.sharedInstance().removeObserver(this.getClass());
	}

	public final void cleanupService() {
		Log.d(TAG, "Call: cleanupService");
	}

	public boolean IsInitializeBilling() {
		return this._billing_initialize_succeeded;
	}

	/**
	 * Hides the loading indicator before handing the short item name to the game callback.
	 */
	final void backCallPurchaseItem(final String itemName) {
		NeActivity.hideLoading();
		Callback.backCallPurchaseItem(itemName);

	}

	/**
	 * Failure counterpart; it is also called with the name empty when no purchase list arrives.
	 */
	final void backCallPurchaseFailItem(final String itemName) {
		NeActivity.hideLoading();
		Callback.backCallPurchaseFailItem(itemName);

	}
	 /**
	  * Launches the purchase flow for the first loaded product on the UI thread. The product's
	  * offer token is used when its pricing info has one. The details go into a one-element list
	  * inside flow params with offerPersonalized set. If billing is not initialised, or the
	  * details list is empty so get(0) throws, payCanceled hides the wait screen instead.
	  */
	 public void buy() {
		Log.i(TAG, "buy ");
		if (this._billing_initialize_succeeded) {
			this._user_triggered_purchase = true;
			this._activity.runOnUiThread(new Runnable() {
				public void run() {
					try {
						boolean isOfferPersonalized = true;
						ParamsBuilder detailsBuilder = new ParamsBuilder(16);
						detailsBuilder.target = productListDetails.get(0);
						if(((ProductDetails)detailsBuilder.target).getPricingInfo() != null) {
							String offerToken = ((ProductDetails) detailsBuilder.target).getPricingInfo().offerToken;
							if(offerToken != null) detailsBuilder.value = offerToken;
						}
						zzaa.zzc(((ProductDetails)detailsBuilder.target), "ProductDetails is required for constructing ProductDetailsParams.");
						// The offer-token check applies only to products that carry subscription
						// offers.
						if (((ProductDetails)detailsBuilder.target).subscriptionOffers != null)
							zzaa.zzc((String)detailsBuilder.value, "offerToken is required for constructing ProductDetailsParams for subscriptions.");

						ProductDetailsParams detailsParams = new ProductDetailsParams(detailsBuilder);

						// Static read that initializes the collection classes
						int collectionsState = ImmutableCollections.state;
						ImmutableList productList = new ImmutableList(detailsParams);

						ParamsBuilder flowBuilder = new ParamsBuilder(15);

						BillingFlowExtras flowExtras = new BillingFlowExtras();
						flowExtras.offerPersonalized = isOfferPersonalized;
						flowBuilder.target = flowExtras;

						flowBuilder.value = (new ArrayList(productList));
						BillingFlowParams params = flowBuilder.build();
						mBillingClient.launchBillingFlow(_activity, params);

					} catch (Exception e) {
						TextBuilder.logFailure("buy:", e.getMessage() == null ? "buy failed!" : e.getMessage(), TAG);
						payCanceled();
					}

				}
			});
		} else {
			payCanceled();
			Log.i(TAG, "NOT buy _billing_initialize_succeeded:FALSE");
		}
	}

	 /**
	  * Returns the full id for a short consumable name, or an empty string when none matches; map
	  * keys are unique, so at most one entry matches.
	  */
	 public String getItemSkuFromName(String itemName){
		 String sku = "";
		 Set<Map.Entry<String, String>> consumable = _consumable_skus.entrySet();
		 for (Map.Entry<String, String> entry : consumable) {
			 String productName = entry.getKey();
			 if(itemName.compareTo(productName) == 0)
			 {
				 sku = (String) _consumable_skus.get(productName);
			 }
		 }
		 return sku;
	 }

	/**
	 * Same flow as buy, but for the product whose full id equals itemName. An unknown name falls
	 * back to the first loaded product, because getBuyGameProductDetailsIndex returns 0. Failures
	 * call backCallPurchaseFailItem with itemName as given.
	 */
	public void buyItem(final String itemName) {
		Log.i(TAG, "buyItem sItemName:" + itemName);
		if (this._billing_initialize_succeeded) {
			this._user_triggered_purchase = true;
			this._activity.runOnUiThread(new Runnable() {
				public void run() {
					try {
						boolean isOfferPersonalized = true;
						ParamsBuilder detailsBuilder = new ParamsBuilder(16);
						detailsBuilder.target = productListDetails.get(getBuyGameProductDetailsIndex(itemName));
						if(((ProductDetails)detailsBuilder.target).getPricingInfo() != null) {
							String offerToken = ((ProductDetails) detailsBuilder.target).getPricingInfo().offerToken;
							if(offerToken != null) detailsBuilder.value = offerToken;
						}
						zzaa.zzc(((ProductDetails)detailsBuilder.target), "ProductDetails is required for constructing ProductDetailsParams.");
						if (((ProductDetails)detailsBuilder.target).subscriptionOffers != null)
							zzaa.zzc((String)detailsBuilder.value, "offerToken is required for constructing ProductDetailsParams for subscriptions.");

						ProductDetailsParams detailsParams = new ProductDetailsParams(detailsBuilder);

						// Static read that initializes the collection classes
						int collectionsState = ImmutableCollections.state;
						ImmutableList productList = new ImmutableList(detailsParams);

						ParamsBuilder flowBuilder = new ParamsBuilder(15);

						BillingFlowExtras flowExtras = new BillingFlowExtras();
						flowExtras.offerPersonalized = isOfferPersonalized;
						flowBuilder.target = flowExtras;

						flowBuilder.value = (new ArrayList(productList));
						BillingFlowParams params = flowBuilder.build();
						mBillingClient.launchBillingFlow(_activity, params);

					} catch (Exception e) {
						TextBuilder.logFailure("buyItem:", e.getMessage() == null ? "buyItem failed!" : e.getMessage(), TAG);
						backCallPurchaseFailItem(itemName);
					}

				}
			});
		} else {
			backCallPurchaseFailItem(itemName);
			Log.i(TAG, "NOT buy _billing_initialize_succeeded:FALSE");
		}
	}

	/**
	 * True when sPurchaseId equals a full id among the consumable map's values, not its short-name
	 * keys; throws if setupService has not yet created the map.
	 */
	final public boolean checkBuyItem(String sPurchaseId){
		boolean bayItem = false;
		Set<Map.Entry<String, String>> consumable = _consumable_skus.entrySet();
		for (Map.Entry<String, String> entry : consumable) {
			String productName = entry.getValue();
			if(sPurchaseId.compareTo(productName) == 0)
			{
				bayItem = true;
				break;
			}
		}
		return bayItem;
	}

	/**
	 * Same test against the non-consumable map; after setup, checkFullUnlockId(productId) is true.
	 */
	final public boolean checkFullUnlockId(String sPurchaseId){
		boolean bayFullUnlock = false;
		Set<Map.Entry<String, String>> consumable = _nonconsumable_skus.entrySet();
		for (Map.Entry<String, String> entry : consumable) {
			String productName = entry.getValue();
			if(sPurchaseId.compareTo(productName) == 0)
			{
				bayFullUnlock = true;
				break;
			}
		}
		return bayFullUnlock;
	}

	/**
	 * Returns the first value of the non-consumable map, or productId when the map is empty; with
	 * several entries the choice follows HashMap iteration order.
	 */
	public String getBuyWallSku() {
		Iterator iter = this._nonconsumable_skus.entrySet().iterator();
		while(iter.hasNext()){
			Map.Entry entry = (HashMap.Entry)iter.next();
			return (String)entry.getValue();
		}

		return this.productId;
	}

	/**
	 * Returns the text after the last dot, dropping one leading segment per pass:
	 * a.b.unlock_content gives unlock_content. An id without a dot comes back unchanged, and one
	 * ending in a dot gives an empty string.
	 */
	public final String getPostfixProduct( String objectId)
	{
		String postfix = objectId;
		boolean find = false;
		while(!find) {
			int newIdx = postfix.indexOf(".");
			if( newIdx == -1 )
			{
				find = true;
			}
			else {
				postfix = postfix.substring( newIdx + 1);
			}
		}

		return postfix;
	}

	/**
	 * Reads the purchase flag that payComplete sets to 1 and resetAndroidBuy sets to 0.
	 */
	public boolean isBuyWallPurchased() {
		return Callback.IsPortIapPur();
	}

	/**
	 * Shows the failure dialog on the UI thread with localized strings; errors are only logged.
	 */
	public void purchaseFailedDialog() {
		this._activity.runOnUiThread(new Runnable() {
			public void run() {
				try {
					AlertDialogBuilder.operationFailedDialog(_activity, Callback.getStringById("str_inapp_purchase"), Callback.getStringById("str_purchase_failed"), Callback.getStringById("common_cancel"));
				} catch (Exception e) {
					TextBuilder.logFailure("purchaseFailedDialog:", e.getMessage() == null ? "purchaseFailedDialog failed!" : e.getMessage(), TAG);
				}

			}
		});
	}
	/**
	 * Undoes a stored purchase: it consumes the recorded token, clears the purchase flag and
	 * reports false. It then empties the token, so a second call does nothing. The consume answer
	 * is reported for currentSkuForbuy, which may name another item or be empty.
	 */
	public void resetAndroidBuy()
	{
		if(tokenForReset.compareTo("") != 0)
		{
			consumePurchase(tokenForReset);
			Callback.SetPortIapPur(0);
			Callback.purchaseResult(false);
			tokenForReset = "";
		}
	}

}
