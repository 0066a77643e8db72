/*
 * Bridges calls from the game to Android. The callback methods only log their call text under one
 * tag, while the getters read the app's string resources, a properties file from assets and a
 * private preferences file. All of them reach Android through the NeActivity instance, so
 * NeActivity.onCreate must run before any of them. The parsed properties are cached in config,
 * which NeActivity.onCreate clears so that each new activity reloads the file.
 */
package com.telbelor;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * The bridge the game calls back through. The game's engine is not part of this source, so what
 * the game would be told is logged under the tag "Callback", one line per call.
 */
public final class Callback {
	private static final String TAG = "Callback";
	private static final String PREFS = "MyPreferences";
	static final String SESSION_COUNT = "sessionCount";
	/**
	 * Null until the first getConfigInfo call. It is package-visible so NeActivity can clear it
	 * and tests can change entries through setProperty.
	 */
	static Properties config;

	private Callback() {
	}

	private static void tell(String call) {
		Log.i(TAG, call);
	}

	private static Context context() {
		// Throws NullPointerException while NeActivity.getInstance is still null, that is, before
		// any onCreate.
		return NeActivity.getInstance().getApplicationContext();
	}

	static SharedPreferences prefs() {
		return context().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
	}

	public static void fullHideWait() {
		tell("fullHideWait()");
	}

	public static void fullBack() {
		tell("fullBack()");
	}

	public static void purchaseResult(boolean result) {
		tell("purchaseResult(" + result + ")");
	}

	public static void backCallPurchaseItem(String itemName) {
		tell("backCallPurchaseItem(" + itemName + ")");
	}

	public static void backCallPurchaseFailItem(String itemName) {
		tell("backCallPurchaseFailItem(" + itemName + ")");
	}

	public static void RestorePurchaseCallback(boolean restored, boolean checkComplete) {
		tell("RestorePurchaseCallback(" + restored + ", " + checkComplete + ")");
	}

	public static void sendSignCallBackInfo(String info) {
		tell("sendSignCallBackInfo(" + info + ")");
	}

	public static void setUserPurchaserInfo(String product, float price, String currency) {
		tell("setUserPurchaserInfo(" + product + ", " + price + ", " + currency + ")");
	}

	/** The text of the string resource with that name. */
	public static String getStringById(String name) {
		Context c = context();
		// getIdentifier gives 0 for an unknown name, and getString then throws
		// Resources.NotFoundException.
		return c.getString(c.getResources().getIdentifier(name, "string", c.getPackageName()));
	}

	/** The value of key in assets/config.properties, or null when it has none. */
	public static synchronized String getConfigInfo(String key) {
		if (config == null) {
			Properties loaded = new Properties();
			try (InputStream in = context().getAssets().open("config.properties")) {
				loaded.load(in);
			} catch (IOException e) {
				Log.e(TAG, "config.properties: " + e.getMessage());
			}
			// The set is cached even when loading failed, so after an IOException every key reads
			// null until config is cleared.
			config = loaded;
		}
		return config.getProperty(key);
	}

	public static boolean IsSandBoxMode() {
		// parseBoolean gives false for a missing key and for any text other than true in any
		// letter case.
		return Boolean.parseBoolean(getConfigInfo("sandbox.mode"));
	}

	public static boolean IsFree2Play() {
		return Boolean.parseBoolean(getConfigInfo("free2play"));
	}

	public static String GetCurrentProfile() {
		return getConfigInfo("profile.name");
	}

	public static String getABTestID() {
		return getConfigInfo("abtest.id");
	}

	public static String getUserId() {
		return getConfigInfo("user.id");
	}

	public static int getGetCostSkip() {
		// A missing or non-numeric value throws NumberFormatException.
		return Integer.parseInt(getConfigInfo("cost.skip"));
	}

	/** How many times the app has started. */
	public static int GetCountSession() {
		return prefs().getInt(SESSION_COUNT, 0);
	}

	public static void SetPortIapPur(int value) {
		// commit writes synchronously, unlike the apply used in NeActivity.onCreate.
		prefs().edit().putInt("portIapPur", value).commit();
	}

	public static boolean GetPortIapPur() {
		// Only a stored 1 counts as true; 0, 2 or an unset key all read false.
		return prefs().getInt("portIapPur", 0) == 1;
	}

	public static boolean IsPortIapPur() {
		return GetPortIapPur();
	}
}
