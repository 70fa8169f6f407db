/*
 * Reads and writes StrangersOnlineUserIdSelector, whose only JSON field is a non-null type.
 * fromJson records in a bit mask whether type was seen. If it was, the public constructor is
 * called directly. If not, the Kotlin default-arguments constructor is found by reflection and
 * cached, and the mask tells it to use the parameter's declared default. toJson always writes the
 * type field.
 */
package com.obledex.app.core.session.api

import com.obledex.app.core.session.api.RemoteUserApi.OnlineUserIdSelectorType
import com.obledex.app.core.session.api.RemoteUserApi.StrangersOnlineUserIdSelector
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class RemoteUserApi_StrangersOnlineUserIdSelectorJsonAdapter(moshi: Moshi) : JsonAdapter<StrangersOnlineUserIdSelector>() {
      private val options: JsonReader.Options = JsonReader.Options.of("type")
      private val onlineUserIdSelectorTypeAdapter: JsonAdapter<OnlineUserIdSelectorType> =
          moshi.adapter(OnlineUserIdSelectorType::class.java, emptySet(), "type")

      /**
       * Holds the constructor after the first reflective lookup and is volatile so other threads
       * see it. Two threads racing on first use may each look it up, which only repeats the work.
       */
      @Volatile
      private var constructorRef: Constructor<StrangersOnlineUserIdSelector>? = null

      override fun toString(): String = buildString(65) {
          append("GeneratedJsonAdapter(").append("RemoteUserApi.StrangersOnlineUserIdSelector")
          append(')') 
      }

      override fun fromJson(reader: JsonReader): StrangersOnlineUserIdSelector {
          var type: OnlineUserIdSelectorType? = null
          // Every bit starts set, which means "use the default", and bit 0 stands for type.
          var mask0 = -1
          reader.beginObject()
          while (reader.hasNext()) {
              when (reader.selectName(this.options)) {
                  0 -> {
                      val typeNonNull: OnlineUserIdSelectorType? = this.onlineUserIdSelectorTypeAdapter.fromJson(reader)
                      // An explicit JSON null for type is rejected rather than treated as an
                      // absent key.
                      if (typeNonNull == null) {
                        throw Util.unexpectedNull("type", "type", reader)
                      } else {
                        type = typeNonNull
                      }
                      // Example: -1 (0xFFFFFFFF) and 0xFFFFFFFE gives 0xFFFFFFFE, the exact value
                      // checked after the loop.
                      mask0 = mask0 and 0xfffffffe.toInt()
                  }
                  -1 -> {
                      // Unknown name, skip it.
                      reader.skipName()
                      reader.skipValue()
                  }
              }
          }
          reader.endObject()
          // Bit 0 can only be cleared after type was read, so type!! cannot fail here.
          if (mask0 == 0xfffffffe.toInt()) {
              return StrangersOnlineUserIdSelector(
                  type = type!!,
              )
          }
          // Reached only when type was missing. In that case type is passed as null, mask0 is
          // still -1, and the trailing null fills the marker parameter.
          @Suppress("UNCHECKED_CAST")
          return (this.constructorRef ?: StrangersOnlineUserIdSelector::class.java.getDeclaredConstructor(OnlineUserIdSelectorType::class.java, Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructorRef = it }).newInstance(
              type,
              mask0,
              null,
          )
      }

      override fun toJson(writer: JsonWriter, `value_`: StrangersOnlineUserIdSelector?) {
          if (`value_` == null) {
              throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
          }
          writer.beginObject()
          writer.name("type")
          this.onlineUserIdSelectorTypeAdapter.toJson(writer, `value_`.type)
          writer.endObject()
      }
}
