/*
 * Describes a table column by its name and kind, together with the wrapped long, string and
 * boolean values that columns hold.
 */
package db

/** A column of a model's table. */
class ColumnDef(val name: String, val type: ColumnType)

sealed interface ColumnType
object IdColumnType : ColumnType
object StringColumnType : ColumnType
object BooleanColumnType : ColumnType

data class LongValue(val value: Long)
data class StringValue(val value: String)
data class BooleanValue(val value: Boolean)
