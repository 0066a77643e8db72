/*
 * Pairs a product identifier with a JSON array of its transaction ids, for collecting into a
 * TransactionsEvent.
 */
package purchase

import org.json.JSONArray

class Transaction(val productID: String, val transactionIds: JSONArray) {

    override fun equals(obj: Any?): Boolean {
        if (obj !is Transaction) return false
        return productID == obj.productID && transactionIds == obj.transactionIds

    }

    /**
     * Combines both fields with the usual 31 multiplier, matching the two fields that equals
     * compares.
     */
    override fun hashCode(): Int {
        var result = productID.hashCode()
        result = 31 * result + transactionIds.hashCode()
        return result
    }

    override fun toString(): String {

        return "Transaction(productID=$productID, transactionIds=$transactionIds)"
    }
}
