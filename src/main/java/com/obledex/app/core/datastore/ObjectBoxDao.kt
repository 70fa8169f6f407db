/*
 * Contract for a string-keyed store without namespaces. Writes accept an optional ttl and
 * timestamp, and reads accept an optional timestamp. stream exposes one key as a Flow, and
 * removeAll is overloaded to remove given keys, everything, or one type.
 */
package com.obledex.app.core.datastore

import kotlin.reflect.KType
import kotlinx.coroutines.flow.Flow

interface ObjectBoxDao {
    suspend fun <T> get(key: String, type: KType, timestamp: Long? = null): T

    suspend fun <T> getAll(keys: Collection<String>, type: KType, timestamp: Long? = null): List<T>

    fun <T> stream(key: String, type: KType): Flow<T>

    suspend fun <T> all(type: KType): List<T>

    suspend fun put(key: String, data: Any?, ttl: Long? = null, timestamp: Long? = null)

    suspend fun putAll(values: Map<String, Any>, ttl: Long? = null, timestamp: Long? = null)

    suspend fun remove(key: String)

    suspend fun removeAll(keys: Collection<String>)

    suspend fun removeAll()

    suspend fun removeAll(type: KType)

    suspend fun initialize(version: Int): Boolean
}
