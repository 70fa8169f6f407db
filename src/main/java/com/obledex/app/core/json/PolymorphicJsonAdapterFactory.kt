package com.obledex.app.core.json

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.Types

/**
 * Builds moshi-adapters' PolymorphicJsonAdapterFactory: the JSON field named labelKey holds the
 * label of the subtype to read or write.
 */
object PolymorphicJsonAdapterFactory {

    fun <T> newBuilder(baseType: Class<T>, labelKey: String): Builder<T> = Builder(baseType, labelKey)

    class Builder<T>(private val baseType: Class<T>, labelKey: String) {
        private var factory = com.squareup.moshi.adapters.PolymorphicJsonAdapterFactory.of(baseType, labelKey)
        private var defaultSubtype: Class<out T>? = null

        fun withSubtype(subtype: Class<out T>, label: String): Builder<T> = apply {
            factory = factory.withSubtype(subtype, label)
        }

        /** A label that no subtype has is read as [subtype]. */
        fun defaultSubtype(subtype: Class<out T>): Builder<T> = apply {
            defaultSubtype = subtype
        }

        fun build(): JsonAdapter.Factory {
            val factory = factory
            val subtype = defaultSubtype ?: return factory
            return JsonAdapter.Factory { type, annotations, moshi ->
                if (annotations.isNotEmpty() || Types.getRawType(type) != baseType) {
                    null
                } else {
                    @Suppress("UNCHECKED_CAST")
                    factory.withFallbackJsonAdapter(moshi.adapter(subtype) as JsonAdapter<Any>).create(type, annotations, moshi)
                }
            }
        }
    }
}
