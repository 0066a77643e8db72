// Stand-in for part of the Google Play Billing client (the served billing artifact has none of these names or members).
package com.google.android.gms.internal.play_billing;

import java.util.AbstractList;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

/** An immutable list. */
public final class zzai<E> extends AbstractList<E> {
	private final List<E> items;

	private zzai(List<E> items) {
		this.items = items;
	}

	/** A copy of the collection. */
	public static <E> zzai<E> zzj(Collection<? extends E> items) {
		return new zzai<E>(new ArrayList<E>(items));
	}

	/** The empty list. */
	public static <E> zzai<E> zzk() {
		return new zzai<E>(Collections.<E>emptyList());
	}

	public E get(int index) {
		return items.get(index);
	}

	public int size() {
		return items.size();
	}
}
