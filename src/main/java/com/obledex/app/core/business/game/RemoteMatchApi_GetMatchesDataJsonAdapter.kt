/*
 * Converts RemoteMatchApi.GetMatchesData to and from a JSON object whose single key, "selectors",
 * holds a collection of arbitrary values. fromJson reads keys through the options table and passes
 * the value to the collection adapter. It records in mask0 whether the key appeared, and that mask
 * picks between the plain constructor and a reflective default-arguments constructor cached in
 * constructorRef. toJson writes the same single key back.
 */
package com.obledex.app.core.business.game

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

public class RemoteMatchApi_GetMatchesDataJsonAdapter(
  moshi: Moshi,
) : JsonAdapter<RemoteMatchApi.GetMatchesData>() {
  private val options: JsonReader.Options = JsonReader.Options.of("selectors")

  private val nullableCollectionOfAnyAdapter: JsonAdapter<Collection<Any>?> =
      moshi.adapter<Collection<Any>?>(Types.newParameterizedType(Collection::class.java,
      Any::class.java), emptySet(), "selectors")

  /**
   * The constructor is found by reflection on first use and then reused; if two threads race, both
   * may look it up, and either result is kept.
   */
  @Volatile
  private var constructorRef: Constructor<RemoteMatchApi.GetMatchesData>? = null

  override fun toString(): String =
      buildString(51) {
          append("GeneratedJsonAdapter(").append("RemoteMatchApi.GetMatchesData").append(')') 
        }

  override fun fromJson(reader: JsonReader): RemoteMatchApi.GetMatchesData {
    reader.beginObject()
    var selectors: Collection<Any>? = null
    // Every bit starts set; clearing bit 0 marks selectors as present, even when its JSON value is
    // null.
    var mask0 = -1
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
        0 -> {
          selectors = nullableCollectionOfAnyAdapter.fromJson(reader)
          mask0 = mask0 and 0xfffffffe.toInt()
        }
      }
    }
    reader.endObject()
    // Example: once "selectors" is read, mask0 is 0xfffffffe and the value, null included, goes
    // straight in. If the key was absent, mask0 stays -1 and the mask-taking constructor applies
    // the declared default for selectors.
    return if (mask0 == 0xfffffffe.toInt()) {
      RemoteMatchApi.GetMatchesData(
      selectors = selectors
      )
    } else {
      @Suppress("UNCHECKED_CAST")
      val localConstructor = this.constructorRef ?:
          RemoteMatchApi.GetMatchesData::class.java.getDeclaredConstructor(Collection::class.java,
              Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER)
              .also { this.constructorRef = it }
      localConstructor.newInstance(
          selectors,
          mask0,
          /* DefaultConstructorMarker */ null)
    }
  }

  override fun toJson(writer: JsonWriter, value_: RemoteMatchApi.GetMatchesData?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("selectors")
    nullableCollectionOfAnyAdapter.toJson(writer, value_.selectors)
    writer.endObject()
  }
}
