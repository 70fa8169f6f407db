/*
 * Reified shortcuts for DataDao reads. Each passes typeOf<T>(), so callers give the result type
 * only as a type argument.
 */
package com.obledex.app.core.datastore

import kotlin.reflect.typeOf

suspend inline fun <reified T> DataDao.get(namespace: String, id: String): T = get(namespace, id, typeOf<T>())

suspend inline fun <reified T> DataDao.list(namespace: String, ids: Collection<String>): List<T> = list(namespace, ids, typeOf<T>())

suspend inline fun <reified T> DataDao.all(namespace: String): List<T> = all(namespace, typeOf<T>())
