/*
 * Models a balance snapshot event carrying a session, the player level and an optional
 * PurchasePrice. getJson writes it as JSON through BalanceJson.accumulateResources, and toString
 * writes a tab-indented dump. The timestamp is taken at construction and takes no part in equals
 * or hashCode.
 */
package analytics.event

import json.BalanceJson

import org.json.JSONObject

class BalanceEvent(
    val sessionId: Long,
    val balance: PurchasePrice?,
    val level: Int
) : Event {
    val timestamp: Long = System.currentTimeMillis()

    override fun getCode(): String = "cb"

    override fun getJson(): String {
        JSONObject().run {
            accumulate("code", getCode())
            accumulate("timestamp", timestamp)
            accumulate("sessionId", sessionId)
            accumulate("level", level)
            // BalanceJson writes the balance block into this JSONObject and receives the balance
            // even when it is null.
            BalanceJson.accumulateResources("balance", balance, this)
            return toString()
        }
    }

    override fun hashCode(): Int {
        var result = sessionId.hashCode()
        // Only balance.resources feeds the hash, and a null balance contributes 0; equals instead
        // compares the PurchasePrice objects themselves.
        result = 31 * result + (balance?.resources?.hashCode() ?: 0)
        result = 31 * result + level.hashCode()
        return result
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is BalanceEvent) return false

        if (sessionId != other.sessionId) return false
        if (balance != other.balance) return false
        if (level != other.level) return false
        return true
    }

    override fun toString(): String {
        return StringBuffer().apply {
            append("\n\t code: ${getCode()}\n")
            append("\t timestamp: $timestamp\n")
            append("\t sessionId: $sessionId\n")
            append("\t level: $level\n")
            // The smart cast works because balance is a val; a null or empty balance prints no
            // balance header at all.
            if (balance != null && balance.resources.isNotEmpty())
                append("\t balance: \n").run {
                    balance.resources.forEach { append("\t\tresource: ${it.key} amount: ${it.value} \n") }
                }
        }.toString()
    }
}
