/*
 * Reads and writes UserIdsOnlineUserIdSelector, which holds a selector type and a collection of
 * user id strings. fromJson reads both fields, rejects explicit nulls and uses bit 0 of mask0 to
 * record whether type appeared. If it did, the object is built directly. If not, a reflectively
 * found default-arguments constructor, cached in constructorRef, receives the mask so that type
 * takes its declared default. userIds has no default path and must always be present, and toJson
 * writes type and then userIds.
 */
package com.obledex.app.core.session.api

import com.obledex.app.core.session.api.RemoteUserApi.OnlineUserIdSelectorType
import com.obledex.app.core.session.api.RemoteUserApi.UserIdsOnlineUserIdSelector
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class RemoteUserApi_UserIdsOnlineUserIdSelectorJsonAdapter(moshi: Moshi) : JsonAdapter<UserIdsOnlineUserIdSelector>() {
      private val options: JsonReader.Options = JsonReader.Options.of("type", "userIds")
      private val onlineUserIdSelectorTypeAdapter: JsonAdapter<OnlineUserIdSelectorType> =
          moshi.adapter(OnlineUserIdSelectorType::class.java, emptySet(), "type")
      /**
       * Built from a parameterized Collection<String> type so that each element is read with the
       * String adapter.
       */
      private val collectionOfStringAdapter: JsonAdapter<Collection<String>> =
          moshi.adapter(Types.newParameterizedType(Collection::class.java, String::class.java), emptySet(), "userIds")

      @Volatile
      private var constructorRef: Constructor<UserIdsOnlineUserIdSelector>? = null

      override fun toString(): String = buildString(63) {
          append("GeneratedJsonAdapter(").append("RemoteUserApi.UserIdsOnlineUserIdSelector")
          append(')') 
      }

      override fun fromJson(reader: JsonReader): UserIdsOnlineUserIdSelector {
          var type: OnlineUserIdSelectorType? = null
          var userIds: Collection<String>? = null
          // Starts as all ones. Bit 0 stands for type, and clearing it signals that the value was
          // supplied.
          var mask0 = -1
          reader.beginObject()
          while (reader.hasNext()) {
              when (reader.selectName(this.options)) {
                  0 -> {
                      val typeNonNull: OnlineUserIdSelectorType? = this.onlineUserIdSelectorTypeAdapter.fromJson(reader)
                      if (typeNonNull == null) {
                        throw Util.unexpectedNull("type", "type", reader)
                      } else {
                        type = typeNonNull
                      }
                      // Example: 0xFFFFFFFF becomes 0xFFFFFFFE once type has been read.
                      mask0 = mask0 and 0xfffffffe.toInt()
                  }
                  1 -> {
                      // The result is stored before the null check, but the throw below stops a
                      // null from ever being used.
                      userIds = this.collectionOfStringAdapter.fromJson(reader)
                      // An empty array passes this check; only a JSON null fails.
                      if (userIds == null) {
                        throw Util.unexpectedNull("userIds", "userIds", reader)
                      }
                  }
                  -1 -> {
                      // Unknown name, skip it.
                      reader.skipName()
                      reader.skipValue()
                  }
              }
          }
          reader.endObject()
          // Bit 0 is cleared only after type was set, so type!! holds, but userIds is still
          // checked for absence.
          if (mask0 == 0xfffffffe.toInt()) {
              return UserIdsOnlineUserIdSelector(
                  type = type!!,
                  userIds = userIds ?: throw Util.missingProperty("userIds", "userIds", reader),
              )
          }
          // Runs only when type was absent. In that case type is null, mask0 is -1 and the final
          // null fills the marker slot, and the lookup is cached so later calls skip reflection.
          @Suppress("UNCHECKED_CAST")
          return (this.constructorRef ?: UserIdsOnlineUserIdSelector::class.java.getDeclaredConstructor(OnlineUserIdSelectorType::class.java,
              Collection::class.java, Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructorRef = it }).newInstance(
              type,
              userIds ?: throw Util.missingProperty("userIds", "userIds", reader),
              mask0,
              null,
          )
      }

      override fun toJson(writer: JsonWriter, `value_`: UserIdsOnlineUserIdSelector?) {
          if (`value_` == null) {
              throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
          }
          writer.beginObject()
          writer.name("type")
          this.onlineUserIdSelectorTypeAdapter.toJson(writer, `value_`.type)
          writer.name("userIds")
          // userIds is written as a JSON array, which is empty when the collection is empty.
          this.collectionOfStringAdapter.toJson(writer, `value_`.userIds)
          writer.endObject()
      }
}
