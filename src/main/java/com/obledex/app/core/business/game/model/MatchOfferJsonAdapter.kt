/*
 * Converts MatchOffer to and from JSON with Moshi, passing each property to a per-type adapter
 * fetched once from the Moshi instance. Reading collects the sixteen named properties into locals
 * and rejects JSON null for non-null ones. It also records in a bit mask which properties that
 * have defaults were seen. When all of those were present the primary constructor is called;
 * otherwise a reflective constructor that takes the mask fills the rest with their Kotlin
 * defaults, and that constructor is cached across calls. Writing emits every property name in one
 * fixed order.
 */
package com.obledex.app.core.business.game.model

import com.obledex.app.core.business.group.GroupType
import com.obledex.app.core.business.user.Region
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonReader
import com.squareup.moshi.JsonWriter
import com.squareup.moshi.Moshi
import com.squareup.moshi.Types
import com.squareup.moshi.internal.Util
import java.lang.reflect.Constructor
import java.util.Date

class MatchOfferJsonAdapter(
    moshi: Moshi,
) : JsonAdapter<MatchOffer>() {
    /**
     * Looked up on the first read that needs defaults; volatile so other threads see the cached
     * constructor, and concurrent first reads at worst look it up more than once.
     */
    @Volatile
    private var constructorRef: Constructor<MatchOffer>? = null
    /**
     * selectName returns a name's position in this list, and the numbered branches in fromJson
     * rely on it, so reordering names means renumbering those branches.
     */
    private val options: JsonReader.Options =
        JsonReader.Options.of("matchOfferId", "gameId", "groupId", "groupType", "maxRounds",
            "minPlayerCount", "maxPlayerCount", "creatorId", "creationDate", "updateDate",
            "settings", "players", "started", "finished", "language", "region")

    /**
     * Shared by matchOfferId, gameId and creatorId; fromJson turns a JSON null from it into an
     * error.
     */
    private val stringAdapter: JsonAdapter<String> = moshi.adapter(String::class.java,
        emptySet(), "matchOfferId")

    /**
     * Used for groupId and language, both of which accept JSON null.
     */
    private val nullableStringAdapter: JsonAdapter<String?> = moshi.adapter(String::class.java,
        emptySet(), "groupId")

    private val nullableGroupTypeAdapter: JsonAdapter<GroupType?> =
        moshi.adapter(GroupType::class.java, emptySet(), "groupType")

    /**
     * javaObjectType asks for the boxed Integer so that maxRounds can hold null.
     */
    private val nullableIntAdapter: JsonAdapter<Int?> = moshi.adapter(Int::class.javaObjectType,
        emptySet(), "maxRounds")

    /**
     * Shared by minPlayerCount and maxPlayerCount.
     */
    private val intAdapter: JsonAdapter<Int> = moshi.adapter(Int::class.java, emptySet(),
        "minPlayerCount")

    private val dateAdapter: JsonAdapter<Date> = moshi.adapter(Date::class.java, emptySet(),
        "creationDate")

    private val nullableMapOfStringAnyAdapter: JsonAdapter<Map<String, Any?>?> =
        moshi.adapter(Types.newParameterizedType(Map::class.java, String::class.java,
            Any::class.java), emptySet(), "settings")

    private val listOfMatchOfferPlayerAdapter: JsonAdapter<List<MatchOfferPlayer>> =
        moshi.adapter(Types.newParameterizedType(List::class.java, MatchOfferPlayer::class.java),
            emptySet(), "players")

    /**
     * Shared by started and finished.
     */
    private val booleanAdapter: JsonAdapter<Boolean> = moshi.adapter(Boolean::class.java,
        emptySet(), "started")

    private val nullableRegionAdapter: JsonAdapter<Region?> = moshi.adapter(Region::class.java,
        emptySet(), "region")

    override fun toString(): String = StringBuilder(32).append("GeneratedJsonAdapter(MatchOffer)")
        .toString()

    /**
     * Reads one JSON object, ignoring unknown names; a name that appears twice keeps the later
     * value.
     */
    override fun fromJson(reader: JsonReader): MatchOffer {
        var matchOfferId: String? = null
        var gameId: String? = null
        var groupId: String? = null
        var groupType: GroupType? = null
        var maxRounds: Int? = null
        var minPlayerCount: Int? = null
        var maxPlayerCount: Int? = null
        var creatorId: String? = null
        var creationDate: Date? = null
        var updateDate: Date? = null
        var settings: Map<String, Any?>? = null
        var players: List<MatchOfferPlayer>? = null
        // false is only a placeholder: if started or finished is absent, its mask bit stays set
        // and the defaults constructor uses the declared default instead of this value.
        var started: Boolean? = false
        var finished: Boolean? = false
        var language: String? = null
        var region: Region? = null
        // Starts with every bit set; reading a property that has a default clears the bit at its
        // constructor position: groupType 3, maxRounds 4, started 12, finished 13, language 14,
        // region 15. Properties without a bit are either required or passed as null when absent.
        var mask94 = -1

        reader.beginObject()
        while (reader.hasNext()) {
            when (reader.selectName(options)) {
                -1 -> {
                    // For an unknown name, both the name and its whole value, however deeply
                    // nested, are consumed so the next selectName starts at the following name.
                    reader.skipName()
                    reader.skipValue()
                }
                // A JSON null for a non-null property throws here at once, before the
                // missing-property checks after the loop.
                0 -> matchOfferId = stringAdapter.fromJson(reader)
                ?: {
                        throw Util.unexpectedNull("matchOfferId", "matchOfferId", reader)
                    }()
                1 -> gameId = stringAdapter.fromJson(reader) ?: throw
                        Util.unexpectedNull("gameId", "gameId", reader)
                // groupId has no mask bit, so when absent it stays null and null is passed to the
                // constructor.
                2 -> groupId = nullableStringAdapter.fromJson(reader)
                3 -> {
                    groupType = nullableGroupTypeAdapter.fromJson(reader)
                    // Clears bit 3 even when the value read was null, because an explicit null
                    // replaces the default.
                    mask94 = mask94 and 0xfffffff7.toInt()
                }
                4 -> {
                    maxRounds = nullableIntAdapter.fromJson(reader)
                    mask94 = mask94 and 0xffffffef.toInt()
                }
                5 -> minPlayerCount = intAdapter.fromJson(reader) ?: {
                        throw Util.unexpectedNull("minPlayerCount", "minPlayerCount", reader)
                    }()
                6 -> maxPlayerCount = intAdapter.fromJson(reader) ?: {
                        throw Util.unexpectedNull("maxPlayerCount", "maxPlayerCount", reader)
                    }()
                7 -> creatorId = stringAdapter.fromJson(reader) ?: {
                        throw Util.unexpectedNull("creatorId", "creatorId", reader)
                    }()
                8 -> creationDate = dateAdapter.fromJson(reader) ?: {
                        throw Util.unexpectedNull("creationDate", "creationDate", reader)
                    }()
                9 -> updateDate = dateAdapter.fromJson(reader) ?: {
                        throw Util.unexpectedNull("updateDate", "updateDate", reader)
                    }()
                // Like groupId, settings has no mask bit and is passed as null when absent.
                10 -> settings = nullableMapOfStringAnyAdapter.fromJson(reader)
                11 -> players = listOfMatchOfferPlayerAdapter.fromJson(reader) ?: {
                        throw Util.unexpectedNull("players", "players", reader)
                    }()
                12 -> {
                    started = booleanAdapter.fromJson(reader) ?: {
                        throw Util.unexpectedNull("started", "started", reader)
                    }()
                    // Clears bit 12; finished, language and region follow the same pattern with
                    // bits 13, 14 and 15.
                    mask94 = mask94 and 0xffffefff.toInt()
                }
                13 -> {
                    finished = booleanAdapter.fromJson(reader) ?: {
                        throw Util.unexpectedNull("finished", "finished", reader)
                    }()
                    mask94 = mask94 and 0xffffdfff.toInt()
                }
                14 -> {
                    language = nullableStringAdapter.fromJson(reader)
                    mask94 = mask94 and 0xffffbfff.toInt()
                }
                15 -> {
                    region = nullableRegionAdapter.fromJson(reader)
                    mask94 = mask94 and 0xffff7fff.toInt()
                }
            }
        }
        reader.endObject()
        // 0xffff0fe7 is -1 with just bits 3, 4 and 12 to 15 cleared, meaning every property with a
        // default was read. Example: JSON with only groupType and region among them leaves
        // 0xffff7ff7, so the else branch runs and maxRounds, started, finished and language take
        // their defaults.
        if (mask94 == 0xffff0fe7.toInt()) {
            // Required properties whose names never appeared still throw missingProperty here.
            return MatchOffer(
                matchOfferId = matchOfferId ?: throw Util.missingProperty("matchOfferId",
                    "matchOfferId", reader),
                gameId = gameId ?: throw Util.missingProperty("gameId", "gameId", reader),
                groupId = groupId,
                groupType = groupType,
                maxRounds = maxRounds,
                minPlayerCount = minPlayerCount ?: throw
                        Util.missingProperty("minPlayerCount", "minPlayerCount", reader),
                maxPlayerCount = maxPlayerCount ?: throw
                        Util.missingProperty("maxPlayerCount", "maxPlayerCount", reader),
                creatorId = creatorId ?: throw Util.missingProperty("creatorId", "creatorId",
                    reader),
                creationDate = creationDate ?: throw Util.missingProperty("creationDate",
                    "creationDate", reader),
                updateDate = updateDate ?: throw Util.missingProperty("updateDate", "updateDate",
                    reader),
                settings = settings,
                players = players ?: throw Util.missingProperty("players", "players", reader),
                started = started!!,
                finished = finished!!,
                language = language,
                region = region
            )
        } else {
            @Suppress("UNCHECKED_CAST")
            return (this.constructorRef ?: run {
                // Finds the constructor Kotlin generates for default arguments: the sixteen
                // property types, then the Int mask and the marker type; started and finished use
                // primitive boolean to match that signature.
                MatchOffer::class.java.getDeclaredConstructor(String::class.java,
                    String::class.java, String::class.java, GroupType::class.java,
                    Int::class.javaObjectType, Int::class.java, Int::class.java,
                    String::class.java, Date::class.java, Date::class.java, Map::class.java,
                    List::class.java, Boolean::class.javaPrimitiveType,
                    Boolean::class.javaPrimitiveType, String::class.java, Region::class.java,
                    Int::class.javaPrimitiveType, Util.DEFAULT_CONSTRUCTOR_MARKER).also {
                    // Stored so that later reads that leave a default bit set skip the reflective
                    // lookup.
                    this.constructorRef = it
                }
            }).newInstance(
                matchOfferId ?: throw Util.missingProperty("matchOfferId", "matchOfferId", reader),
                gameId ?: throw Util.missingProperty("gameId", "gameId", reader),
                groupId,
                groupType,
                maxRounds,
                minPlayerCount ?: throw Util.missingProperty("minPlayerCount", "minPlayerCount",
                    reader),
                maxPlayerCount ?: throw Util.missingProperty("maxPlayerCount", "maxPlayerCount",
                    reader),
                creatorId ?: throw Util.missingProperty("creatorId", "creatorId", reader),
                creationDate ?: throw Util.missingProperty("creationDate", "creationDate", reader),
                updateDate ?: throw Util.missingProperty("updateDate", "updateDate", reader),
                settings,
                players ?: throw Util.missingProperty("players", "players", reader),
                started as Boolean,
                finished as Boolean,
                language,
                region,
                mask94,
                      null
            )
        }
    }

    /**
     * Writes every property name, including those whose value is null; the nullable adapters hand
     * null to the writer, whose serializeNulls setting decides what appears in the output.
     */
    override fun toJson(
        writer: JsonWriter,
        value_: MatchOffer?,
    ) {
        // A null MatchOffer is rejected here; callers wrap the adapter with nullSafe() to write
        // null.
        if (value_ == null) {
            throw NullPointerException("value_ was null! Wrap in .nullSafe() to write nullable values.")
        }

        // The order here is only the output order; fromJson accepts the names in any order.
        writer.beginObject()
        writer.name("matchOfferId")
        stringAdapter.toJson(writer, value_.matchOfferId)
        writer.name("gameId")
        stringAdapter.toJson(writer, value_.gameId)
        writer.name("groupId")
        nullableStringAdapter.toJson(writer, value_.groupId)
        writer.name("groupType")
        nullableGroupTypeAdapter.toJson(writer, value_.groupType)
        writer.name("maxRounds")
        nullableIntAdapter.toJson(writer, value_.maxRounds)
        writer.name("minPlayerCount")
        intAdapter.toJson(writer, value_.minPlayerCount)
        writer.name("maxPlayerCount")
        intAdapter.toJson(writer, value_.maxPlayerCount)
        writer.name("creatorId")
        stringAdapter.toJson(writer, value_.creatorId)
        writer.name("creationDate")
        dateAdapter.toJson(writer, value_.creationDate)
        writer.name("updateDate")
        dateAdapter.toJson(writer, value_.updateDate)
        writer.name("settings")
        nullableMapOfStringAnyAdapter.toJson(writer, value_.settings)
        writer.name("players")
        listOfMatchOfferPlayerAdapter.toJson(writer, value_.players)
        writer.name("started")
        booleanAdapter.toJson(writer, value_.started)
        writer.name("finished")
        booleanAdapter.toJson(writer, value_.finished)
        writer.name("language")
        nullableStringAdapter.toJson(writer, value_.language)
        writer.name("region")
        nullableRegionAdapter.toJson(writer, value_.region)
        writer.endObject()
    }
}
