package analytics.event

/** Amounts by resource or currency name; equal when the amounts are. */
data class PurchasePrice(val value: Map<String, Long>) {
    val resources: Map<String, Long>
        get() = value
}
