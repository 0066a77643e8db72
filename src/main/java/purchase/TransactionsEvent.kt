/*
 * Builds the "sbsr" event, which reports a session's list of product transactions both as JSON and
 * as an indented text dump, with the timestamp fixed at construction.
 */
package purchase

import analytics.event.Event
import org.json.JSONArray
import org.json.JSONObject

internal class TransactionsEvent(private val purchaseList: List<Transaction>, private val sessionId: Long) : Event {
    private val timestamp: Long = System.currentTimeMillis()

    override fun getCode(): String {
        return "sbsr"
    }

    override fun getJson(): String {
        val result = JSONObject()
        result.accumulate("code", "sbsr")
        result.accumulate("timestamp", timestamp)
        result.accumulate("sessionId", sessionId)
        // The "transactions" key is always written, so an empty purchaseList yields an empty array
        // rather than a missing key.
        val array = JSONArray()
        for (transaction in purchaseList) {
            val obj = JSONObject()
            obj.accumulate("productID", transaction.productID)
            obj.accumulate("transactionIds", transaction.transactionIds)
            array.put(obj)
        }
        result.accumulate("transactions", array)
        return result.toString()
    }

    override fun toString(): String {
        val sb = StringBuffer()
        sb.append("\n\t code: ").append("sbsr").append('\n').append("\t timestamp: ").append(timestamp).append('\n')
            .append("\t sessionId: ").append(sessionId).append('\n')

        // The header appears only for a non-empty list, and each product's id header appears only
        // when its array has entries.
        if (purchaseList.isNotEmpty())
            sb.append("\t transactions: \n")

        for (transaction in purchaseList) {
            sb.append("\t\t productID: ").append(transaction.productID).append('\n')
            val ids = transaction.transactionIds
            if (ids.length() != 0)
                sb.append("\t\t transactionIds: \n")

            val count = ids.length()
            // The count check guards the do-while, which would otherwise read index 0 of an empty
            // array and throw.
            if (count > 0) {
                var index = 0
                do {
                    sb.append("\t\t\t ").append(ids[index]).append('\n')
                    index++
                } while (index < count)
            }

        }
        return sb.toString()
    }
}
