// Stand-in for Firebase Auth's Google credential (the sign-in service is not served here).
package z1;

public class l_2 {
	public final String idToken;
	public final String accessToken;

	public l_2(String idToken, String accessToken) {
		this.idToken = idToken;
		this.accessToken = accessToken;
	}
}
