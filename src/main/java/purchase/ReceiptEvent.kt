/*
 * Builds a receipt event from a sale's price, order, product and currency, reporting it under one
 * of two codes chosen by receiptType. getCode, getJson and toString each branch on that same
 * value, and the two branches of each produce identical content apart from the code string. The
 * timestamp is fixed at construction, so every rendering of one instance shows the same time. With
 * no equals override, two instances are equal only when they are the same object.
 */
package purchase

import analytics.event.Event
import org.json.JSONArray
import org.json.JSONObject

/**
 * receiptType picks the code. RECEIPT_TYPE_VALIDATED gives "rp", and any other value, whether
 * RECEIPT_TYPE_VALIDATION_FAILED or not, gives "sbs". Both forms carry the same fields.
 */
internal class ReceiptEvent(
    private val sessionId: Long,
    private val level: Int,
    private val price: Double,
    private val orderId: String,
    private val productId: String,
    private val currencyCode: String,
    private val inProgress: List<String>?,
    private val receiptType: Int
) : Event {

    /**
     * Chooses only between "rp" and "sbs"; no receiptType value is rejected.
     */
    override fun getCode(): String {
        return when (receiptType) {
            RECEIPT_TYPE_VALIDATED -> "rp"
            else -> "sbs"
        }
    }

    /**
     * The two branches match field for field, so a field added or renamed in one must also go in
     * the other, or the "rp" and "sbs" payloads drift apart. For example, receiptType 1 and
     * receiptType 7 both take the else branch and yield identical "sbs" JSON.
     */
    override fun getJson(): String {
        return when (receiptType) {
            RECEIPT_TYPE_VALIDATED -> {
                val result = JSONObject()
                result.accumulate("code", "rp")
                result.accumulate("timestamp", timestamp)
                result.accumulate("sessionId", sessionId)
                result.accumulate("level", level)
                // org.json rejects NaN and infinite doubles, so such a price makes accumulate
                // throw JSONException.
                result.accumulate("price", price)
                result.accumulate("orderId", orderId)
                result.accumulate("productId", productId)
                result.accumulate("currencyCode", currencyCode)
                // Null and empty lists both leave "inProgress" out of the payload.
                inProgress?.let {
                    if (it.isNotEmpty()) {
                        val progresses = JSONArray()
                        for (p in it)
                            progresses.put(p)
                        result.accumulate("inProgress", progresses)
                    }
                }
                result.toString()
            }

            else -> {
                val result = JSONObject()
                result.accumulate("code", "sbs")
                result.accumulate("timestamp", timestamp)
                result.accumulate("sessionId", sessionId)
                result.accumulate("level", level)
                result.accumulate("price", price)
                result.accumulate("orderId", orderId)
                result.accumulate("productId", productId)
                result.accumulate("currencyCode", currencyCode)
                inProgress?.let {
                    if (it.isNotEmpty()) {
                        val progresses = JSONArray()
                        for (p in it)
                            progresses.put(p)
                        result.accumulate("inProgress", progresses)
                    }
                }
                result.toString()
            }
        }
    }

    /**
     * Set once when the event is built, not when it is serialized.
     */
    private val timestamp: Long = System.currentTimeMillis()

    /**
     * Follows the same branching as getJson, printing one tab-indented line per field, and prints
     * inProgress through the list's own toString only when it is non-empty.
     */
    override fun toString(): String {
        return when (receiptType) {
            RECEIPT_TYPE_VALIDATED -> {
                val sb = StringBuffer()
                sb.append("\n\t code: ").append("rp").append('\n').append("\t timestamp: ").append(timestamp).append('\n')
                    .append("\t level: ").append(level).append(
                    '\n'
                )
                sb.append("\t sessionId: ").append(sessionId).append('\n').append("\t price: ").append(price)
                    .append('\n')
                sb.append("\t orderId: ").append(orderId).append('\n').append("\t productId: ").append(productId)
                    .append('\n').append("\t currencyCode: ").append(currencyCode).append('\n')

                inProgress?.let {
                    if (it.isNotEmpty())
                        sb.append("\t inProgress: ").append(it).append('\n')
                }
                sb.toString()

            }

            else -> {
                val sb = StringBuffer()
                sb.append("\n\t code: ").append("sbs").append('\n').append("\t timestamp: ").append(timestamp).append('\n')
                    .append("\t level: ").append(level).append(
                    '\n'
                )
                sb.append("\t sessionId: ").append(sessionId).append('\n').append("\t price: ").append(price)
                    .append('\n')
                sb.append("\t orderId: ").append(orderId).append('\n').append("\t productId: ").append(productId)
                    .append('\n').append("\t currencyCode: ").append(currencyCode).append('\n')

                inProgress?.let {
                    if (it.isNotEmpty())
                        sb.append("\t inProgress: ").append(it).append('\n')
                }
                sb.toString()
            }
        }
    }

    /**
     * Only RECEIPT_TYPE_VALIDATED is tested by the class; RECEIPT_TYPE_VALIDATION_FAILED is
     * handled by falling through to the else branches.
     */
    companion object {
        const val RECEIPT_TYPE_VALIDATED = 0
        const val RECEIPT_TYPE_VALIDATION_FAILED = 1
    }
}
