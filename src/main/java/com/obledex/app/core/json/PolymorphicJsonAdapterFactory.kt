package com.obledex.app.core.json

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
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
        private var serializeLabel = true

        fun withSubtype(subtype: Class<out T>, label: String): Builder<T> = apply {
            factory = factory.withSubtype(subtype, label)
        }

        /** A label that no subtype has is read as [subtype]. */
        fun defaultSubtype(subtype: Class<out T>): Builder<T> = apply {
            defaultSubtype = subtype
        }

        /** With false, a value is written as its subtype alone, without the label; reading still needs it. */
        fun serializeLabel(serializeLabel: Boolean): Builder<T> = apply {
            this.serializeLabel = serializeLabel
        }

        fun build(): JsonAdapter.Factory {
            val factory = factory
            val subtype = defaultSubtype
            if (subtype == null && serializeLabel) return factory
            return JsonAdapter.Factory { type, annotations, moshi ->
                if (annotations.isNotEmpty() || Types.getRawType(type) != baseType) {
                    null
                } else {
                    @Suppress("UNCHECKED_CAST")
                    val adapter = (subtype?.let { factory.withFallbackJsonAdapter(moshi.adapter(it) as JsonAdapter<Any>) } ?: factory)
                        .create(type, annotations, moshi) as JsonAdapter<Any?>
                    if (serializeLabel) adapter else object : JsonAdapter<Any?>() {
                        override fun fromJson(reader: JsonReader): Any? = adapter.fromJson(reader)
                        override fun toJson(writer: JsonWriter, value: Any?) {
                            if (value == null) writer.nullValue() else moshi.adapter<Any>(value.javaClass).toJson(writer, value)
                        }
                    }
                }
            }
        }
    }
}
