/*
 * Defines the message contract for achievements over a remote session: the payload classes sent
 * with commands, those received with events, and the query objects used to ask for achievements.
 * The string-keyed maps pair each wire name with its payload class. initMoshi gets those maps,
 * installs the default session adapters, and then adds adapters that encode and decode
 * AchievementQuery values by their "type" field.
 */
package com.obledex.app.achievement

import com.obledex.app.core.business.achievement.model.Achievement
import com.obledex.app.core.business.achievement.model.AchievementMetrics
import com.obledex.app.core.business.achievement.model.AchievementProgress
import com.obledex.app.core.json.EnumClass
import com.obledex.app.core.json.PolymorphicJsonAdapterFactory
import com.obledex.app.core.json.SealedEnumClassAdapter
import com.obledex.app.core.session.api.RemoteSessionApi
import com.obledex.app.core.session.api.defaultInitMoshi
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonClass
import com.squareup.moshi.Moshi

object AchievementBackendApi : RemoteSessionApi {

    /**
     * The keys in commandDataMap and eventDataMap are string literals that repeat these constant
     * names, so renaming a constant leaves the wire names unchanged.
     */
    enum class CommandName {
        ConsumeAchievementProgress,
        GetAchievementProgress,
        GetAchievements,
    }

    enum class EventName {
        AchievementProgressConsumed,
        AchievementProgress,
        Achievements
    }

    @JsonClass(generateAdapter = true)
    data class ConsumeAchievementProgressData(
        val userId: String,
        val userSource: String,
        val progressIds: Collection<String>
    )

    @JsonClass(generateAdapter = true)
    data class GetAchievementsData(val queries: Collection<AchievementQuery>)

    @JsonClass(generateAdapter = true)
    data class AchievementProgressConsumedData(
        val achievements: Collection<Achievement>,
        val achievementProgress: Collection<AchievementProgress>
    )

    @JsonClass(generateAdapter = true)
    data class AchievementProgressData(val achievementProgress: List<AchievementProgress>)

    @JsonClass(generateAdapter = true)
    data class AchievementsData(val achievements: List<Achievement>)

    @JsonClass(generateAdapter = true)
    data class AchievementMetricsQuery(val userSource: String, val origin: String, val name: String, val level: Int)

    @JsonClass(generateAdapter = true)
    data class GetAchievementMetricsData(val queries: List<AchievementMetricsQuery>)

    @JsonClass(generateAdapter = true)
    data class AchievementMetricsData(val achievementMetrics: List<AchievementMetrics>)

    /**
     * The getter builds a new map on every read, and each key is the wire name of a command paired
     * with the class its data is parsed into.
     */
    override val commandDataMap: Map<String, Class<*>>
        get() = mapOf(
            "ConsumeAchievementProgress" to ConsumeAchievementProgressData::class.java,
            "GetAchievements" to GetAchievementsData::class.java,
        )

    override val eventDataMap: Map<String, Class<*>>
        get() = mapOf(
            "AchievementProgressConsumed" to AchievementProgressConsumedData::class.java,
            "AchievementProgress" to AchievementProgressData::class.java,
            "Achievements" to AchievementsData::class.java,
        )

    /**
     * No per-class adapters are added here, so all custom JSON handling for this API happens in
     * initMoshi.
     */
    override val adapters: Map<Class<*>, JsonAdapter<*>>
        get() = emptyMap()

    /**
     * Each object's name is the discriminator written to and read from the "type" field, and
     * initMoshi uses the same names as subtype labels.
     */
    sealed class AchievementQueryType(override val name: String) : EnumClass {

        object ByUser : AchievementQueryType("ByUser")
        object LastByUser : AchievementQueryType("LastByUser")
        object ByIds : AchievementQueryType("ByIds")
    }


    interface AchievementQuery {
        val type: AchievementQueryType
    }

    /**
     * type defaults to ByUser, so callers give only userId, and origin and name stay null unless
     * set.
     */
    @JsonClass(generateAdapter = true)
    data class AchievementQueryByUser(
        val userId: String,
        val origin: String? = null,
        val name: String? = null,
        override val type: AchievementQueryType = AchievementQueryType.ByUser,
    ) : AchievementQuery

    /**
     * limit defaults to 1, so a query built from just a userId asks for a single entry.
     */
    @JsonClass(generateAdapter = true)
    data class AchievementQueryLastByUser(
        val userId: String,
        val limit: Int = 1,
        override val type: AchievementQueryType = AchievementQueryType.LastByUser,
    ) : AchievementQuery

    @JsonClass(generateAdapter = true)
    data class AchievementQueryByIds(
        val ids: Collection<String>,
        override val type: AchievementQueryType = AchievementQueryType.ByIds,
    ) : AchievementQuery

    override fun initMoshi(
        builder: Moshi.Builder,
        commandDataMap: Map<String, Class<*>>,
        eventDataMap: Map<String, Class<*>>
    ) {
        // The default session setup runs first with the same maps, and the query adapters below
        // are added after it.
        defaultInitMoshi(builder, commandDataMap, eventDataMap)

        // The factory chooses a subtype from the "type" label. For example,
        // {"type":"ByIds","ids":["a"]} decodes to AchievementQueryByIds. When encoding, it writes
        // the label that matches the subtype's class.
        builder.add(
            PolymorphicJsonAdapterFactory.newBuilder(AchievementQuery::class.java, "type")
                .withSubtype(AchievementQueryByUser::class.java, AchievementQueryType.ByUser.name)
                .withSubtype(
                    AchievementQueryLastByUser::class.java,
                    AchievementQueryType.LastByUser.name
                )
                .withSubtype(AchievementQueryByIds::class.java, AchievementQueryType.ByIds.name)
                .build()
        ).add(
            AchievementQueryType::class.java,
            // Unknown type names resolve to null
            SealedEnumClassAdapter(AchievementQueryType::class, default = { null })
        )
    }
}
