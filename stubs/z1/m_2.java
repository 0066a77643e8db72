// Stand-in for Firebase Auth's OAuth provider and its builder (the sign-in service is not served here).
package z1;

import android.os.Bundle;

import com.google.firebase.auth.FirebaseAuth;

public class m_2 {
	/** The request's parameters, such as its scopes. */
	public final Bundle a;

	public m_2(FirebaseAuth auth) {
		this(new Bundle());
	}

	public m_2(Bundle params) {
		a = params;
	}
}
