/*
 * Contract for a store of records grouped by namespace and addressed by string ids. Typed reads
 * take a KType that names the result type, and the reified helpers supply it.
 */
package com.obledex.app.core.datastore

import kotlin.reflect.KType

interface DataDao {
    suspend fun <T> get(namespace: String, id: String, type: KType): T

    suspend fun <T> list(namespace: String, ids: Collection<String>, type: KType): List<T>

    suspend fun <T> all(namespace: String, type: KType): List<T>

    suspend fun contains(namespace: String, id: String): Boolean

    suspend fun put(namespace: String, id: String, data: Any?)

    suspend fun <T> update(namespace: String, id: String, type: KType, callback: (T) -> T): Boolean

    suspend fun putAll(namespace: String, datas: Map<String, Any>)

    suspend fun remove(namespace: String, id: String)

    suspend fun removeAll(namespace: String, ids: Collection<String>)

    suspend fun truncate(namespace: String)

    /**
     * Unlike the other members, this one does not suspend. Its optional callback receives a
     * DataDaoInitializer for bulk writes.
     */
    fun initialize(namespace: String, version: String, callback: (suspend (dao: DataDaoInitializer) -> Unit)? = null)
}
