/*
 * Reads and writes UserUpdatedData, a wrapper around one required User whose JSON is handled by
 * the User adapter obtained from Moshi. fromJson fails on an explicit null and on a missing user
 * key, and otherwise builds the wrapper directly. toJson writes the user under the same name.
 */
package com.obledex.app.core.session.api

import com.obledex.app.core.business.user.User
import com.obledex.app.core.session.api.RemoteUserApi.UserUpdatedData
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util

class RemoteUserApi_UserUpdatedDataJsonAdapter(moshi: Moshi) : JsonAdapter<UserUpdatedData>() {
      private val options: JsonReader.Options = JsonReader.Options.of("user")
      /**
       * Every field of the nested object is read and written by whichever adapter Moshi supplies
       * for User.
       */
      private val userAdapter: JsonAdapter<User> = moshi.adapter(User::class.java, emptySet(), "user")

      override fun toString(): String = buildString(51) {
          append("GeneratedJsonAdapter(").append("RemoteUserApi.UserUpdatedData")
          append(')') 
      }

      override fun fromJson(reader: JsonReader): UserUpdatedData {
          var user: User? = null
          reader.beginObject()
          while (reader.hasNext()) {
              // If the user key is repeated, each occurrence overwrites the last, so only the
              // final value is kept.
              when (reader.selectName(this.options)) {
                  0 -> {
                      val userNonNull: User? = this.userAdapter.fromJson(reader)
                      if (userNonNull == null) {
                        throw Util.unexpectedNull("user", "user", reader)
                      } else {
                        user = userNonNull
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
          // The elvis throw also smart-casts user to non-null for the constructor call below.
          // Unlike the adapters with a mask, there is no default path here, so a missing user
          // always fails.
          user ?: throw Util.missingProperty("user", "user", reader)
          return UserUpdatedData(
              user=user,
          )
      }

      override fun toJson(writer: JsonWriter, `value_`: UserUpdatedData?) {
          if (`value_` == null) {
              throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
          }
          writer.beginObject()
          writer.name("user")
          this.userAdapter.toJson(writer, `value_`.user)
          writer.endObject()
      }
}
