/*
 * Defines the wire schema of the match session API: named commands map to the payload classes a
 * client sends, and named events map to the payloads it receives. Most event payloads wrap a full
 * Match, and all eight of them implement GameEventData. Match and pool selectors are sealed
 * hierarchies keyed by enum-like sealed classes. initMoshi must run on the Moshi builder so that
 * those sealed classes and the polymorphic pool selectors can be converted to and from JSON.
 */
package com.obledex.app.core.business.game

import com.obledex.app.core.business.game.model.Acknowledgement
import com.obledex.app.core.business.game.model.Match
import com.obledex.app.core.business.game.model.Move
import com.obledex.app.core.business.game.model.PlayerInput
import com.obledex.app.core.business.game.model.PlayerType
import com.obledex.app.core.business.game.model.PoolMatch
import com.obledex.app.core.business.group.GroupType
import com.obledex.app.core.business.user.Region
import com.obledex.app.core.json.EnumClass
import com.obledex.app.core.json.PolymorphicJsonAdapterFactory
import com.obledex.app.core.json.SealedEnumClassAdapter
import com.obledex.app.core.session.api.RemoteSessionApi
import com.obledex.app.core.session.api.defaultInitMoshi
import com.obledex.app.core.utils.IdUtils
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonClass
import com.squareup.moshi.Moshi
import java.util.Date

object RemoteMatchApi : RemoteSessionApi {
    /**
     * Because this uses a get() accessor, a new map is built on every read. Each key must match a
     * CommandName entry; all thirteen do.
     */
    override val commandDataMap: Map<String, Class<*>> get() = mapOf(
        "CreateMatch" to CreateMatchData::class.java,
        "UpdateMatch" to UpdateMatchData::class.java,
        "ProcessMove" to ProcessMoveData::class.java,
        "AcknowledgeMove" to AcknowledgeMoveData::class.java,
        "AcknowledgeResult" to AcknowledgeResultData::class.java,
        "GetMatches" to GetMatchesData::class.java,
        "GetPoolMatches" to GetPoolMatchesData::class.java,
        "JoinPoolMatch" to JoinPoolMatchData::class.java,
        "QuitMatch" to QuitMatchData::class.java,
        "UpdatePlayer" to UpdatePlayerData::class.java,
        "UseWildcard" to UseWildcardData::class.java,
        "ReportMatch" to ReportMatchData::class.java,
        "AcceptMatch" to AcceptMatchData::class.java,
    )

    /**
     * Also rebuilt on each access. Its eight keys match the eight EventName entries, and each
     * class listed implements GameEventData.
     */
    override val eventDataMap: Map<String, Class<*>> get() = mapOf(
        "MatchCreated" to MatchCreatedData::class.java,
        "MatchUpdated" to MatchUpdatedData::class.java,
        "MoveProcessed" to MoveProcessedData::class.java,
        "Matches" to MatchesData::class.java,
        "PoolMatches" to PoolMatchesData::class.java,
        "WildcardUsed" to WildcardUsedData::class.java,
        "MatchDeleted" to MatchDeletedData::class.java,
        "MatchAccepted" to MatchAcceptedData::class.java,
)

    /**
     * No per-class adapters are supplied here; the adapters this API needs are added in initMoshi
     * instead.
     */
    override val adapters: Map<Class<*>, JsonAdapter<*>> get() = emptyMap()

    /**
     * Initialise Moshi en y ajoutant la gestion de [PoolMatchSelector] et des [EnumClass] de cette API
     *
     */
    override fun initMoshi(
        builder: Moshi.Builder,
        commandDataMap: Map<String, Class<*>>,
        eventDataMap: Map<String, Class<*>>,
    ) {
        // The shared setup runs first with the given maps. The API-specific adapters below are
        // then added to the same builder, so the builder must not be built before this function
        // returns.
        defaultInitMoshi(
            builder = builder,
            commandDataMap = commandDataMap,
            eventDataMap = eventDataMap,
        )

        // "name" is given as the label key, and each subtype is labelled with the name of its
        // PoolSelectorType object. For example, PoolMatchByGameIdSelector is registered under
        // "ByGameId". A new selector subclass needs its own withSubtype line here.
        val poolMatchSelectorAdapterFactory =
            PolymorphicJsonAdapterFactory.newBuilder(
                PoolMatchSelector::class.java,
                "name",
            )
                .withSubtype(PoolMatchByGameIdSelector::class.java, PoolSelectorType.ByGameId.name)
                .withSubtype(
                    PoolMatchByPoolContextSelector::class.java,
                    PoolSelectorType.ByPoolContext.name,
                )
                .withSubtype(
                    PoolMatchByLanguageAndRegionSelector::class.java,
                    PoolSelectorType.ByLanguageAndRegion.name,
                )
                .build()
        // Registers an adapter for each of the three enum-like sealed classes used in payloads. In
        // every case the trailing lambda returns null.
        builder.add(
            MatchSelectorType::class.java,
            SealedEnumClassAdapter(MatchSelectorType::class) { null },
        )
            .add(
                PoolSelectorType::class.java,
                SealedEnumClassAdapter(PoolSelectorType::class) { null },
            )
            .add(
                QuitReason::class.java,
                SealedEnumClassAdapter(QuitReason::class) { null },
            )
            .add(poolMatchSelectorAdapterFactory)
    }

    /**
     * Sealed marker shared by every event payload, so a when over it can cover all event types.
     */
    sealed interface GameEventData

    /**
     * previousMatchId and maxRounds have no default, so Kotlin callers must pass them even when
     * the value is null. The other optional fields default to null.
     */
    @JsonClass(generateAdapter = true)
    data class CreateMatchData(
        val matchId: String,
        val round: Int,
        val maxRounds: Int?,
        val gameId: String,
        val gameVersion: String,
        val challengeId: String? = null,
        val previousMatchId: String?,
        val players: List<CreateMatchPlayer>,
        val settings: Map<String, Any>,
        val forceCreation: Boolean? = null,
        val groupId: String? = null,
        val groupType: GroupType? = null,
        val language: String? = null,
        val region: Region? = null,
        val jewelPrice: Int? = null,
    )

    /**
     * Which optional field is meaningful depends on type. The companion factories below build the
     * valid combinations, so callers do not have to set them by hand.
     */
    @JsonClass(generateAdapter = true)
    data class CreateMatchPlayer(
        override val type: PlayerType = PlayerType.User,
        override val userId: String? = null,
        override val aiLevel: Int? = null,
        override val wildcardId: String? = null,
        override val npcId: String? = null,
    ) :
        PlayerInput {

        companion object {
            /**
             * userId is passed positionally as the second constructor argument; the AI, NPC and
             * wildcard fields stay null.
             */
            fun user(userId: String) = CreateMatchPlayer(PlayerType.User, userId)

            fun ai(level: Int = 1) =
                CreateMatchPlayer(PlayerType.AI, aiLevel = level)

            /**
             * An NPC is sent as an AI player that also carries an npcId. For example, npc("n1")
             * yields type AI, aiLevel 1 and npcId "n1".
             */
            fun npc(npcId: String, aiLevel: Int = 1) =
                CreateMatchPlayer(type = PlayerType.AI, aiLevel = aiLevel, npcId = npcId)

            /**
             * Every identifier field stays null; only the type is sent.
             */
            fun random() = CreateMatchPlayer(type = PlayerType.Random)

            /**
             * When no id is given, a fresh one comes from IdUtils. As a result, two calls to
             * wildcard() with no argument produce different players.
             */
            fun wildcard(wildcardId: String? = null) =
                CreateMatchPlayer(
                    type = PlayerType.Wildcard,
                    wildcardId = wildcardId ?: IdUtils.generateId()
                )
        }
    }

    @JsonClass(generateAdapter = true)
    data class MatchCreatedData(val match: Match) : GameEventData

    /**
     * The round is sent together with matchId to target one specific round of the match.
     */
    @JsonClass(generateAdapter = true)
    data class UpdateMatchData(
        val matchId: String,
        val round: Int,
        val update: ClientUpdatableMatchAttributes,
    )

    /**
     * maxRounds is the only attribute a client can change through UpdateMatch.
     */
    @JsonClass(generateAdapter = true)
    data class ClientUpdatableMatchAttributes(
        val maxRounds: Int?
    )

    @JsonClass(generateAdapter = true)
    data class MatchUpdatedData(val match: Match) : GameEventData

    /**
     * The move and its acknowledgement travel together in a single command.
     */
    @JsonClass(generateAdapter = true)
    data class ProcessMoveData(
        val matchId: String,
        val round: Int,
        val move: Move,
        val acknowledgement: Acknowledgement,
    )

    /**
     * moves defaults to null, so events without move data decode to a payload that has only the
     * match.
     */
    @JsonClass(generateAdapter = true)
    data class MoveProcessedData(
        val match: Match,
        val moves: List<Move>? = null,
    ) : GameEventData

    @JsonClass(generateAdapter = true)
    data class AcknowledgeMoveData(
        val matchId: String,
        val round: Int,
        val acknowledgement: Acknowledgement,
    )

    @JsonClass(generateAdapter = true)
    data class AcknowledgeResultData(val matchId: String, val round: Int)

    /**
     * Elements are typed as Any, so the compiler does not limit them to MatchSelector
     * implementations. A null value sends no selectors.
     */
    @JsonClass(generateAdapter = true)
    data class GetMatchesData(val selectors: Collection<Any>? = null)

    sealed interface MatchSelector {
        val type: MatchSelectorType
    }

    /**
     * toString returns the object's simple class name, for example "MatchById", which here equals
     * name.
     */
    sealed class MatchSelectorType(override val name: String) : EnumClass {
        object MatchById : MatchSelectorType("MatchById")
        object MatchesForActor : MatchSelectorType("MatchesForActor")

        override fun toString(): String {
            return this::class.java.simpleName
        }
    }

    /**
     * type defaults to MatchById, so callers only pass matchId and round.
     */
    @JsonClass(generateAdapter = true)
    data class MatchByIdSelector(
        val matchId: String,
        val round: Int,
        override val type: MatchSelectorType = MatchSelectorType.MatchById
    ) : MatchSelector

    /**
     * type is fixed by its default; includeMoves is the only value a caller must choose.
     */
    @JsonClass(generateAdapter = true)
    data class MatchesForActorSelector(
        val includeMoves: Boolean,
        override val type: MatchSelectorType = MatchSelectorType.MatchesForActor
    ) : MatchSelector

    @JsonClass(generateAdapter = true)
    data class MatchesData(val matches: List<Match>) : GameEventData

    /**
     * Elements are decoded through the polymorphic factory registered in initMoshi. The property
     * has no default, so callers must pass it, even as null.
     */
    @JsonClass(generateAdapter = true)
    data class GetPoolMatchesData(val selectors: Collection<PoolMatchSelector>?)

    sealed interface PoolMatchSelector {
        val type: PoolSelectorType
    }

    sealed class PoolSelectorType(override val name: String) : EnumClass {
        /**
         * As data objects, these print their own simple names, for example "ByGameId".
         */
        data object ByGameId : PoolSelectorType("ByGameId")
        data object ByPoolContext : PoolSelectorType("ByPoolContext")
        data object ByLanguageAndRegion : PoolSelectorType("ByLanguageAndRegion")
    }


    /**
     * type comes first and has a default, so callers that omit it must name the remaining
     * arguments, as in PoolMatchByGameIdSelector(gameId = "g", poolDateIsGT = null).
     */
    @JsonClass(generateAdapter = true)
    data class PoolMatchByGameIdSelector(
        override val type: PoolSelectorType = PoolSelectorType.ByGameId,
        val gameId: String,
        val poolDateIsGT: Date?,
    ) : PoolMatchSelector


    @JsonClass(generateAdapter = true)
    data class PoolMatchByPoolContextSelector(
        override val type: PoolSelectorType = PoolSelectorType.ByPoolContext,
        val poolContext: String?,
        val poolDateIsGT: Date?,
    ) : PoolMatchSelector

    /**
     * region is required, but the languages list may be empty, since nothing here checks its size.
     */
    @JsonClass(generateAdapter = true)
    data class PoolMatchByLanguageAndRegionSelector(
        override val type: PoolSelectorType = PoolSelectorType.ByLanguageAndRegion,
        val region: Region,
        val languages: List<String>,
        val poolDateIsGT: Date?,
    ) : PoolMatchSelector

    @JsonClass(generateAdapter = true)
    data class PoolMatchesData(val poolMatches: List<PoolMatch>) : GameEventData

    /**
     * jewelPrice defaults to null, so a join can be sent without a price.
     */
    @JsonClass(generateAdapter = true)
    data class JoinPoolMatchData(
        val matchId: String,
        val round: Int,
        val jewelPrice: Int? = null,
    )

    /**
     * reason is converted by the SealedEnumClassAdapter registered for QuitReason in initMoshi.
     * nextMatchId and description have no defaults and must be passed, even as null.
     */
    @JsonClass(generateAdapter = true)
    data class QuitMatchData(
        val matchId: String,
        val round: Int,
        val reason: QuitReason,
        val nextMatchId: String?,
        val description: String?,
    )

    @JsonClass(generateAdapter = true)
    data class UpdatePlayerData(
        val matchId: String,
        val round: Int,
        val greetingAnimation: String,
    )

    /**
     * Only the wildcard id is sent, with no match id or round.
     */
    @JsonClass(generateAdapter = true)
    data class UseWildcardData(val wildcardId: String)

    @JsonClass(generateAdapter = true)
    data class WildcardUsedData(val match: Match) : GameEventData

    @JsonClass(generateAdapter = true)
    data class ReportMatchData(
        val matchId: String,
        val round: Int,
        val description: String,
    )

    /**
     * Unlike MatchSelectorType, toString returns the name given to the constructor.
     */
    sealed class QuitReason(override val name: String) : EnumClass {
        object Surrender : QuitReason("Surrender")
        object BrokenMatch : QuitReason("BrokenMatch")
        object ChangeGame : QuitReason("ChangeGame")
        object ChangePlayer : QuitReason("ChangePlayer")
        object EndSeries : QuitReason("EndSeries")

        override fun toString(): String {
            return name
        }
    }

    /**
     * round defaults to null, so a deletion event may identify only the match.
     */
    @JsonClass(generateAdapter = true)
    data class MatchDeletedData(
        val matchId: String,
        val round: Int? = null,
    ) : GameEventData

    /**
     * Unlike JoinPoolMatchData, jewelPrice has no default here and must be passed, even as null.
     */
    @JsonClass(generateAdapter = true)
    data class AcceptMatchData(
        val matchId: String,
        val round: Int,
        val jewelPrice: Int?,
    )

    /**
     * Carries only identifiers, not a full Match like most other events.
     */
    @JsonClass(generateAdapter = true)
    data class MatchAcceptedData(
        val matchId: String,
        val round: Int,
    ) : GameEventData

    /**
     * Entries must stay identical to the keys of commandDataMap, which are plain strings that
     * the compiler does not check against this enum.
     */
    enum class CommandName {
        CreateMatch, UpdateMatch, ProcessMove, AcknowledgeMove, AcknowledgeResult, GetMatches, GetPoolMatches, JoinPoolMatch, QuitMatch, UpdatePlayer, UseWildcard,
        ReportMatch, AcceptMatch
    }

    /**
     * Entries must stay identical to the keys of eventDataMap.
     */
    enum class EventName {
        MatchCreated, MatchUpdated, MoveProcessed, Matches, PoolMatches, WildcardUsed, MatchDeleted, MatchAccepted
    }
}
