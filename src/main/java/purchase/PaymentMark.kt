/*
 * Maps a payment record, a project id paired with an order id under the row key idKey, to and from
 * the storage layer's named parameters. toList exports the two data fields, and updateData writes
 * changed incoming values back into the properties. getModelColumnsTypes lists the table columns,
 * including "_id", which toList leaves out.
 */
package purchase

import db.ColumnDef
import db.IdColumnType
import db.LongValue
import db.StringColumnType
import db.StringValue
import com.devtodev.analytics.internal.domain.DbModel
import com.devtodev.analytics.internal.storage.EventParam
import com.devtodev.analytics.internal.storage.containsName

class PaymentMark internal constructor(override var idKey: Long, var projectId: Long, var orderId: String) :
    DbModel() {
    override fun toList(): List<EventParam> {
        return listOf(
            EventParam("projectId", LongValue(projectId)),
            EventParam("orderId", StringValue(orderId))
        )
    }

    /**
     * Works on a fresh copy from toList, so the properties change only in the read-back below.
     * Names other than projectId and orderId are ignored. Incoming values must be LongValue and
     * StringValue respectively, or the casts throw ClassCastException.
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
            copyListParams, "orderId"
        )?.apply {
            orderId = (value as StringValue).value
        }
    }

    /**
     * idKey counts, so two marks with the same project and order but different row keys are not
     * equal.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is PaymentMark) return false

        if (idKey != other.idKey) return false
        if (projectId != other.projectId) return false
        if (orderId != other.orderId) return false

        return true
    }

    override fun hashCode(): Int {
        var result = idKey.hashCode()
        result = 31 * result + projectId.hashCode()
        result = 31 * result + orderId.hashCode()
        return result
    }

    override fun toString(): String {
        return "PaymentMark(idKey=$idKey, projectId=$projectId, orderId=$orderId)"
    }

    override fun getModelColumnsTypes(): List<ColumnDef> = listOf(
        ColumnDef("_id", IdColumnType),
        ColumnDef("projectId", IdColumnType),
        ColumnDef("orderId", StringColumnType)
    )
}
