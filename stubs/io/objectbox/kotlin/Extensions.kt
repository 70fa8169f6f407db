// Stand-in for ObjectBox where its native library isn't served (Arm Linux): see io/objectbox/BoxStore.java.
package io.objectbox.kotlin

import io.objectbox.Box
import io.objectbox.BoxStore
import io.objectbox.query.Query
import io.objectbox.query.QueryBuilder

/** The box of entity class [T]. */
inline fun <reified T> BoxStore.boxFor(): Box<T> = boxFor(T::class.java)

/** Builds a query of this box with the conditions that [block] adds. */
inline fun <T> Box<T>.query(block: QueryBuilder<T>.() -> Unit): Query<T> = query().apply(block).build()
