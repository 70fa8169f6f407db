/*
 * Factory and reified helpers for ObjectBoxDao. The factory resolves an instance through Koin,
 * passing name and maxSize as parameters. The helpers fill in typeOf<T>() and turn a Boolean flag
 * into a read timestamp.
 */
package com.obledex.app.core.datastore

import com.obledex.app.core.utils.EloClock
import kotlin.reflect.KType
import kotlin.reflect.typeOf
import org.koin.core.parameter.parametersOf
import org.koin.java.KoinJavaComponent
import kotlinx.coroutines.flow.Flow

fun ObjectBoxDao(name: String, maxSize: Int? = null): ObjectBoxDao =
    KoinJavaComponent.get(ObjectBoxDao::class.java, parameters = { parametersOf(name, maxSize) })

suspend inline fun <reified T> ObjectBoxDao.get(key: String, updateTimestamp: Boolean = false): T =
    get(key, typeOf<T>(), updateTimestamp)

suspend inline fun <reified T> ObjectBoxDao.get(key: String, timestamp: Long): T = get(key, typeOf<T>(), timestamp)

/**
 * If updateTimestamp is true, the current EloClock time is passed as the timestamp; if false, null
 * is passed.
 */
suspend fun <T> ObjectBoxDao.get(key: String, type: KType, updateTimestamp: Boolean = false): T =
    get(key, type, if (updateTimestamp) EloClock.currentTimeMillis() else null)

suspend inline fun <reified T> ObjectBoxDao.getAll(keys: Collection<String>, timestamp: Long? = null): List<T> =
    getAll(keys, typeOf<T>(), timestamp)

inline fun <reified T> ObjectBoxDao.stream(key: String): Flow<T> = stream(key, typeOf<T>())

suspend inline fun <reified T> ObjectBoxDao.removeAllOfType() = removeAll(typeOf<T>())

@OptIn(ExperimentalStdlibApi::class)
suspend inline fun <reified T> ObjectBoxDao.all(): List<T> = all(typeOf<T>())
