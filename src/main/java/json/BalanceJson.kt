package json

import analytics.event.PurchasePrice
import org.json.JSONObject

/** Writes resource maps into event JSON. */
object BalanceJson {
    fun putPrice(key: String, price: PurchasePrice, json: JSONObject) {
        json.put(key, JSONObject(price.value))
    }

    /** Leaves key out for a null or empty price. */
    fun accumulateResources(key: String, price: PurchasePrice?, json: JSONObject) {
        if (price != null && price.resources.isNotEmpty()) putPrice(key, price, json)
    }
}
