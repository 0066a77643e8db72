// Stand-in for Firebase Auth, the sign-in service (not served here). It knows no account until a
// test registers one: Google accounts by id token, and the one account of the OAuth provider.
package com.google.firebase.auth;

import android.app.Activity;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import B1.B_2;
import B1.E_2;
import B1.o_2;
import z1.d_2;
import z1.j_2;
import z1.l_2;
import z1.m_2;

public class FirebaseAuth {
	private static FirebaseAuth instance;
	private final Map<String, E_2> googleAccounts = new HashMap<>();
	private E_2 providerAccount;
	/** The signed-in user, null when signed out. */
	public j_2 f;
	public final Pending k = new Pending();

	public static class Pending {
		public o_2 a = new o_2(null, 0L);
	}

	public static synchronized FirebaseAuth getInstance() {
		if (instance == null) {
			instance = new FirebaseAuth();
		}
		return instance;
	}

	public void registerGoogleAccount(String idToken, E_2 user) {
		googleAccounts.put(idToken, user);
	}

	public void registerProviderAccount(E_2 user) {
		providerAccount = user;
	}

	/** Signs in with a Google credential. */
	public Task<d_2> a(l_2 credential) {
		return signIn(googleAccounts.get(credential.idToken));
	}

	/** Signs in through the OAuth provider's own screen; it shares the name and email only for their scopes. */
	public Task<d_2> c(Activity activity, m_2 provider) {
		List<String> scopes = provider.a.getStringArrayList("com.google.firebase.auth.KEY_PROVIDER_SCOPES");
		if (providerAccount == null || scopes == null) {
			return signIn(providerAccount);
		}
		return signIn(new E_2(providerAccount.b.a, scopes.contains("name") ? providerAccount.b.c : null,
				scopes.contains("email") ? providerAccount.b.e : null));
	}

	/** Signs out. */
	public void b() {
		f = null;
	}

	private Task<d_2> signIn(E_2 user) {
		if (user == null) {
			return Tasks.forException(new IllegalStateException("No account for this sign-in"));
		}
		f = user;
		return Tasks.forResult(new B_2(user));
	}
}
