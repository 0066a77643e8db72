// Stand-in for the Facebook Login SDK (it needs Facebook's servers, which can't be reached here).
package com.facebook;

/** The activity's handle that login callbacks are registered with. */
public class CallbackManager {
	public static class Factory {
		public static CallbackManager create() {
			return new CallbackManager();
		}
	}
}
