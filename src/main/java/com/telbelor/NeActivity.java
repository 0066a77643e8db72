/*
 * Hosts the game. On creation it counts the session, builds the Firebase analytics and auth
 * objects, a Facebook callback manager, a Google sign-in client and an ExternalTools helper, and
 * then sets up PurchaseController. Each later lifecycle step is handed on to PurchaseController,
 * and a Google sign-in result is passed to ExternalTools. The last created activity is kept in a
 * static field that Callback and the static getters read.
 */
package com.telbelor;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;

import com.facebook.CallbackManager;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.tasks.Task;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;

import java.util.Date;

/**
 * The game's activity: sets up the services the game uses and hands its lifecycle on to
 * PurchaseController.
 */
public class NeActivity extends Activity {
	private static final String TAG = "NeActivity";
	/**
	 * Only results with this request code are treated as Google sign-in results; other results go
	 * no further than super.
	 */
	private static final int RC_SIGN_IN = 7;
	private static NeActivity instance;

	public CallbackManager callbackManager;
	public FirebaseAuth auth;
	public GoogleSignInClient singInClient;
	public FirebaseAnalytics analytics;
	public String androidID;
	public boolean sdkInit = false;
	private Date startTime;
	private ExternalTools externalTools;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Set first, because Callback.prefs below reaches the context through getInstance.
		instance = this;
		startTime = new Date();
		// Drops the cached properties so that this activity reads config.properties afresh.
		Callback.config = null;
		SharedPreferences prefs = Callback.prefs();
		// Adds one per creation: on a fresh install the count goes from 0 to 1.
		prefs.edit().putInt(Callback.SESSION_COUNT, prefs.getInt(Callback.SESSION_COUNT, 0) + 1).apply();
		setContentView(R.layout.activity_main);
		// The Settings.Secure.ANDROID_ID value that getUDID returns.
		androidID = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
		analytics = FirebaseAnalytics.getInstance(this);
		auth = FirebaseAuth.getInstance();
		callbackManager = CallbackManager.Factory.create();
		singInClient = GoogleSignIn.getClient(this, new GoogleSignInOptions());
		externalTools = new ExternalTools(this);
		PurchaseController.getInstance().setupService(this);
		// Set only after every service above has been built.
		sdkInit = true;
	}

	@Override
	protected void onStart() {
		super.onStart();
		PurchaseController.getInstance().startUsingService();
	}

	@Override
	protected void onResume() {
		super.onResume();
		PurchaseController.getInstance().resumeUsingService();
	}

	@Override
	protected void onPause() {
		// On the way down the controller is told before super; on the way up, in onStart and
		// onResume, it is told after super.
		PurchaseController.getInstance().pauseUsingService();
		super.onPause();
	}

	@Override
	protected void onStop() {
		PurchaseController.getInstance().stopUsingService();
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		PurchaseController.getInstance().destroyUsingService();
		super.onDestroy();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == RC_SIGN_IN) {
			Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
			if (task.isSuccessful()) {
				// The ID token of the signed-in account is handed to firebaseAuthWithGoogle.
				externalTools.firebaseAuthWithGoogle(task.getResult().getIdToken());
			} else {
				Log.w(TAG, "Google sign-in failed", task.getException());
				externalTools.firebaseAuthWithGoogleError();
			}
		}
	}

	public static NeActivity getInstance() {
		return instance;
	}

	/** The versionCode of this install, 0 when it can't be read. */
	public static int getBuildVersion() {
		try {
			// Reads through the static instance, so it needs onCreate to have run; a
			// NameNotFoundException gives 0.
			return instance.getPackageManager().getPackageInfo(instance.getPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			Log.e(TAG, "getBuildVersion: " + e.getMessage());
			return 0;
		}
	}

	public static String GetStore() {
		return PurchaseController.getStoreName();
	}

	/** The game draws its own loading screen; nothing of it lives on this side. */
	public static void hideLoading() {
		Log.d(TAG, "hideLoading");
	}

	public FirebaseUser getFirebaseCurrentUser() {
		return auth.getCurrentUser();
	}

	public String getUDID() {
		return androidID;
	}

	public Date getStartTime() {
		return startTime;
	}

	public ExternalTools getExternalTools() {
		return externalTools;
	}

	public FirebaseAnalytics getAnalytics() {
		return analytics;
	}
}
