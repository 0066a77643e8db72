// Stand-in for the Facebook Login SDK (it needs Facebook's servers, which can't be reached here).
// It knows no account until a test registers one; the login answers on the main thread, as the
// real login screen's result does: a registered account succeeds, a test's error fails, else canceled.
package com.facebook.login;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;

import java.util.Collection;

import org.json.JSONObject;

public class LoginManager {
	private static final LoginManager instance = new LoginManager();
	private FacebookCallback<LoginResult> callback;
	private JSONObject account;
	private String loginError;

	public static LoginManager getInstance() {
		return instance;
	}

	public void registerAccount(JSONObject account) {
		this.account = account;
	}

	public void setLoginError(String loginError) {
		this.loginError = loginError;
	}

	public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
		this.callback = callback;
	}

	public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
		final FacebookCallback<LoginResult> target = callback;
		final JSONObject answer = account;
		final String error = loginError;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				if (error != null) {
					target.onError(new FacebookException(error));
				} else if (answer == null) {
					target.onCancel();
				} else {
					target.onSuccess(new LoginResult(new AccessToken(answer)));
				}
			}
		});
	}
}
