/*
 * Reads and writes SuspendUserData, which has required userId and reason strings and an optional
 * description. fromJson collects the three values, rejects explicit nulls for the required ones
 * and records in mask0 whether description appeared. When it appeared, the constructor is called
 * directly. Otherwise a cached reflective default-arguments constructor is used so that
 * description's declared default applies. A missing userId or reason fails on either path, and
 * toJson writes all three names in a fixed order.
 */
package com.obledex.app.core.session.api

import com.obledex.app.core.session.api.RemoteUserApi.SuspendUserData
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

class RemoteUserApi_SuspendUserDataJsonAdapter(moshi: Moshi) : JsonAdapter<SuspendUserData>() {
      private val options: JsonReader.Options = JsonReader.Options.of("userId", "reason", "description")
      /**
       * This non-null adapter is shared by userId and reason, and the nullable adapter below
       * serves only description.
       */
      private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java, emptySet(), "userId")
      private val nullableStringAdapter: JsonAdapter<String?> =
          moshi.adapter(String::class.java, emptySet(), "description")

      @Volatile
      private var constructorRef: Constructor<SuspendUserData>? = null

      override fun toString(): String = buildString(51) {
          append("GeneratedJsonAdapter(").append("RemoteUserApi.SuspendUserData")
          append(')') 
      }

      override fun fromJson(reader: JsonReader): SuspendUserData {
          var userId: String? = null
          var reason: String? = null
          var description: String? = null
          // Bit 2 matches description, the third constructor parameter. userId and reason have no
          // bits because they are always supplied.
          var mask0 = -1
          reader.beginObject()
          while (reader.hasNext()) {
              when (reader.selectName(this.options)) {
                  0 -> {
                      val userIdNonNull: String? = this.stringAdapter.fromJson(reader)
                      if (userIdNonNull == null) {
                        throw Util.unexpectedNull("userId", "userId", reader)
                      } else {
                        userId = userIdNonNull
                      }
                  }
                  1 -> {
                      val reasonNonNull: String? = this.stringAdapter.fromJson(reader)
                      if (reasonNonNull == null) {
                        throw Util.unexpectedNull("reason", "reason", reader)
                      } else {
                        reason = reasonNonNull
                      }
                  }
                  2 -> {
                      // An explicit null still clears bit 2, so null is passed to the constructor
                      // instead of the default.
                      description = this.nullableStringAdapter.fromJson(reader)
                      // $mask is inverted; this inverted bit is being unset here
                      mask0 = mask0 and 0xfffffffb.toInt()
                  }
                  -1 -> {
                      // Unknown name, skip it.
                      reader.skipName()
                      reader.skipValue()
                  }
              }
          }
          reader.endObject()
          // If the description key was missing, mask0 stays -1 and the reflective branch below
          // runs instead.
          if (mask0 == 0xfffffffb.toInt()) {
              return SuspendUserData(
                  userId = userId ?: throw Util.missingProperty("userId", "userId", reader),
                  reason = reason ?: throw Util.missingProperty("reason", "reason", reader),
                  description = description,
              )
          }
          // The parameter types must match the default-arguments constructor: three Strings, then
          // the Int mask, then the marker, which is passed as null. The missing-property checks
          // run before newInstance, so input lacking userId or reason never reaches the
          // constructor.
          @Suppress("UNCHECKED_CAST")
          return (this.constructorRef ?: SuspendUserData::class.java.getDeclaredConstructor(String::class.java,
              String::class.java, String::class.java, Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructorRef = it }).newInstance(
              userId ?: throw Util.missingProperty("userId", "userId", reader),
              reason ?: throw Util.missingProperty("reason", "reason", reader),
              description,
              mask0,
              null,
          )
      }

      override fun toJson(writer: JsonWriter, `value_`: SuspendUserData?) {
          if (`value_` == null) {
              throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
          }
          writer.beginObject()
          writer.name("userId")
          this.stringAdapter.toJson(writer, `value_`.userId)
          writer.name("reason")
          this.stringAdapter.toJson(writer, `value_`.reason)
          // Whether a null description is written as null or dropped depends on the writer's
          // serializeNulls setting.
          writer.name("description")
          this.nullableStringAdapter.toJson(writer, `value_`.description)
          writer.endObject()
      }
}
