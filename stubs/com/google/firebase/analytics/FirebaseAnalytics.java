// Stand-in for Firebase Analytics (Google's servers can't be reached): events are logged under the
// tag "FirebaseAnalytics" and kept in `events`.
package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeSet;

public final class FirebaseAnalytics {
	private static FirebaseAnalytics instance;
	public final List<String> events = new ArrayList<>();

	public static final class Param {
		public static final String ITEM_ID = "item_id";
		public static final String ITEM_NAME = "item_name";
	}

	/**
	 * A null params Bundle throws NullPointerException here, unlike Firebase Analytics, which
	 * accepts null for an event without parameters.
	 */
	public void logEvent(String name, Bundle params) {
		StringBuilder event = new StringBuilder(name);
		for (String key : new TreeSet<>(params.keySet())) {
			event.append(' ').append(key).append('=').append(params.get(key));
		}
		Log.i("FirebaseAnalytics", event.toString());
		events.add(event.toString());
	}

	public static synchronized FirebaseAnalytics getInstance(Context context) {
		if (instance == null) {
			instance = new FirebaseAnalytics();
		}
		return instance;
	}
}
