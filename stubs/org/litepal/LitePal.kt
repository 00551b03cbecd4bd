// Stand-in for LitePal, which no registry here serves: the members this app calls, doing the work on
// Android's own SQLite, in a table a model class with a column a field and "id" as the row id. Each
// call runs at once on the caller's thread; listen hands its result to the callback.
package org.litepal

import android.content.ContentValues
import android.content.Context
import android.database.DatabaseUtils
import android.database.SQLException
import android.database.sqlite.SQLiteDatabase
import java.lang.reflect.Field
import java.lang.reflect.Modifier
import org.litepal.annotation.Column
import org.litepal.crud.LitePalSupport

object LitePal {
    private lateinit var db: SQLiteDatabase

    fun initialize(context: Context) {
        // This opens the database at once under a fixed name. The real LitePal.initialize only
        // keeps the context and takes the name from litepal.xml.
        if (::db.isInitialized) db.close()
        db = context.openOrCreateDatabase("litepal.db", Context.MODE_PRIVATE, null)
    }

    fun order(column: String) = FluentQuery(column)

    fun deleteAsync(modelClass: Class<*>, id: Long) = AsyncExecutor(delete(modelClass, "id = ?", id.toString()))

    fun deleteAllAsync(modelClass: Class<*>) = AsyncExecutor(delete(modelClass, null))

    internal fun delete(modelClass: Class<*>, where: String?, vararg args: String) = db.delete(table(modelClass), where, args)

    /**
     * The stub reads the id from a field named id that the model must declare; the real
     * LitePalSupport keeps the id in its own field.
     */
    internal fun id(model: LitePalSupport) = fields(model.javaClass).getValue("id").getLong(model)

    internal fun saveOrUpdate(model: LitePalSupport, conditions: Array<out String>): Boolean {
        val table = table(model.javaClass)
        val fields = fields(model.javaClass)
        val values = ContentValues()
        fields.filterKeys { it != "id" }.forEach { (name, field) -> values.put(name, field.get(model)?.toString()) }
        val args = conditions.drop(1).toTypedArray()
        return try {
            fields.getValue("id").setLong(model,
                    if (db.update(table, values, conditions[0], args) == 0) db.insertOrThrow(table, null, values)
                    else DatabaseUtils.longForQuery(db, "SELECT id FROM $table WHERE ${conditions[0]}", args))
            true
        } catch (e: SQLException) {
            false
        }
    }

    internal fun <T> find(modelClass: Class<T>, orderBy: String): List<T> {
        val constructor = modelClass.declaredConstructors.first()
        db.query(table(modelClass), null, null, null, null, null, orderBy).use { cursor ->
            return List(cursor.count) {
                cursor.moveToPosition(it)
                // Built with blank arguments, then every field is set from its column.
                val model = modelClass.cast(constructor.newInstance(*constructor.parameterTypes.map(::blank).toTypedArray()))
                for ((name, field) in fields(modelClass)) {
                    val i = cursor.getColumnIndexOrThrow(name)
                    field.set(model, when {
                        cursor.isNull(i) -> null
                        field.type in INTEGERS -> cursor.getInt(i)
                        field.type in LONGS -> cursor.getLong(i)
                        else -> cursor.getString(i)
                    })
                }
                model
            }
        }
    }

    private val INTEGERS = listOf(Int::class.javaPrimitiveType, Int::class.javaObjectType)
    private val LONGS = listOf(Long::class.javaPrimitiveType, Long::class.javaObjectType)

    private fun blank(type: Class<*>): Any? = when (type) {
        String::class.java -> ""
        Int::class.javaPrimitiveType -> 0
        Long::class.javaPrimitiveType -> 0L
        else -> null
    }

    private fun fields(modelClass: Class<*>): Map<String, Field> = modelClass.declaredFields
            .filter { !Modifier.isStatic(it.modifiers) }
            .onEach { it.isAccessible = true }
            .associateBy { it.name }

    /** Creates the model's table when it is missing and returns its name. */
    private fun table(modelClass: Class<*>): String {
        val columns = fields(modelClass).values.map { field ->
            val column = field.getAnnotation(Column::class.java)
            if (field.name == "id") "id INTEGER PRIMARY KEY AUTOINCREMENT"
            else field.name + (if (field.type in INTEGERS || field.type in LONGS) " INTEGER" else " TEXT") +
                    (if (column?.nullable == false) " NOT NULL" else "") + (if (column?.unique == true) " UNIQUE" else "")
        }
        // Here a table is made on first use from the model's fields, while the real LitePal makes
        // tables for the classes listed in litepal.xml.
        db.execSQL("CREATE TABLE IF NOT EXISTS ${modelClass.simpleName} (${columns.joinToString()})")
        return modelClass.simpleName
    }
}

class FluentQuery(private val orderBy: String) {
    fun <T> findAsync(modelClass: Class<T>) = AsyncExecutor(LitePal.find(modelClass, orderBy))
}

class AsyncExecutor<T>(private val result: T) {
    fun listen(callback: Callback<T>) = callback.onFinish(result)

    fun interface Callback<T> {
        fun onFinish(result: T)
    }
}
