// Stand-in for Firebase Auth's pending sign-in result (the sign-in service is not served here).
package B1;

import com.google.android.gms.tasks.Task;

import z1.d_2;

public class o_2 {
	/** The pending sign-in, null when nothing is pending. */
	public final Task<d_2> a;
	/** When it was started, in milliseconds. */
	public final long b;

	public o_2(Task<d_2> task, long startedAt) {
		a = task;
		b = startedAt;
	}
}
