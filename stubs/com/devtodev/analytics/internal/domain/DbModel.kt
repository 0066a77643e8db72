// Stand-in for the devtodev SDK's database model base (the SDK is not served by any registry).
package com.devtodev.analytics.internal.domain

import com.devtodev.analytics.internal.storage.EventParam
import db.ColumnDef

abstract class DbModel {
    abstract var idKey: Long
    abstract fun toList(): List<EventParam>
    abstract fun updateData(eventParams: List<EventParam>)
    abstract fun getModelColumnsTypes(): List<ColumnDef>
}
