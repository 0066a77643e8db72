// Stand-in for part of the Google Play Billing client (the served billing artifact has none of these names or members).
package collect;

import java.util.Iterator;

public abstract class ProductIterator implements Iterator<Object> {
}
