/*
 * Turns a record's data string back into an object through JsonUtils, taking the target type from
 * either a reified parameter or a KType supplied at runtime.
 */
@file:JvmName("DataEntityKt")

package com.obledex.app.persistence.datastore

import com.obledex.app.core.json.JsonUtils
import kotlin.reflect.KType
import kotlin.reflect.typeOf

inline fun <reified T> DataEntity.toData(
    jsonUtils: JsonUtils
): T = jsonUtils.deserialize<T>(data, typeOf<T>())

fun <T> DataEntity.toData(
    jsonUtils: JsonUtils,
    type: KType
): T = jsonUtils.deserialize<T>(data, type)
