/*
 * Captures a snapshot of device and platform properties as a single event, rendered to JSON by
 * getJson and to a tab-indented dump by toString. Both renderings apply the same advertisingId
 * filter, so an id is written only when it is non-null and isInvalidAdvertisingId returns false
 * for it. equals and hashCode cover every constructor value and ignore timestamp, which is fixed
 * once when the object is built.
 */
package analytics.event

import com.devtodev.analytics.internal.utils.isInvalidAdvertisingId

import org.json.JSONObject

class DeviceInfoEvent(
    val osVersion: String,
    val os: String,
    val displayPpi: Int,
    val displayResolution: String,
    val displayDiagonal: Double,
    val manufacturer: String,
    val model: String,
    val timeZoneOffset: Int,
    val displayScale: Int,
    val limitAdTrackingEnabled: Boolean,
    val userAgent: String,
    val androidId: String,
    val advertisingId: String?,
    val uuid: String,
    val instanceId: String
) : Event {
    /**
     * Set once at construction, so repeated getJson calls on the same object report the same time.
     */
    val timestamp: Long = System.currentTimeMillis()

    override fun getCode(): String = "di"

    override fun getJson(): String {
        JSONObject().run {
            accumulate("code", getCode())
            accumulate("timestamp", timestamp)
            accumulate("osVersion", osVersion)
            accumulate("os", os)
            accumulate("displayPpi", displayPpi)
            accumulate("displayResolution", displayResolution)
            accumulate("displayDiagonal", displayDiagonal)
            accumulate("manufacturer", manufacturer)
            accumulate("model", model)
            accumulate("timeZoneOffset", timeZoneOffset)
            accumulate("isLimitAdTrackingEnabled", limitAdTrackingEnabled)
            accumulate("userAgent", userAgent)
            accumulate("androidId", androidId)
            // Inside run the receiver is the id string, but accumulate still resolves to the
            // enclosing JSONObject because String has no such method; a null id skips the block
            // and leaves the key out.
            advertisingId?.run {
                if (!isInvalidAdvertisingId(advertisingId))
                    accumulate("advertisingId", advertisingId)
            }
            accumulate("uuid", uuid)
            accumulate("instanceId", instanceId)
            return toString()
        }
    }

    override fun hashCode(): Int {
        var result = osVersion.hashCode()
        result = 31 * result + os.hashCode()
        // Int fields enter the hash directly and the Boolean enters as 1 or 0, so displayPpi 320
        // adds 320 after the running result is multiplied by 31.
        result = 31 * result + displayPpi
        result = 31 * result + displayResolution.hashCode()
        // Double.hashCode is built from the bit pattern, so 5.0 and 5.00000001 give unrelated
        // contributions.
        result = 31 * result + displayDiagonal.hashCode()
        result = 31 * result + manufacturer.hashCode()
        result = 31 * result + model.hashCode()
        result = 31 * result + timeZoneOffset
        result = 31 * result + displayScale
        result = 31 * result + (if (limitAdTrackingEnabled) 1 else 0)
        result = 31 * result + userAgent.hashCode()
        result = 31 * result + androidId.hashCode()
        result = 31 * result + (advertisingId?.hashCode() ?: 0)
        result = 31 * result + uuid.hashCode()
        result = 31 * result + instanceId.hashCode()
        return result
    }

    override fun equals(other: Any?): Boolean {
        // A reference match returns true at once; otherwise each field is compared in declaration
        // order and the first difference returns false.
        if (this === other) return true
        if (other !is DeviceInfoEvent) return false

        if (osVersion != other.osVersion) return false
        if (os != other.os) return false
        if (displayPpi != other.displayPpi) return false
        if (displayResolution != other.displayResolution) return false
        if (displayDiagonal != other.displayDiagonal) return false
        if (manufacturer != other.manufacturer) return false
        if (model != other.model) return false
        if (timeZoneOffset != other.timeZoneOffset) return false
        if (displayScale != other.displayScale) return false
        if (limitAdTrackingEnabled != other.limitAdTrackingEnabled) return false
        if (userAgent != other.userAgent) return false
        if (androidId != other.androidId) return false
        if (advertisingId != other.advertisingId) return false
        if (uuid != other.uuid) return false
        if (instanceId != other.instanceId) return false

        return true
    }

    override fun toString(): String {
        return StringBuffer().apply {
            append("\n\t code: ${getCode()}\n")
            append("\t timestamp: $timestamp\n")
            append("\t osVersion: $osVersion\n")
            append("\t os: $os\n")
            append("\t displayPpi: $displayPpi\n")
            append("\t displayResolution: $displayResolution\n")
            append("\t displayDiagonal: $displayDiagonal\n")
            append("\t manufacturer: $manufacturer\n")
            append("\t model: $model\n")
            append("\t timeZoneOffset: $timeZoneOffset\n")
            append("\t isLimitAdTrackingEnabled: $limitAdTrackingEnabled\n")
            append("\t userAgent: $userAgent\n")
            append("\t androidId: $androidId\n")
            // Uses the same null and validity filter as getJson, so the dump shows the id only
            // when the JSON would carry it.
            advertisingId?.run {
                if (!isInvalidAdvertisingId(advertisingId))
                    append("\t advertisingId: $advertisingId\n")
            }
            append("\t uuid: $uuid\n")
            append("\t instanceId: $instanceId\n")
        }.toString()
    }
}
