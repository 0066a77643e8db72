/*
 * Stores, per project, the boolean flag alreadySendRestoreEvent as a database row keyed by idKey.
 * It converts the row to and from the storage layer's named parameters in the same way as
 * PaymentMark.
 */
package purchase

import db.BooleanColumnType
import db.BooleanValue
import db.ColumnDef
import db.IdColumnType
import db.LongValue
import com.devtodev.analytics.internal.domain.DbModel
import com.devtodev.analytics.internal.storage.EventParam
import com.devtodev.analytics.internal.storage.containsName

class RestoreEventMark internal constructor(
    override var idKey: Long,
    var projectId: Long,
    var alreadySendRestoreEvent: Boolean
) : DbModel() {

    override fun toList(): List<EventParam> {
        return listOf(
            EventParam("projectId", LongValue(projectId)),
            EventParam("alreadySendRestoreEvent", BooleanValue(alreadySendRestoreEvent))
        )
    }

    /**
     * Only projectId and alreadySendRestoreEvent are read back from the patched copy, so idKey
     * never changes here. A value of the wrong type under either name throws ClassCastException at
     * the cast.
     */
    override fun updateData(eventParams: List<EventParam>) {
        val copyListParams = toList()
        for (eventParam in eventParams) {
            copyListParams.find {
                it.name == eventParam.name && it.value != eventParam.value
            }?.apply {
                value = eventParam.value
            }
        }
        containsName(
            copyListParams, "projectId"
        )?.apply {
            projectId = (value as LongValue).value
        }
        containsName(
            copyListParams, "alreadySendRestoreEvent"
        )?.apply {
            alreadySendRestoreEvent = (value as BooleanValue).value
        }
    }

    /**
     * projectId is declared as an id column, while the flag uses the boolean column type.
     */
    override fun getModelColumnsTypes(): List<ColumnDef> = listOf(
        ColumnDef("_id", IdColumnType),
        ColumnDef("projectId", IdColumnType),
        ColumnDef("alreadySendRestoreEvent", BooleanColumnType)
    )
}
