/*
 * Reads and writes User.Settings as a JSON object with the keys unlockedLanes,
 * welcomeOfferValidTillDate and offers, handing each value to its own Moshi adapter. Reading
 * records which keys appeared in a bit mask. When all three appeared, the plain constructor runs.
 * Otherwise the defaults constructor is found once by reflection, cached, and given the mask so
 * that missing properties take their declared defaults. Writing emits all three keys every time.
 */
package com.obledex.app.core.business.user

import com.obledex.app.core.business.user.User.Settings
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import org.threeten.bp.ZonedDateTime
import java.lang.reflect.Constructor

class User_SettingsJsonAdapter(moshi: Moshi) : JsonAdapter<User.Settings>() {
    /**
     * Each name's position is the index selectName returns in fromJson, so reordering would map
     * keys to the wrong fields.
     */
    private val options: JsonReader.Options = JsonReader.Options.of("unlockedLanes",
            "welcomeOfferValidTillDate", "offers")

    private val nullableSetOfUnlockedLaneAdapter: JsonAdapter<Set<UnlockedLane>?> =
            moshi.adapter(Types.newParameterizedType(Set::class.java, UnlockedLane::class.java),
            emptySet(), "unlockedLanes")

    private val nullableZonedDateTimeAdapter: JsonAdapter<ZonedDateTime?> =
            moshi.adapter(ZonedDateTime::class.java, emptySet(), "welcomeOfferValidTillDate")

    private val nullableUserOffersAdapter: JsonAdapter<UserOffers?> =
            moshi.adapter(UserOffers::class.java, emptySet(), "offers")

    /**
     * Caches the defaults constructor after the first reflective lookup; the volatile field makes
     * it visible across threads, and a race only repeats the lookup.
     */
    @Volatile
    private var constructorRef: Constructor<Settings>? = null

    override fun toString(): String = buildString(35) {
        append("GeneratedJsonAdapter(").append("User.Settings").append(')')
    }

    override fun fromJson(reader: JsonReader): Settings {
        var unlockedLanes: Set<UnlockedLane>? = null
        var welcomeOfferValidTillDate: ZonedDateTime? = null
        var offers: UserOffers? = null
        // All bits start set; reading unlockedLanes, welcomeOfferValidTillDate and offers clears
        // bits 0, 1 and 2 respectively.
        var mask0 = -1
        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
                    // Unknown name, skip it.
                    reader.skipName()
                    // The value is skipped as well, so the next hasNext call lands on the
                    // following key; a repeated known key just overwrites the earlier value.
                    reader.skipValue()
                }
                0 -> {
                    unlockedLanes = nullableSetOfUnlockedLaneAdapter.fromJson(reader)
                    mask0 = mask0 and (1.inv())
                }
                1 -> {
                    welcomeOfferValidTillDate = nullableZonedDateTimeAdapter.fromJson(reader)
                    mask0 = mask0 and (2.inv())
                }
                2 -> {
                    offers = nullableUserOffersAdapter.fromJson(reader)
                    mask0 = mask0 and (4.inv())
                }
            }
        }
        reader.endObject()
        // A mask of -8 means the three low bits are cleared, so every key was read; with only
        // unlockedLanes read the mask is -2 and the reflective path runs.
        if (mask0 == -8) {
            // All parameters with defaults are set, invoke the constructor directly
            return Settings(
                    unlockedLanes,
                    welcomeOfferValidTillDate,
                    offers)
        }
        // Reflectively invoke the synthetic defaults constructor
        val localConstructor: Constructor<Settings> = this.constructorRef ?:
            Settings::class.java.getDeclaredConstructor(
                Set::class.java,
                ZonedDateTime::class.java,
                UserOffers::class.java,
                Int::class.java,
                Util.DEFAULT_CONSTRUCTOR_MARKER
            ).also { this.constructorRef = it }
        // A bit still set in mask0 makes the synthetic constructor use that property's default;
        // the trailing null fills its marker parameter.
        return localConstructor.newInstance(
            unlockedLanes,
            welcomeOfferValidTillDate,
            offers,
            mask0,
            null
        )
    }

    override fun toJson(writer: JsonWriter, value_: Settings?) {
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }
        writer.beginObject()
        writer.name("unlockedLanes")
        nullableSetOfUnlockedLaneAdapter.toJson(writer, value_.unlockedLanes)
        writer.name("welcomeOfferValidTillDate")
        nullableZonedDateTimeAdapter.toJson(writer, value_.welcomeOfferValidTillDate)
        writer.name("offers")
        nullableUserOffersAdapter.toJson(writer, value_.offers)
        writer.endObject()
    }
}
