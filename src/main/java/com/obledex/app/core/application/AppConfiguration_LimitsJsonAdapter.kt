/*
 * Reads and writes AppConfiguration.Limits, six nullable integer limits, as a JSON object. Only
 * publishedGroups and openGroups are tracked in the mask, and the other four simply stay null when
 * absent. If both tracked keys appear, fromJson uses the plain constructor. Otherwise the cached
 * defaults constructor fills in whichever of the two is absent. toJson writes all six keys, null
 * values included.
 */
package com.obledex.app.core.application

import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

public class AppConfiguration_LimitsJsonAdapter(
  moshi: Moshi
) : JsonAdapter<AppConfiguration.Limits>() {
  private val options: JsonReader.Options = JsonReader.Options.of("groupPrivate", "groupFriend",
      "groupBlacklist", "matches", "publishedGroups", "openGroups")

  /**
   * One nullable adapter serves all six keys, so a JSON null is accepted and stored as null
   * instead of throwing.
   */
  private val nullableIntAdapter: JsonAdapter<Int?> = moshi.adapter(Int::class.javaObjectType,
      emptySet(), "groupPrivate")

  @Volatile
  private var constructorRef: Constructor<AppConfiguration.Limits>? = null

  public override fun toString(): String = buildString(45) {
      append("GeneratedJsonAdapter(").append("AppConfiguration.Limits").append(')') }

  public override fun fromJson(reader: JsonReader): AppConfiguration.Limits {
    var groupPrivate: Int? = null
    var groupFriend: Int? = null
    var groupBlacklist: Int? = null
    var matches: Int? = null
    var publishedGroups: Int? = null
    var openGroups: Int? = null
    var mask0 = -1
    reader.beginObject()
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          // groupPrivate through matches leave the mask alone, so an absent key and an explicit
          // null both end as null.
          groupPrivate = nullableIntAdapter.fromJson(reader)
        }
        1 -> {
          groupFriend = nullableIntAdapter.fromJson(reader)
        }
        2 -> {
          groupBlacklist = nullableIntAdapter.fromJson(reader)
        }
        3 -> {
          matches = nullableIntAdapter.fromJson(reader)
        }
        4 -> {
          publishedGroups = nullableIntAdapter.fromJson(reader)
          // Bit 4 matches parameter index 4. An explicit null still clears it, so publishedGroups
          // becomes null rather than its default.
          mask0 = mask0 and 0xffffffef.toInt()
        }
        5 -> {
          openGroups = nullableIntAdapter.fromJson(reader)
          mask0 = mask0 and 0xffffffdf.toInt()
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // 0xffffffcf is all ones with only bits 4 and 5 cleared, meaning both publishedGroups and
    // openGroups were present. For example, a body holding only matches keeps the mask at -1 and
    // takes the reflective path.
    if (mask0 == 0xffffffcf.toInt()) {
      return AppConfiguration.Limits(
        groupPrivate = groupPrivate,
        groupFriend = groupFriend,
        groupBlacklist = groupBlacklist,
        matches = matches,
        publishedGroups = publishedGroups,
        openGroups = openGroups
      )
    }
    // The parameter list is six boxed Integers, the int mask and the marker; it must match the
    // defaults constructor exactly, or getDeclaredConstructor throws NoSuchMethodException.
    val localConstructor: Constructor<AppConfiguration.Limits> = this.constructorRef ?:
        AppConfiguration.Limits::class.java.getDeclaredConstructor(Int::class.javaObjectType,
        Int::class.javaObjectType, Int::class.javaObjectType, Int::class.javaObjectType,
        Int::class.javaObjectType, Int::class.javaObjectType, Int::class.javaPrimitiveType,
        Util.DEFAULT_CONSTRUCTOR_MARKER)
        .also { this.constructorRef = it }
    return localConstructor.newInstance(
      groupPrivate,
      groupFriend,
      groupBlacklist,
      matches,
      publishedGroups,
      openGroups,
      mask0,
      null
    )
  }

  public override fun toJson(writer: JsonWriter, value_: AppConfiguration.Limits?) {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    // Each value goes through the nullable adapter; on a writer that does not serialize nulls, the
    // name and value of a null field are left out.
    writer.name("groupPrivate")
    nullableIntAdapter.toJson(writer, value_.groupPrivate)
    writer.name("groupFriend")
    nullableIntAdapter.toJson(writer, value_.groupFriend)
    writer.name("groupBlacklist")
    nullableIntAdapter.toJson(writer, value_.groupBlacklist)
    writer.name("matches")
    nullableIntAdapter.toJson(writer, value_.matches)
    writer.name("publishedGroups")
    nullableIntAdapter.toJson(writer, value_.publishedGroups)
    writer.name("openGroups")
    nullableIntAdapter.toJson(writer, value_.openGroups)
    writer.endObject()
  }
}
