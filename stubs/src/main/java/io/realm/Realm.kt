// Stand-in for io.realm.Realm (Realm Java). Realm's native library does not load on a JVM, so this
// is a small in-memory object store with only the members the app calls. Stored ("managed")
// objects are the copies insertOrUpdate makes; queries hand back those objects themselves, so
// setting their fields changes the store. Transactions only track whether one is open: writes take
// effect at once and nothing is rolled back. As in Realm, getDefaultInstance hands a thread the same
// instance and counts it; close() gives one back, and once all are given back the instance refuses
// further queries and writes, and the next getDefaultInstance opens a new one.
package io.realm

import android.content.Context

class Realm private constructor(private val configuration: RealmConfiguration) {

    fun interface Transaction {
        fun execute(realm: Realm)
    }

    var isInTransaction: Boolean = false
        private set

    private var references = 0

    private var closed = false

    fun <E : RealmObject> where(clazz: Class<E>): RealmQuery<E> {
        open()
        return RealmQuery(this, clazz)
    }

    fun beginTransaction() {
        open()
        isInTransaction = true
    }

    fun close() {
        if (--references == 0) {
            closed = true
            threadInstance.remove()
        }
    }

    private fun open() = check(!closed) { "This Realm instance has already been closed." }

    fun commitTransaction() {
        isInTransaction = false
    }

    fun executeTransaction(transaction: Transaction) {
        beginTransaction()
        try {
            transaction.execute(this)
        } finally {
            commitTransaction()
        }
    }

    /** Stores a copy of the object; an object this store already manages is left as it is. */
    fun insertOrUpdate(realmObject: RealmObject) {
        synchronized(RealmStore) {
            val table = table(realmObject.javaClass)
            if (realmObject.table === table) return
            val copy = RealmStore.copyOf(realmObject)
            copy.table = table
            table.add(copy)
        }
    }

    fun <E : RealmObject> copyFromRealm(realmObject: E?): E = RealmStore.copyOf(realmObject!!)

    fun <E : RealmObject> copyFromRealm(realmObjects: Iterable<E>): MutableList<E> =
        realmObjects.mapTo(ArrayList()) { RealmStore.copyOf(it) }

    internal fun table(clazz: Class<*>): MutableList<RealmObject> = synchronized(RealmStore) {
        RealmStore.tables.getOrPut(configuration.name) { HashMap() }.getOrPut(clazz) { ArrayList() }
    }

    companion object {
        const val DEFAULT_REALM_NAME = "default.realm"

        private var defaultConfiguration: RealmConfiguration? = null

        private val threadInstance = ThreadLocal<Realm>()

        /** An in-memory store starts empty at each application start. */
        fun init(context: Context) {
            synchronized(RealmStore) { RealmStore.tables.clear() }
            threadInstance.remove()
        }

        fun setDefaultConfiguration(configuration: RealmConfiguration) {
            defaultConfiguration = configuration
        }

        fun getDefaultInstance(): Realm {
            val realm = threadInstance.get() ?: Realm(defaultConfiguration!!).also { threadInstance.set(it) }
            realm.references++
            return realm
        }
    }
}
