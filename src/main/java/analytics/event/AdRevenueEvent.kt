/*
 * Models one ad-revenue analytics event and renders it as a JSON string for sending and as a
 * tab-indented text dump. The timestamp is fixed when the object is built, so getJson and toString
 * report the same time however often they are called. equals and hashCode ignore the timestamp and
 * compare only the constructor values.
 */
package analytics.event

import org.json.JSONArray
import org.json.JSONObject

class AdRevenueEvent(
    val sessionId: Long,
    val network: String,
    val revenue: Double,
    val placement: String?,
    val adUnit: String?,
    val inProgress: MutableList<String>?,
) : Event {
    val timestamp: Long = System.currentTimeMillis()

    override fun getCode(): String = "adrv"

    override fun getJson(): String {
        JSONObject().run {
            accumulate("code", getCode())
            accumulate("timestamp", timestamp)
            accumulate("sessionId", sessionId)
            accumulate("ad_network", network)
            accumulate("revenue", revenue)
            // source is always the constant sdk rather than a constructor value, so it adds only a
            // fixed amount to hashCode and equals never compares it.
            accumulate("source", "sdk")
            accumulate("placement", placement)
            accumulate("ad_unit", adUnit)

            // A null or empty inProgress list adds no key; otherwise each string is copied in list
            // order into a JSONArray, so ["a", "b"] is written as ["a","b"].
            inProgress?.let {
                if (it.isNotEmpty()) accumulate("inProgress", JSONArray().run {
                    it.forEach { i -> put(i) }
                    this
                })
            }
            return toString()
        }
    }

    override fun hashCode(): Int {
        var result = sessionId.hashCode()
        result = 31 * result + network.hashCode()
        result = 31 * result + revenue.hashCode()
        result = 31 * result + "sdk".hashCode()
        result = 31 * result + (placement?.hashCode() ?: 0)
        result = 31 * result + (adUnit?.hashCode() ?: 0)
        result = 31 * result + (inProgress?.hashCode() ?: 0)
        return result
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is AdRevenueEvent) return false

        if (sessionId != other.sessionId) return false
        if (network != other.network) return false
        if (revenue != other.revenue) return false
        if (placement != other.placement) return false
        if (adUnit != other.adUnit) return false
        if (inProgress != other.inProgress) return false
        return true
    }

    override fun toString(): String {
        return StringBuffer().apply {
            append("\n\t code: ${getCode()}\n")
            append("\t timestamp: $timestamp\n")
            append("\t sessionId: $sessionId\n")
            append("\t ad_network: $network\n")
            append("\t revenue: $revenue\n")
            append("\t source: sdk\n")
            // A null placement or adUnit, or an empty inProgress list, is left out of the dump
            // rather than printed as null.
            placement?.let { append("\t placement: $it\n") }
            adUnit?.let { append("\t ad_unit: $it\n") }
            inProgress?.let { if (it.isNotEmpty()) append("\t inProgress: $it\n") }
        }.toString()
    }
}
