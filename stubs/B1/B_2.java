// Stand-in for Firebase Auth's sign-in result (the sign-in service is not served here).
package B1;

import z1.d_2;
import z1.j_2;

public class B_2 implements d_2 {
	public final j_2 a;

	public B_2(j_2 user) {
		a = user;
	}
}
