// Stand-in for part of the Google Play Billing client (the served billing artifact has none of these names or members).
package collect;

import java.util.List;
import java.util.NoSuchElementException;

/** Iterates a list; done is true once every element has been returned. */
public class ProductListIterator extends ProductIterator {
	private final List<?> list;
	private int index;
	public boolean done;

	ProductListIterator(List<?> list) {
		this.list = list;
		this.done = list.isEmpty();
	}

	public boolean hasNext() {
		return !done;
	}

	public Object next() {
		if (done) {
			throw new NoSuchElementException();
		}
		Object item = list.get(index++);
		done = index >= list.size();
		return item;
	}
}
