// Stand-in for Firebase Auth, the sign-in service (not served here). It knows no account until a
// test registers one: Google accounts by id token, and the one account of the OAuth provider.
package com.google.firebase.auth;

import android.app.Activity;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FirebaseAuth {
	private static FirebaseAuth instance;
	private final Map<String, FirebaseUser> googleAccounts = new HashMap<>();
	private FirebaseUser providerAccount;
	/** The signed-in user, null when signed out. */
	private FirebaseUser currentUser;
	public PendingResult pendingResult = new PendingResult(null, 0L);

	/** A sign-in through the provider's screen that is still pending. */
	public static class PendingResult {
		/** The pending sign-in, null when nothing is pending. */
		public final Task<AuthResult> task;
		/** When it was started, in milliseconds. */
		public final long startedAt;

		public PendingResult(Task<AuthResult> task, long startedAt) {
			this.task = task;
			this.startedAt = startedAt;
		}
	}

	public static synchronized FirebaseAuth getInstance() {
		if (instance == null) {
			instance = new FirebaseAuth();
		}
		return instance;
	}

	public void registerGoogleAccount(String idToken, FirebaseUser user) {
		googleAccounts.put(idToken, user);
	}

	public void registerProviderAccount(FirebaseUser user) {
		providerAccount = user;
	}

	public FirebaseUser getCurrentUser() {
		return currentUser;
	}

	public Task<AuthResult> signInWithCredential(GoogleAuthCredential credential) {
		return signIn(googleAccounts.get(credential.idToken));
	}

	/** Signs in through the OAuth provider's own screen; it shares the name and email only for their scopes. */
	public Task<AuthResult> startActivityForSignInWithProvider(Activity activity, OAuthProvider provider) {
		List<String> scopes = provider.parameters.getStringArrayList("com.google.firebase.auth.KEY_PROVIDER_SCOPES");
		if (providerAccount == null || scopes == null) {
			return signIn(providerAccount);
		}
		return signIn(new FirebaseUser(providerAccount.getUid(),
				scopes.contains("name") ? providerAccount.getDisplayName() : null,
				scopes.contains("email") ? providerAccount.getEmail() : null));
	}

	public void signOut() {
		currentUser = null;
	}

	private Task<AuthResult> signIn(FirebaseUser user) {
		if (user == null) {
			return Tasks.forException(new IllegalStateException("No account for this sign-in"));
		}
		currentUser = user;
		return Tasks.forResult(() -> user);
	}
}
