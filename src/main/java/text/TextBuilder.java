package text;

import android.util.Log;

public final class TextBuilder {
	private TextBuilder() {
	}

	/** Logs a failure as "where message" under the caller's tag. */
	public static void logFailure(String where, String message, String tag) {
		Log.e(tag, where + " " + message);
	}
}
