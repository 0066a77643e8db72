/*
 * Keeps observers registered by notification id and an optional sender. On postNotification it
 * calls each matching observer's named method by reflection, passing a Notification that wraps the
 * info. Matches are copied under the lock and called outside it, so an observer may add or remove
 * observers while it is being notified.
 */
package com.telbelor;

import android.util.Log;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Hands a notification to every observer registered for its id: the observer's method of the
 * given name is called with the Notification.
 */
public class NotificationCenter {
	private static final String TAG = "NotificationCenter";
	private static NotificationCenter instance;
	private final List<Observer> observers = new ArrayList<>();

	public enum NotificationID {
		NotificationBillingInitSucceeded,
		NotificationBillingInitFailed
	}

	public static class Notification {
		private final Object info;

		Notification(Object info) {
			this.info = info;
		}

		public Object getInfo() {
			return info;
		}
	}

	private static class Observer {
		final Object target;
		final String methodName;
		final NotificationID id;
		final Object sender;

		Observer(Object target, String methodName, NotificationID id, Object sender) {
			this.target = target;
			this.methodName = methodName;
			this.id = id;
			this.sender = sender;
		}
	}

	public static synchronized NotificationCenter sharedInstance() {
		if (instance == null) {
			instance = new NotificationCenter();
		}
		return instance;
	}

	/** A null sender matches any notification; another matches only one posted with it as info. */
	public synchronized void addObserver(Object observer, String methodName, NotificationID id, Object sender) {
		// Adding the same observer twice makes it get called twice per post.
		observers.add(new Observer(observer, methodName, id, sender));
	}

	public synchronized void removeObserver(Class<?> observerClass) {
		Iterator<Observer> it = observers.iterator();
		while (it.hasNext()) {
			// Compares exact classes, so observers whose class is a subclass stay registered.
			if (it.next().target.getClass() == observerClass) {
				it.remove();
			}
		}
	}

	public void postNotification(NotificationID id, Object info) {
		List<Observer> matching = new ArrayList<>();
		synchronized (this) {
			for (Observer o : observers) {
				// The sender is compared by identity, not by equals.
				if (o.id == id && (o.sender == null || o.sender == info)) {
					matching.add(o);
				}
			}
		}
		Notification notification = new Notification(info);
		for (Observer o : matching) {
			try {
				// getMethod finds only public methods that take exactly one Notification. A
				// missing or throwing method is logged, and the remaining observers are still
				// called.
				o.target.getClass().getMethod(o.methodName, Notification.class).invoke(o.target, notification);
			} catch (ReflectiveOperationException e) {
				Log.e(TAG, "postNotification " + o.methodName + ": " + e);
			}
		}
	}
}
