// Stand-in for part of the Google Play Billing client (the served billing artifact has none of these names or members).
package collect;

import java.util.AbstractList;

/** An immutable list of one element. */
public class ImmutableList extends AbstractList<Object> {
	private final Object element;

	public ImmutableList(Object element) {
		this.element = element;
	}

	public Object get(int index) {
		if (index != 0) {
			throw new IndexOutOfBoundsException("Index " + index + " of a list of one");
		}
		return element;
	}

	public int size() {
		return 1;
	}

	public ProductIterator iterator() {
		return new ProductListIterator(this);
	}
}
