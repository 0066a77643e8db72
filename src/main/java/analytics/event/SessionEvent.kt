/*
 * Models a session event identified only by its id, rendered to JSON and to a tab-indented dump.
 */
package analytics.event

import org.json.JSONObject

class SessionEvent(
    val sessionId: Long
) : Event {
    val timestamp: Long = System.currentTimeMillis()

    override fun getCode(): String = "al"

    override fun getJson(): String {
        JSONObject().run {
            accumulate("code", getCode())
            accumulate("timestamp", timestamp)
            accumulate("sessionId", sessionId)
            return toString()
        }
    }

    override fun hashCode(): Int {
        // Equality and the hash both depend on sessionId alone, so two events for the same session
        // are equal whatever their timestamps; for sessionId 5 the hash is 5.
        return sessionId.hashCode()
    }

    override fun equals(other: Any?): Boolean {
        return if (other !is SessionEvent) false else (this.sessionId == other.sessionId)
    }

    override fun toString(): String {
        return StringBuffer().apply {
            append("\n\t code: ${getCode()}\n")
            append("\t timestamp: $timestamp\n")
            append("\t sessionId: $sessionId\n")
        }.toString()
    }
}
