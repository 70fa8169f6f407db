/*
 * Declares the scoring API's two commands and two events, each tied by name to a payload class
 * with its own JSON adapter in this package. commandDataMap and eventDataMap hold those
 * name-to-class links. The helper functions wrap query collections in the matching command
 * payload. initMoshi has to run on a builder so that the shared maps get these entries and
 * ScoringType gets its adapter.
 */
package com.obledex.app.core.session.api

import com.obledex.app.core.json.SealedEnumClassAdapter
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonClass
import com.squareup.moshi.Moshi

object RemoteScoringApi : RemoteSessionApi {

    // ------------------------------------------------------------------------
    // Commands
    // ------------------------------------------------------------------------

    enum class Command {
        GetScorings,
        GetScoringProgress,
    }

    @JsonClass(generateAdapter = true)
    data class GetScoringsData(
        val queries: Collection<ScoringQuery>,
    )

    @JsonClass(generateAdapter = true)
    data class GetScoringProgressData(
        val queries: Collection<ScoringProgressQuery>,
    )

    /**
     * This is a getter, so each read builds a new map. The keys are the enum constant names, such
     * as "GetScorings", so renaming a constant changes its key.
     */
    override val commandDataMap: Map<String, Class<*>>
        get() = mapOf(
            Command.GetScorings.name to GetScoringsData::class.java,
            Command.GetScoringProgress.name to GetScoringProgressData::class.java,
        )

    /**
     * Wraps the queries in GetScoringsData, the class that commandDataMap lists under this
     * command's name.
     */
    fun getScorings(queries: Collection<ScoringQuery>) =
        Command(Command.GetScorings, GetScoringsData(queries))

    fun getScoringProgress(queries: Collection<ScoringProgressQuery>) =
        Command(Command.GetScoringProgress, GetScoringProgressData(queries))

    // ------------------------------------------------------------------------
    // Events
    // ------------------------------------------------------------------------

    enum class Event {
        Scorings,
        ScoringProgress,
    }

    @JsonClass(generateAdapter = true)
    data class ScoringsData(
        val scorings: List<Scoring>,
    )

    @JsonClass(generateAdapter = true)
    data class ScoringProgressData(
        val progress: List<ScoringProgress>,
    )

    /**
     * Keys follow the same rule as commandDataMap: "Scorings" maps to ScoringsData, so the event
     * enum names and these entries must change together.
     */
    override val eventDataMap: Map<String, Class<*>>
        get() = mapOf(
            Event.Scorings.name to ScoringsData::class.java,
            Event.ScoringProgress.name to ScoringProgressData::class.java,
        )

    // ------------------------------------------------------------------------
    // Api
    // ------------------------------------------------------------------------

    override val adapters: Map<Class<*>, JsonAdapter<*>>
        get() = emptyMap()

    override fun initMoshi(
        builder: Moshi.Builder,
        commandDataMap: Map<String, Class<*>>,
        eventDataMap: Map<String, Class<*>>,
    ) {
        /**
         * Runs first, so the shared maps and any listed adapters are registered before the
         * ScoringType adapter is added.
         */
        defaultInitMoshi(builder, commandDataMap, eventDataMap)
        /**
         * The adapters map is empty, so ScoringType's adapter is added here directly. The lambda
         * builds ScoringType.Unknown from the value it is handed.
         */
        builder.add(
            ScoringType::class.java,
            SealedEnumClassAdapter(ScoringType::class) { ScoringType.Unknown(it) }
        )
    }
}
