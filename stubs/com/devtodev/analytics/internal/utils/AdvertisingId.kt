// Stand-in for the devtodev SDK's advertising id check (the SDK is not served by any registry).
package com.devtodev.analytics.internal.utils

/** True for a blank id or one of zeros and dashes only, as a device with ad tracking limited reports. */
fun isInvalidAdvertisingId(id: String?): Boolean = id.isNullOrBlank() || id.all { it == '0' || it == '-' }
