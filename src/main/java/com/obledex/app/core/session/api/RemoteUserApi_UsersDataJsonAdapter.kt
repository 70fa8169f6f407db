/*
 * Converts RemoteUserApi.UsersData to and from a JSON object whose only recognized key is "users",
 * which holds a list of User. Reading walks the object's names, keeps the list in a local variable
 * and builds the value only after the object closes. Writing emits just that one key. Both
 * directions hand the list to a single adapter, which is taken from the supplied Moshi once, at
 * construction.
 */
package com.obledex.app.core.session.api

import com.obledex.app.core.business.user.User
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util

public class RemoteUserApi_UsersDataJsonAdapter(
  moshi: Moshi,
) : JsonAdapter<RemoteUserApi.UsersData>() {
  private val options: JsonReader.Options = JsonReader.Options.of("users")

  private val listOfUserAdapter: JsonAdapter<List<User>> =
      moshi.adapter(Types.newParameterizedType(List::class.java, User::class.java), emptySet(),
      "users")

  public override fun toString(): String = buildString(45) {
      append("GeneratedJsonAdapter(").append("RemoteUserApi.UsersData").append(')')
    }

  public override fun fromJson(reader: JsonReader): RemoteUserApi.UsersData {
    var users: List<User>? = null
    reader.beginObject()
    while (reader.hasNext()) {
      // selectName returns the key's index in options, which is 0 for "users", or -1 for any other
      // name; both the name and the value of an unknown key are skipped, so extra keys do not fail
      // the read.
      when (reader.selectName(options)) {
        0 -> {
          // .users is not null.
          users = listOfUserAdapter.fromJson(reader) ?: throw Util.unexpectedNull("users", "users",
              reader)
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    return RemoteUserApi.UsersData(
      users = users ?: throw Util.missingProperty("users", "users", reader)
    )
  }

  public override fun toJson(writer: JsonWriter, value_: RemoteUserApi.UsersData?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("users")
    listOfUserAdapter.toJson(writer, value_.users)
    writer.endObject()
  }
}
