package analytics.event

/** An analytics event: its short code and its JSON form. */
interface Event {
    fun getCode(): String
    fun getJson(): String
}
