// Stand-in for part of the Google Play Billing client (the served billing artifact has none of these names or members).
package collect;

public final class ImmutableCollections {
	/** Read once before the collection classes are used. */
	public static int state = 1;

	private ImmutableCollections() {
	}
}
