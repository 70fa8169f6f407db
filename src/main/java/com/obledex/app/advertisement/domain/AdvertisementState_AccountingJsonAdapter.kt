/*
 * Converts AdvertisementState.Accounting to and from a JSON object with ten named fields, using
 * Moshi. fromJson accepts keys in any order, records in a bitmask which ones were present, and
 * builds the object either through the plain constructor or, when some keys were absent, through
 * the Kotlin defaults constructor found by reflection and cached. toJson writes all ten keys in a
 * fixed order. The per-type adapters are looked up once from the Moshi instance at construction
 * and reused on every call.
 */
package com.obledex.app.advertisement.domain

import com.obledex.app.advertisement.domain.AdvertisementState.Accounting
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor

public class AdvertisementState_AccountingJsonAdapter(
    moshi: Moshi,
) : JsonAdapter<Accounting>() {
  /**
   * The position of each name here is what selectName returns, so this order must match the when
   * branches in fromJson; any other key yields -1.
   */
  private val options: JsonReader.Options = JsonReader.Options.of("units", "totalUnits",
      "intervalBetweenAds", "dayUnits", "adsPerDay", "currentDay", "accountings", "trigger",
      "totalAdsWatched", "adDurationFactor")

  /**
   * Reused for units, totalUnits, intervalBetweenAds and dayUnits, in both directions.
   */
  private val longAdapter: JsonAdapter<Long> = moshi.adapter<Long>(Long::class.java, emptySet(),
      "units")

  private val intAdapter: JsonAdapter<Int> = moshi.adapter<Int>(Int::class.java, emptySet(),
      "adsPerDay")

  /**
   * Boxed Long type, so currentDay can be read and written as JSON null.
   */
  private val nullableLongAdapter: JsonAdapter<Long?> = moshi.adapter<Long?>(Long::class.javaObjectType, emptySet(),
      "currentDay")

  /**
   * String keys; each value goes through the GameAccounting adapter.
   */
  private val mapOfStringGameAccountingAdapter: JsonAdapter<Map<String, GameAccounting>> =
      moshi.adapter<Map<String, GameAccounting>>(Types.newParameterizedType(MutableMap::class.java,
      String::class.java, GameAccounting::class.java), emptySet(), "accountings")

  private val booleanAdapter: JsonAdapter<Boolean> = moshi.adapter<Boolean>(Boolean::class.java,
      emptySet(), "trigger")

  private val floatAdapter: JsonAdapter<Float> = moshi.adapter<Float>(Float::class.java,
      emptySet(), "adDurationFactor")

  /**
   * Cached defaults constructor; Volatile makes one thread's lookup visible to others, though
   * concurrent first calls may each do the reflective lookup.
   */
  @Volatile
  private var constructorRef: Constructor<Accounting>? = null

  public override fun fromJson(reader: JsonReader): Accounting {
    // All bits start set; each field read clears its own bit (bit 0 for units up to bit 9 for
    // adDurationFactor), so a bit still set afterwards means that key was absent.
    var _mask0 = -1
    reader.beginObject()
    var units: Long = 0L
    var totalUnits: Long = 0L
    var intervalBetweenAds: Long = 0L
    var dayUnits: Long = 0L
    var adsPerDay: Int = 0
    var currentDay: Long? = null
    var accountings: Map<String, GameAccounting>? = null
    var trigger: Boolean = false
    var totalAdsWatched: Int = 0
    var adDurationFactor: Float = 0f
    while (reader.hasNext()) {
      when (reader.selectName(options)) {
        0 -> {
          // An explicit JSON null for a non-nullable field throws instead of falling back to a
          // default.
          units = longAdapter.fromJson(reader) ?: throw Util.unexpectedNull("units", "units", reader)
          _mask0 = _mask0 and 0xfffffffe.toInt()
        }
        1 -> {
          totalUnits = longAdapter.fromJson(reader) ?: throw Util.unexpectedNull("totalUnits",
              "totalUnits", reader)
          _mask0 = _mask0 and 0xfffffffd.toInt()
        }
        2 -> {
          intervalBetweenAds = longAdapter.fromJson(reader) ?: throw Util.unexpectedNull("intervalBetweenAds", "intervalBetweenAds", reader)
          _mask0 = _mask0 and 0xfffffffb.toInt()
        }
        3 -> {
          dayUnits = longAdapter.fromJson(reader) ?: throw Util.unexpectedNull("dayUnits",
              "dayUnits", reader)
          _mask0 = _mask0 and 0xfffffff7.toInt()
        }
        4 -> {
          adsPerDay = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("adsPerDay",
              "adsPerDay", reader)
          _mask0 = _mask0 and 0xffffffef.toInt()
        }
        5 -> {
          // Unlike the other fields, an explicit null is accepted and still clears the bit, so
          // currentDay stays null instead of taking a default.
          currentDay = nullableLongAdapter.fromJson(reader)
          _mask0 = _mask0 and 0xffffffdf.toInt()
        }
        6 -> {
          accountings = mapOfStringGameAccountingAdapter.fromJson(reader) ?:
              throw Util.unexpectedNull("accountings", "accountings", reader)
          _mask0 = _mask0 and 0xffffffbf.toInt()
        }
        7 -> {
          trigger = booleanAdapter.fromJson(reader) ?: throw Util.unexpectedNull("trigger",
              "trigger", reader)
          _mask0 = _mask0 and 0xffffff7f.toInt()
        }
        8 -> {
          totalAdsWatched = intAdapter.fromJson(reader) ?: throw Util.unexpectedNull("totalAdsWatched", "totalAdsWatched", reader)
          _mask0 = _mask0 and 0xfffffeff.toInt()
        }
        9 -> {
          adDurationFactor = floatAdapter.fromJson(reader) ?: throw Util.unexpectedNull("adDurationFactor", "adDurationFactor", reader)
          _mask0 = _mask0 and 0xfffffdff.toInt()
        }
        -1 -> {
          // Unknown name, skip it.
          reader.skipName()
          reader.skipValue()
        }
      }
    }
    reader.endObject()
    // Example: all ten keys present clears bits 0 to 9, leaving -1 with its low ten bits zero,
    // which is 0xfffffc00. If trigger was missing, bit 7 stays set and the reflective path runs.
    // On this path accountings is non-null, since bit 6 is cleared only after a non-null read.
    if (_mask0 == 0xfffffc00.toInt()) {
      // All parameters with defaults are set, invoke the constructor directly
      return Accounting(
        units = units,
        totalUnits = totalUnits,
        intervalBetweenAds = intervalBetweenAds,
        dayUnits = dayUnits,
        adsPerDay = adsPerDay,
        currentDay = currentDay,
        accountings = accountings!!,
        trigger = trigger,
        totalAdsWatched = totalAdsWatched,
        adDurationFactor = adDurationFactor
      )
    } else {
      // Reflectively invoke the synthetic defaults constructor (which includes a DefaultConstructorMarker)
      @Suppress("UNCHECKED_CAST")
      val localConstructor: Constructor<Accounting> = this.constructorRef ?:
          Accounting::class.java.getDeclaredConstructor(Long::class.java, Long::class.java,
          Long::class.java, Long::class.java, Int::class.java, Long::class.javaObjectType,
          Map::class.java, Boolean::class.java, Int::class.java, Float::class.java, Int::class.java,
          Util.DEFAULT_CONSTRUCTOR_MARKER).also { this.constructorRef = it }
      // The mask tells the synthetic constructor which arguments to replace with the class's
      // declared defaults; accountings may be null here when its key was absent, and the trailing
      // null fills the marker parameter.
      return localConstructor.newInstance(
          units,
          totalUnits,
          intervalBetweenAds,
          dayUnits,
          adsPerDay,
          currentDay,
          accountings,
          trigger,
          totalAdsWatched,
          adDurationFactor,
          _mask0,
          null
      )
    }
  }

  /**
   * Writes every field, a null currentDay included, in the same order as the options list; default
   * values are not omitted.
   */
  public override fun toJson(writer: JsonWriter, value_: Accounting?): Unit {
    if (value_ == null) {
      throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
    }
    writer.beginObject()
    writer.name("units")
    longAdapter.toJson(writer, value_.units)
    writer.name("totalUnits")
    longAdapter.toJson(writer, value_.totalUnits)
    writer.name("intervalBetweenAds")
    longAdapter.toJson(writer, value_.intervalBetweenAds)
    writer.name("dayUnits")
    longAdapter.toJson(writer, value_.dayUnits)
    writer.name("adsPerDay")
    intAdapter.toJson(writer, value_.adsPerDay)
    writer.name("currentDay")
    nullableLongAdapter.toJson(writer, value_.currentDay)
    writer.name("accountings")
    mapOfStringGameAccountingAdapter.toJson(writer, value_.accountings)
    writer.name("trigger")
    booleanAdapter.toJson(writer, value_.trigger)
    writer.name("totalAdsWatched")
    intAdapter.toJson(writer, value_.totalAdsWatched)
    writer.name("adDurationFactor")
    floatAdapter.toJson(writer, value_.adDurationFactor)
    writer.endObject()
  }

  /**
   * 51 is only the builder's initial capacity.
   */
  public override fun toString(): String = buildString(51) {
      append("GeneratedJsonAdapter(").append("AdvertisementState.Accounting").append(')') }
}
