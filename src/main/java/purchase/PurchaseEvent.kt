/*
 * Builds the "vp" purchase event and renders it both as a JSON payload for sending and as an
 * indented text dump. The timestamp is taken once at construction, so getJson and toString on the
 * same instance report the same time. Optional inProgress entries are written only when the list
 * is non-null and non-empty.
 */
package purchase

import json.BalanceJson
import analytics.event.Event
import analytics.event.PurchasePrice
import org.json.JSONArray
import org.json.JSONObject

internal class PurchaseEvent(
    private val level: Int,
    private val sessionId: Long,
    private val purchaseAmount: Long,
    private val purchasePrice: PurchasePrice,
    private val purchaseType: String,
    private val purchaseId: String,
    private val inProgress: List<String>?
) : Event {
    override fun getCode(): String {
        return "vp";
    }

    /**
     * Each key is set once on a fresh object, so accumulate acts like put here. The price is
     * written under "purchasePrice" by BalanceJson.putPrice.
     */
    override fun getJson(): String {
        val result = JSONObject()
        result.accumulate("code", "vp");
        result.accumulate("timestamp", timestamp);
        result.accumulate("level", level);
        result.accumulate("sessionId", sessionId);
        result.accumulate("purchaseAmount", purchaseAmount);

        BalanceJson.putPrice("purchasePrice", purchasePrice, result)

        result.accumulate("purchaseType", purchaseType);
        result.accumulate("purchaseId", purchaseId);

        // A null or empty list leaves the "inProgress" key out entirely rather than writing an
        // empty array.
        inProgress?.let {
            if (it.isNotEmpty()) {
                val progresses = JSONArray()
                for (p in it)
                    progresses.put(p)
                result.accumulate("inProgress", progresses)
            }

        }

        return result.toString()
    }

    /**
     * Initialized with the other properties when the object is built, even though it sits below
     * getJson.
     */
    private val timestamp: Long = System.currentTimeMillis()

    /**
     * timestamp is left out, so two events built at different moments with the same fields compare
     * equal.
     */
    override fun equals(obj: Any?): Boolean {
        if (this === obj) return true
        if (obj !is PurchaseEvent) return false

        if (level != obj.level) return false
        if (sessionId != obj.sessionId) return false
        if (purchaseAmount != obj.purchaseAmount) return false
        if (purchasePrice != obj.purchasePrice) return false
        if (purchaseType != obj.purchaseType) return false
        if (purchaseId != obj.purchaseId) return false
        if (inProgress != obj.inProgress) return false

        return true
    }

    override fun hashCode(): Int {
        var result = level
        result = 31 * result + sessionId.hashCode()
        result = 31 * result + purchaseAmount.hashCode()
        result = 31 * result + purchasePrice.value.hashCode()
        result = 31 * result + purchaseType.hashCode()
        result = 31 * result + purchaseId.hashCode()
        result = 31 * result + (inProgress?.hashCode() ?: 0)
        return result
    }

    override fun toString(): String {
        val sb = StringBuffer()
        sb.append("\n\t code: ").append("vp").append('\n').append("\t timestamp: ").append(timestamp).append('\n')
            .append("\t level: ").append(level).append('\n')
        sb.append("\t sessionId: ").append(sessionId).append('\n').append("\t purchaseAmount: ")
            .append(purchaseAmount).append('\n')
        if (purchasePrice.value.isNotEmpty()) {
            sb.append("\t purchasePrice: \n")
            // Each price entry is printed on its own line with its value passed through toLong();
            // an empty price map prints no purchasePrice header.
            purchasePrice.value.forEach { (s, l) ->
                sb.append("\t\t parameter key: ").append(s).append(" value: ")
                    .append(l.toLong()).append('\n')
            }
        }
        sb.append("\t purchaseType: ").append(purchaseType).append('\n').append("\t purchaseId: ")
            .append(purchaseId).append('\n')

        inProgress?.let {
            if (it.isNotEmpty())
                sb.append("\t inProgress: ").append(it).append('\n')
        }

        return sb.toString()
    }
}
