/*
 * Registers the ranking commands and events with the remote session layer and sets up Moshi for
 * their payloads. The command map ties each Command name to its request payload class. The event
 * map ties each incoming event name to its response payload. initMoshi then adds adapters for the
 * ranking types and for the RankingsQuery subtypes, selected by a "type" field. getRankings builds
 * a ready GetRankings command.
 */
package com.obledex.app.core.business.ranking

import com.obledex.app.core.json.PolymorphicJsonAdapterFactory
import com.obledex.app.core.json.SealedEnumClassAdapter
import com.obledex.app.core.session.api.RemoteSessionApi
import com.obledex.app.core.session.api.defaultInitMoshi
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonClass
import com.squareup.moshi.Moshi

object RemoteRankingApi : RemoteSessionApi {
    enum class Command {
        GetRankings, GetRankingProgresses
    }

    @JsonClass(generateAdapter = true)
    data class GetRankingsData(val queries: Collection<RankingsQuery>)
    @JsonClass(generateAdapter = true)
    data class RankingsData(val results: List<RankingsResult>)

    /**
     * Built anew on each access; the keys are the enum constant names, so renaming a constant
     * changes the command name.
     */
    override val commandDataMap: Map<String, Class<*>>
        get() = mapOf<String, Class<*>>(
            Command.GetRankings.name to GetRankingsData::class.java,
            Command.GetRankingProgresses.name to GetRankingProgressesData::class.java
        )
    @JsonClass(generateAdapter = true)
    data class GetRankingProgressesData(val queries: Collection<RankingProgressQuery>)
    @JsonClass(generateAdapter = true)
    data class RankingProgressesData(val progresses: List<RankingProgress>)

    override val eventDataMap: Map<String, Class<*>>
        get() = mapOf<String, Class<*>>(
            "Rankings" to RankingsData::class.java,
            "RankingProgresses" to RankingProgressesData::class.java
        )

    /**
     * No per-class adapters are supplied here; the custom ones are registered in initMoshi
     * instead.
     */
    override val adapters: Map<Class<*>, JsonAdapter<*>>
        get() = mapOf()

    override fun initMoshi(
        builder: Moshi.Builder,
        commandDataMap: Map<String, Class<*>>,
        eventDataMap: Map<String, Class<*>>
    ) {
        /**
         * Default setup runs first, and Moshi consults factories in the order they were added, so
         * its registrations take precedence over the ones below for any shared type.
         */
        defaultInitMoshi(builder, commandDataMap, eventDataMap)
        /**
         * The "type" key selects List, Around or Map; RankingsQuery.Map's own adapter also reads
         * and writes that same key.
         */
        val rankingsQueryFactory = PolymorphicJsonAdapterFactory.newBuilder(RankingsQuery::class.java, "type")
            .withSubtype(RankingsQuery.List::class.java, "List")
            .withSubtype(RankingsQuery.Around::class.java, "Around")
            .withSubtype(RankingsQuery.Map::class.java, "Map")
            .build()
        builder
            .add(RankingType::class.java, SealedEnumClassAdapter(RankingType::class) { null })
            .add(SeriesRankingType::class.java, SealedEnumClassAdapter(SeriesRankingType::class) { null })
            .add(rankingsQueryFactory)
    }

    fun getRankings(queries: Collection<RankingsQuery>) : com.obledex.app.core.session.api.Command {
        // Fully qualified because inside this object the bare name Command means the nested enum.
        return com.obledex.app.core.session.api.Command(name = RemoteRankingApi.Command.GetRankings.name, data = RemoteRankingApi.GetRankingsData(queries))
    }
}
