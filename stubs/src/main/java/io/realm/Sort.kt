// Stand-in for io.realm.Sort (Realm Java); see Realm.kt.
package io.realm

enum class Sort {
    ASCENDING,
    DESCENDING
}
