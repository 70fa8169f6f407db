/*
 * Deserializes an entity's JSON data through JsonUtils, with the target type taken from a reified
 * parameter or an explicit KType; the result may be null.
 */
package com.obledex.app.core.datastore

import com.obledex.app.core.json.JsonUtils
import kotlin.reflect.KType
import kotlin.reflect.typeOf

inline fun <reified T> DataEntity.toData(jsonUtils: JsonUtils): T? = jsonUtils.deserialize(data, typeOf<T>())

fun <T> DataEntity.toData(jsonUtils: JsonUtils, type: KType): T? = jsonUtils.deserialize(data, type)
