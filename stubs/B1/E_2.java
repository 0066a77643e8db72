// Stand-in for Firebase Auth's signed-in user (the sign-in service is not served here).
package B1;

import z1.j_2;

public class E_2 extends j_2 {
	public final Info b;

	public static class Info {
		/** uid, display name, email */
		public final String a, c, e;

		Info(String uid, String name, String email) {
			a = uid;
			c = name;
			e = email;
		}
	}

	public E_2(String uid, String name, String email) {
		b = new Info(uid, name, email);
	}
}
