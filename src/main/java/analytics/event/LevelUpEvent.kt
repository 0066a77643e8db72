/*
 * Models a level-up event with the level reached, the session, the current balance and an optional
 * in-progress list, plus spent, earned and bought amounts assigned after construction. getJson
 * hands each amount to BalanceJson.accumulateResources and adds a non-empty inProgress array,
 * while toString prints the same values in tab-indented form. equals and hashCode read the three
 * mutable amounts but not timestamp.
 */
package analytics.event

import json.BalanceJson

import org.json.JSONArray
import org.json.JSONObject

class LevelUpEvent(
    val level: Int,
    val sessionId: Long,
    val balance: PurchasePrice?,
    val inProgress: MutableList<String>?
) : Event {
    val timestamp: Long = System.currentTimeMillis()
    /**
     * These vars feed getJson, toString, equals and hashCode. Assign them before serialising the
     * event or storing it in a hashed collection, since changing them afterwards changes its hash.
     */
    var spent: PurchasePrice? = null
    var earned: PurchasePrice? = null
    var bought: PurchasePrice? = null

    override fun getCode(): String = "lu"

    override fun getJson(): String {
        JSONObject().run {
            accumulate("code", getCode())
            accumulate("timestamp", timestamp)
            accumulate("level", level)
            BalanceJson.accumulateResources("balance", balance, this)
            // Each amount is passed even when null, and BalanceJson decides what that case writes.
            BalanceJson.accumulateResources("spent", spent, this)
            BalanceJson.accumulateResources("earned", earned, this)
            BalanceJson.accumulateResources("bought", bought, this)
            accumulate("sessionId", sessionId)
            // A null or empty list adds no inProgress key; otherwise the strings keep their list
            // order in the array.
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
        var result = level.hashCode()
        result = 31 * result + sessionId.hashCode()
        // Each amount contributes through the hash of its resources, or 0 when null.
        result = 31 * result + (balance?.resources?.hashCode() ?: 0)
        result = 31 * result + (spent?.resources?.hashCode() ?: 0)
        result = 31 * result + (earned?.resources?.hashCode() ?: 0)
        result = 31 * result + (bought?.resources?.hashCode() ?: 0)
        result = 31 * result + (inProgress?.hashCode() ?: 0)
        return result
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is LevelUpEvent) return false

        if (level != other.level) return false
        if (sessionId != other.sessionId) return false
        if (balance != other.balance) return false
        if (spent != other.spent) return false
        if (earned != other.earned) return false
        if (bought != other.bought) return false
        if (inProgress != other.inProgress) return false
        return true
    }

    override fun toString(): String {
        return StringBuffer().apply {
            append("\n\t code: ${getCode()}\n")
            append("\t timestamp: $timestamp\n")
            append("\t level: $level\n")
            append("\t sessionId: $sessionId\n")
            // Each of balance, spent, earned and bought prints a header and one line per resource
            // only when present and non-empty; resources gold=10 yields the line resource: gold
            // amount: 10.
            if (balance != null && balance.resources.isNotEmpty())
                append("\t balance: \n").run {
                    balance.resources.forEach { append("\t\tresource: ${it.key} amount: ${it.value} \n") }
                }
            // Inside forEach, it is shadowed: the outer it is the PurchasePrice and the inner it
            // is each resource entry.
            spent?.let {
                if (it.resources.isNotEmpty())
                    append("\t spent: \n").run {
                        it.resources.forEach { append("\t\tresource: ${it.key} amount: ${it.value} \n") }
                    }
            }
            earned?.let {
                if (it.resources.isNotEmpty())
                    append("\t earned: \n").run {
                        it.resources.forEach { append("\t\tresource: ${it.key} amount: ${it.value} \n") }
                    }
            }
            bought?.let {
                if (it.resources.isNotEmpty())
                    append("\t bought: \n").run {
                        it.resources.forEach { append("\t\tresource: ${it.key} amount: ${it.value} \n") }
                    }
            }
            inProgress?.let { if (it.isNotEmpty()) append("\t inProgress: $it\n") }
        }.toString()
    }
}
