/*
 * Describes three kinds of ranking request as a sealed family: a positional page, a fixed set of
 * users, and a window around one user; each carries a type tag, user source, ranking, scoring
 * context and a derived id.
 */
package com.obledex.app.core.business.ranking

import com.squareup.moshi.JsonClass

sealed class RankingsQuery {
    abstract val type: String
    abstract val userSource: String
    abstract val ranking: RankingType
    abstract val scoringContext: String
    /**
     * Each subclass builds its id by default from its other constructor values, so equal
     * parameters give equal ids unless an id is passed explicitly.
     */
    abstract val id: String

    /**
     * With Moshi's generated adapter, a missing JSON field falls back to the Kotlin default shown
     * here.
     */
    @JsonClass(generateAdapter = true)
    data class List(
            override val type: String = "List",
            override val userSource: String = "Elo",
            override val ranking: RankingType,
            override val scoringContext: String,
            val start: Int,
            val length: Int,
            override val id: String = "$type:$ranking:$start:$length:$scoringContext") : RankingsQuery()

    /**
     * The id embeds the collection's string form, so the same user ids in another order yield a
     * different id.
     */
    @JsonClass(generateAdapter = true)
    data class Map(
            override val type: String = "Map",
            override val userSource: String = "Elo",
            override val ranking: RankingType,
            override val scoringContext: String,
            val userIds: kotlin.collections.Collection<String>,
            override val id: String = "$type:$ranking:$userIds:$scoringContext") : RankingsQuery()

    @JsonClass(generateAdapter = true)
    data class Around(
            override val type: String = "Around",
            override val userSource: String = "Elo",
            override val ranking: RankingType,
            override val scoringContext: String,
            val userId: String,
            val lookahead: Int,
            val lookbehind: Int,
            override val id: String = "$type:$ranking:$userId:$lookahead:$lookbehind:$scoringContext") : RankingsQuery()
}
