// Stand-in for io.realm.RealmQuery (Realm Java); see Realm.kt. Conditions filter the stored objects;
// sort and limit then apply in the order they were called.
package io.realm

/**
 * Filters stored objects with predicates that read fields by reflection; unlike Realm, results are
 * a snapshot rather than live, and dotted link paths such as a linked object's field throw instead
 * of resolving.
 */
class RealmQuery<E : RealmObject> internal constructor(
    private val realm: Realm,
    private val clazz: Class<E>
) {

    private val conditions = ArrayList<(E) -> Boolean>()
    private val steps = ArrayList<(List<E>) -> List<E>>()

    fun equalTo(fieldName: String, value: String): RealmQuery<E> = equal(fieldName, value)

    fun equalTo(fieldName: String, value: Int): RealmQuery<E> = equal(fieldName, value)

    fun equalTo(fieldName: String, value: Long): RealmQuery<E> = equal(fieldName, value)

    fun equalTo(fieldName: String, value: Boolean): RealmQuery<E> = equal(fieldName, value)

    fun isNotEmpty(fieldName: String): RealmQuery<E> {
        val field = RealmStore.field(clazz, fieldName)
        // Only String fields work here; Realm also accepts list and binary fields, which throw
        // ClassCastException in this stub.
        conditions.add { (field.get(it) as String?).isNullOrEmpty().not() }
        return this
    }

    fun limit(limit: Long): RealmQuery<E> {
        steps.add { it.take(limit.toInt()) }
        return this
    }

    fun sort(fieldName: String, sortOrder: Sort = Sort.ASCENDING): RealmQuery<E> {
        steps.add { sorted(clazz, it, fieldName, sortOrder) }
        return this
    }

    /** The largest value of an integer field among the matches, or null when nothing matches. */
    fun max(fieldName: String): Number? {
        val field = RealmStore.field(clazz, fieldName)
        return matches().mapNotNull { (field.get(it) as Number?)?.toLong() }.maxOrNull()
    }

    fun findFirst(): E? = findAll().firstOrNull()

    fun findAll(): RealmResults<E> {
        var rows: List<E> = matches()
        for (step in steps) rows = step(rows)
        return RealmResults(clazz, rows.toMutableList())
    }

    private fun matches(): List<E> {
        val table = realm.table(clazz)
        val rows = synchronized(RealmStore) { table.map { clazz.cast(it) } }
        return rows.filter { row -> conditions.all { it(row) } }
    }

    private fun equal(fieldName: String, value: Any): RealmQuery<E> {
        val field = RealmStore.field(clazz, fieldName)
        val type = field.type.kotlin.javaObjectType
        require(type.isInstance(value) || value is Number && Number::class.java.isAssignableFrom(type)) {
            "Field '$fieldName': type mismatch. Was ${type.simpleName}, got ${value.javaClass.simpleName}."
        }
        conditions.add { same(field.get(it), value) }
        return this
    }

    private fun same(a: Any?, b: Any): Boolean =
        if (a is Number && b is Number) a.toLong() == b.toLong() else a == b

    internal companion object {
        fun <E : RealmObject> sorted(clazz: Class<E>, rows: List<E>, fieldName: String, sortOrder: Sort): List<E> {
            val field = RealmStore.field(clazz, fieldName)
            val ascending = rows.sortedWith(compareBy { field.get(it) as Comparable<*>? })
            return if (sortOrder == Sort.ASCENDING) ascending else ascending.reversed()
        }
    }
}
