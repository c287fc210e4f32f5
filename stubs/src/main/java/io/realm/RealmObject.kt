// Stand-in for io.realm.RealmObject (Realm Java), the base class of the app's models; see Realm.kt.
package io.realm

abstract class RealmObject {

    /** The store list holding this object while it is managed; null for unmanaged objects. */
    internal var table: MutableList<RealmObject>? = null

    fun deleteFromRealm() {
        synchronized(RealmStore) {
            table!!.removeAll { it === this }
            table = null
        }
    }
}
