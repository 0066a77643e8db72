// Stand-in for part of the Google Play Billing client (the served billing artifact has none of these names or members).
package billing;

import java.util.List;

/** The products whose details are asked for. */
public class ProductDetailsQuery {
	public List<?> productList;
}
