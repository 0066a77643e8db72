// Stand-in for the devtodev analytics SDK (not served by any registry; its service can't be
// reached): each event is logged under the tag "DTDAnalytics" and kept in `events`.
package com.devtodev.analytics.external.analytics

import android.util.Log

/**
 * Records each analytics call as one line of text, logged under the tag DTDAnalytics and appended
 * to events; nothing more is done with it.
 */
object DTDAnalytics {
    val events = mutableListOf<String>()

    private fun record(event: String) {
        Log.i("DTDAnalytics", event)
        events.add(event)
    }

    fun customEvent(name: String, parameters: DTDCustomEventParameters) = record("customEvent $name ${parameters.values}")

    fun tutorial(step: Int) = record("tutorial $step")

    fun startProgressionEvent(name: String) = record("startProgressionEvent $name")

    fun finishProgressionEvent(name: String, parameters: DTDFinishProgressionEventParameters) =
        record("finishProgressionEvent $name duration=${parameters.duration} success=${parameters.success} spent=${parameters.spentResources}")

    fun realCurrencyPayment(orderId: String, price: Double, productId: String, currencyCode: String) =
        record("realCurrencyPayment $orderId $price $productId $currencyCode")
}

class DTDCustomEventParameters {
    val values = sortedMapOf<String, String>()

    fun add(key: String, value: String) {
        values[key] = value
    }
}

class DTDFinishProgressionEventParameters {
    var duration: Int = 0
    internal var success = false
    internal var spentResources: Map<String, Long> = emptyMap()

    fun setSuccessfulCompletion(success: Boolean) {
        this.success = success
    }

    fun setSpent(spent: Map<String, Long>) {
        spentResources = spent
    }
}
