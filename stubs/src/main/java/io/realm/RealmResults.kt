// Stand-in for io.realm.RealmResults (Realm Java); see Realm.kt. A list of the managed objects a
// query found, taken when the query ran.
package io.realm

class RealmResults<E : RealmObject> internal constructor(
    private val clazz: Class<E>,
    private val rows: MutableList<E>
) : AbstractList<E>() {

    override val size: Int
        get() = rows.size

    override fun get(index: Int): E = rows[index]

    fun sort(fieldName: String, sortOrder: Sort = Sort.ASCENDING): RealmResults<E> =
        RealmResults(clazz, RealmQuery.sorted(clazz, rows, fieldName, sortOrder).toMutableList())

    /** Deletes every object of these results from the store; the results are then empty. */
    fun deleteAllFromRealm(): Boolean {
        for (row in rows) if (row.table != null) row.deleteFromRealm()
        rows.clear()
        return true
    }
}
