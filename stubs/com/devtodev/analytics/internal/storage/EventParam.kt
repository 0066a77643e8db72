// Stand-in for the devtodev SDK's stored event parameter (the SDK is not served by any registry).
package com.devtodev.analytics.internal.storage

class EventParam(val name: String, var value: Any)

/** The param of that name, or null. */
fun containsName(params: List<EventParam>, name: String): EventParam? = params.find { it.name == name }
