/*
 * Declares the puzzle feature's message contract for a session API as a stateless singleton.
 * Outgoing commands and incoming events are identified by enum constant names, and the two maps
 * pair each name with the data class for its JSON body. Request bodies that filter data carry
 * collections of selector interfaces. initMoshi makes those interfaces serializable by registering
 * a polymorphic factory for each one, keyed on its "type" property, after the default setup has
 * run.
 */
package com.obledex.app.feature.puzzle.data.datasource

import com.obledex.app.core.json.PolymorphicJsonAdapterFactory
import com.obledex.app.core.session.api.RemoteSessionApi
import com.obledex.app.core.session.api.defaultInitMoshi
import com.obledex.app.feature.puzzle.data.entities.RemotePuzzle
import com.obledex.app.feature.puzzle.data.entities.RemotePuzzleGameStatus
import com.obledex.app.feature.puzzle.data.entities.RemotePuzzleProgress
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonClass
import com.squareup.moshi.Moshi

object RemotePuzzleApi : RemoteSessionApi {
    /**
     * Constant names are used verbatim as command keys in commandDataMap, so renaming one
     * changes the name sent on the wire.
     */
    enum class CommandName {
        GetPuzzles,
        GetPuzzleProgresses,
        StartPuzzleMatch,
        AcknowledgePuzzleResults,
        GetPuzzleGameStatuses
    }

    /**
     * Constant names are used verbatim as event keys in eventDataMap, so renaming one changes
     * which incoming event this maps.
     */
    enum class EventName {
        Puzzles,
        PuzzleUpdated,
        PuzzleProgresses,
        PuzzleProgressUpdated,
        PuzzleGameStatuses,
        PuzzleGameStatusUpdated
    }

    /**
     * Implementations are told apart in JSON only by the type property, so each subclass's default
     * type value must equal the label registered for it in initMoshi.
     */
    interface PuzzleSelector { val type: String }

    /**
     * The default type value "ForActor" matches the label given to this class in initMoshi, so
     * callers should leave type unset.
     */
    @JsonClass(generateAdapter = true)
    data class PuzzlesForActorSelector(
        override val type: String = "ForActor",
        val language: String,
        val timezoneOffset: Int
    ) : PuzzleSelector

    @JsonClass(generateAdapter = true)
    data class PuzzleIdSelector(
        override val type: String = "PuzzleId",
        val puzzleId: String
    ) : PuzzleSelector

    /**
     * This reuses the same "ForActor" and "PuzzleId" labels as PuzzleSelector. That is possible
     * because each selector interface gets its own factory, so a label only has to be unique
     * within one interface.
     */
    interface PuzzleProgressSelector { val type: String }

    @JsonClass(generateAdapter = true)
    data class PuzzleProgressesForActorSelector(
        override val type: String = "ForActor",
        val language: String
    ) : PuzzleProgressSelector

    @JsonClass(generateAdapter = true)
    data class PuzzleProgressByPuzzleIdSelector(
        override val type: String = "PuzzleId",
        val puzzleId: String
    ) : PuzzleProgressSelector

    interface PuzzleGameStatusSelector { val type: String }

    @JsonClass(generateAdapter = true)
    data class PuzzleGameStatusForActorSelector(
        override val type: String = "ForActor"
    ) : PuzzleGameStatusSelector

    /**
     * Its type label "UserId" is registered only for game-status selectors. gameId is optional and
     * defaults to null.
     */
    @JsonClass(generateAdapter = true)
    data class PuzzleGameStatusByUserIdSelector(
        override val type: String = "UserId",
        val userId: String,
        val gameId: String? = null
    ) : PuzzleGameStatusSelector

    @JsonClass(generateAdapter = true)
    data class GetPuzzlesData(val selectors: Collection<PuzzleSelector>)

    @JsonClass(generateAdapter = true)
    data class GetPuzzleProgressesData(val selectors: Collection<PuzzleProgressSelector>)

    /**
     * Unlike the fetch commands, this body has no selectors and names a single puzzle directly.
     * language is optional here, while the fetch selectors require it.
     */
    @JsonClass(generateAdapter = true)
    data class StartPuzzleMatchData(
        val puzzleId: String,
        val runIndex: Int,
        val timezoneOffset: Int,
        val language: String? = null
    )

    @JsonClass(generateAdapter = true)
    data class AcknowledgePuzzleResultsData(val puzzleIds: Collection<String>)

    @JsonClass(generateAdapter = true)
    data class GetPuzzleGameStatusesData(val selectors: Collection<PuzzleGameStatusSelector>)

    @JsonClass(generateAdapter = true)
    data class PuzzlesData(val puzzles: Collection<RemotePuzzle>)

    @JsonClass(generateAdapter = true)
    data class PuzzleUpdatedData(val puzzle: RemotePuzzle)

    @JsonClass(generateAdapter = true)
    data class PuzzleProgressesData(val progresses: Collection<RemotePuzzleProgress>)

    @JsonClass(generateAdapter = true)
    data class PuzzleProgressUpdatedData(val progress: RemotePuzzleProgress)

    @JsonClass(generateAdapter = true)
    data class PuzzleGameStatusesData(val statuses: Collection<RemotePuzzleGameStatus>)

    @JsonClass(generateAdapter = true)
    data class PuzzleGameStatusUpdatedData(val status: RemotePuzzleGameStatus)

    /**
     * Each key is an enum constant's name. For example, CommandName.GetPuzzles.name gives
     * "GetPuzzles", which maps to GetPuzzlesData.
     */
    override val commandDataMap: Map<String, Class<*>> = mapOf(
        CommandName.GetPuzzles.name to GetPuzzlesData::class.java,
        CommandName.GetPuzzleProgresses.name to GetPuzzleProgressesData::class.java,
        CommandName.StartPuzzleMatch.name to StartPuzzleMatchData::class.java,
        CommandName.AcknowledgePuzzleResults.name to AcknowledgePuzzleResultsData::class.java,
        CommandName.GetPuzzleGameStatuses.name to GetPuzzleGameStatusesData::class.java
    )

    /**
     * Plural events carry a collection of remote entities, and each Updated event carries a single
     * one. Keys again come from the enum names.
     */
    override val eventDataMap: Map<String, Class<*>> = mapOf(
        EventName.Puzzles.name to PuzzlesData::class.java,
        EventName.PuzzleUpdated.name to PuzzleUpdatedData::class.java,
        EventName.PuzzleProgresses.name to PuzzleProgressesData::class.java,
        EventName.PuzzleProgressUpdated.name to PuzzleProgressUpdatedData::class.java,
        EventName.PuzzleGameStatuses.name to PuzzleGameStatusesData::class.java,
        EventName.PuzzleGameStatusUpdated.name to PuzzleGameStatusUpdatedData::class.java
    )

    /**
     * No hand-written adapters are supplied. Serialization relies on the generated adapters and on
     * the factories added in initMoshi.
     */
    override val adapters: Map<Class<*>, JsonAdapter<*>> = emptyMap()

    /**
     * The maps come in as parameters rather than from this object's own fields, so the builder is
     * configured with whatever maps the caller passes.
     */
    override fun initMoshi(
        builder: Moshi.Builder,
        commandDataMap: Map<String, Class<*>>,
        eventDataMap: Map<String, Class<*>>
    ) {
        defaultInitMoshi(builder, commandDataMap, eventDataMap)

        // Each factory reads "type" to choose the concrete class. For example,
        // {"type":"PuzzleId","puzzleId":"p1"} inside GetPuzzlesData.selectors becomes
        // PuzzleIdSelector("PuzzleId","p1"). Without these factories, Moshi cannot build adapters
        // for the interface-typed collection elements.
        builder
            .add(
                PolymorphicJsonAdapterFactory.newBuilder(PuzzleSelector::class.java, "type")
                    .withSubtype(PuzzlesForActorSelector::class.java, "ForActor")
                    .withSubtype(PuzzleIdSelector::class.java, "PuzzleId")
                    .build()
            )
            .add(
                PolymorphicJsonAdapterFactory.newBuilder(PuzzleProgressSelector::class.java, "type")
                    .withSubtype(PuzzleProgressesForActorSelector::class.java, "ForActor")
                    .withSubtype(PuzzleProgressByPuzzleIdSelector::class.java, "PuzzleId")
                    .build()
            )
            .add(
                PolymorphicJsonAdapterFactory.newBuilder(PuzzleGameStatusSelector::class.java, "type")
                    .withSubtype(PuzzleGameStatusForActorSelector::class.java, "ForActor")
                    .withSubtype(PuzzleGameStatusByUserIdSelector::class.java, "UserId")
                    .build()
            )
    }
}
