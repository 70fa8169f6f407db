/*
 * Declares the tournament part of a session protocol: command names with the request payloads sent
 * under them, event names with the payloads expected back, and the Moshi setup that reads and
 * writes them. commandDataMap and eventDataMap pair each name string with a data class, and
 * adapters supplies JSON adapters for the selector type classes. initMoshi runs the shared default
 * setup and then adds polymorphic adapters, so a list of selector interfaces can be written and
 * read as concrete subtypes, chosen by a "type" field. Each selector kind has to exist in three
 * places that agree: a type object, a data class whose type defaults to it, and a registered
 * subtype.
 */
package com.obledex.app.feature.tournament.data.datasource

import com.obledex.app.core.business.user.Region
import com.obledex.app.core.json.EnumClass
import com.obledex.app.core.json.PolymorphicJsonAdapterFactory
import com.obledex.app.core.json.SealedEnumClassAdapter
import com.obledex.app.core.session.api.RemoteSessionApi
import com.obledex.app.core.session.api.defaultInitMoshi
import com.obledex.app.feature.tournament.data.entities.remote.RemoteTournament
import com.obledex.app.feature.tournament.data.entities.remote.RemoteTournamentProgress
import com.obledex.app.feature.tournament.domain.models.TournamentBatch
import com.squareup.moshi.JsonAdapter
import com.squareup.moshi.JsonClass
import com.squareup.moshi.Moshi

/**
 * The suppression covers the capitalized constant names at the bottom, which serve as the command
 * and event keys used by the maps.
 */
@Suppress("PropertyName")
object RemoteTournamentApi : RemoteSessionApi {

    /**
     * Common supertype for the ways GetTournaments can pick tournaments; the type property is the
     * value the polymorphic adapter in initMoshi uses to tell subtypes apart.
     */
    sealed interface TournamentSelector {
        val type: TournamentSelectorType
    }

    /**
     * Each object's name is the exact string used as a polymorphic label in initMoshi, so renaming
     * one changes the JSON that is written and the JSON that will be accepted.
     */
    sealed class TournamentSelectorType(override val name: String) : EnumClass {
        object Upcoming : TournamentSelectorType("Upcoming")
        object TournamentId : TournamentSelectorType("TournamentId")
        object Joined : TournamentSelectorType("Joined")
        object OnboardingPuzzles : TournamentSelectorType("OnboardingPuzzles")
    }

    /**
     * The type default matches the label registered for this class, so callers build it with only
     * region and language, and language may be null.
     */
    @JsonClass(generateAdapter = true)
    data class UpcomingTournamentSelector(
        override val type: TournamentSelectorType = TournamentSelectorType.Upcoming,
        val region: Region,
        val language: String?,
    ) : TournamentSelector

    @JsonClass(generateAdapter = true)
    data class TournamentIdSelector(
        override val type: TournamentSelectorType = TournamentSelectorType.TournamentId,
        val tournamentId: String,
    ) : TournamentSelector

    @JsonClass(generateAdapter = true)
    data class JoinedTournamentSelector(
        override val type: TournamentSelectorType = TournamentSelectorType.Joined,
        val userId: String,
    ) : TournamentSelector

    /**
     * Carries no data beyond its type, so it serializes to little more than its label.
     */
    @JsonClass(generateAdapter = true)
    data class OnboardingPuzzlesTournamentSelector(
        override val type: TournamentSelectorType = TournamentSelectorType.OnboardingPuzzles,
    ) : TournamentSelector

    /**
     * Each list element is written through the TournamentSelector polymorphic adapter, e.g.
     * TournamentIdSelector(tournamentId = "t1") is tagged "TournamentId", and the same label picks
     * that class when reading.
     */
    @JsonClass(generateAdapter = true)
    data class GetTournamentsData(
        val selectors: List<TournamentSelector>,
    )

    @JsonClass(generateAdapter = true)
    data class JoinTournamentData(
        val tournamentId: String,
    )

    /**
     * runIndex and timezoneOffset default to null, so a caller may pass only tournamentId.
     */
    @JsonClass(generateAdapter = true)
    data class JoinCurrentTournamentBatchData(
        val tournamentId: String,
        val runIndex: Int? = null,
        val timezoneOffset: Int? = null,
    )

    /**
     * Labels for TournamentBatchSelector subtypes, used in the same way as TournamentSelectorType.
     */
    sealed class TournamentBatchSelectorType(override val name: String) : EnumClass {
        object Current : TournamentBatchSelectorType("Current")
        object TournamentBatchId : TournamentBatchSelectorType("TournamentBatchId")
    }

    /**
     * Batches are picked either as the current batch of a tournament or by batch id, one subtype
     * for each.
     */
    sealed interface TournamentBatchSelector {
        val type: TournamentBatchSelectorType
    }

    @JsonClass(generateAdapter = true)
    data class CurrentTournamentBatchSelector(
        override val type: TournamentBatchSelectorType = TournamentBatchSelectorType.Current,
        val tournamentId: String,
    ) : TournamentBatchSelector

    @JsonClass(generateAdapter = true)
    data class TournamentBatchIdSelector(
        override val type: TournamentBatchSelectorType = TournamentBatchSelectorType.TournamentBatchId,
        val tournamentBatchId: String,
    ) : TournamentBatchSelector

    @JsonClass(generateAdapter = true)
    data class GetTournamentBatchesData(
        val selectors: List<TournamentBatchSelector>,
    )

    /**
     * Only one progress selector kind exists, so every progress selector currently carries the
     * "TournamentId" label.
     */
    sealed class TournamentProgressSelectorType(override val name: String) : EnumClass {
        object TournamentId : TournamentProgressSelectorType("TournamentId")
    }

    sealed interface TournamentProgressSelector {
        val type: TournamentProgressSelectorType
    }

    @JsonClass(generateAdapter = true)
    data class TournamentProgressByTournamentIdSelector(
        override val type: TournamentProgressSelectorType = TournamentProgressSelectorType.TournamentId,
        val tournamentId: String,
    ) : TournamentProgressSelector

    @JsonClass(generateAdapter = true)
    data class GetTournamentProgressesData(
        val selectors: List<TournamentProgressSelector>,
    )

    @JsonClass(generateAdapter = true)
    data class TournamentBuyInData(
        val tournamentId: String,
    )

    @JsonClass(generateAdapter = true)
    data class TournamentBuyOnFireData(
        val tournamentId: String,
    )

    /**
     * Payload of the Tournaments event; like the other event payloads it implements
     * TournamentEventData.
     */
    @JsonClass(generateAdapter = true)
    data class TournamentsData(
        val tournaments: List<RemoteTournament>,
    ) : TournamentEventData

    @JsonClass(generateAdapter = true)
    data class TournamentUpdatedData(
        val tournament: RemoteTournament,
    ) : TournamentEventData

    /**
     * Unlike the tournament and progress events, batch events carry the domain TournamentBatch
     * directly rather than a remote entity.
     */
    @JsonClass(generateAdapter = true)
    data class TournamentBatchUpdatedData(
        val batch: TournamentBatch,
    ) : TournamentEventData

    @JsonClass(generateAdapter = true)
    data class TournamentProgressUpdatedData(
        val progress: RemoteTournamentProgress,
    ) : TournamentEventData

    @JsonClass(generateAdapter = true)
    data class TournamentBatchesData(
        val batches: List<TournamentBatch>,
    ) : TournamentEventData

    @JsonClass(generateAdapter = true)
    data class TournamentProgressesData(
        val progresses: List<RemoteTournamentProgress>,
    ) : TournamentEventData

    /**
     * Marker shared by every event payload class declared here, so they can be handled as one
     * sealed family.
     */
    sealed interface TournamentEventData

    /**
     * Uses a getter, so a new map is built on each access; keys are the command constants, values
     * the class of the request payload for that command.
     */
    override val commandDataMap: Map<String, Class<*>> get() = mapOf(
        GetTournaments to GetTournamentsData::class.java,
        JoinTournament to JoinTournamentData::class.java,
        JoinCurrentTournamentBatch to JoinCurrentTournamentBatchData::class.java,
        GetTournamentBatches to GetTournamentBatchesData::class.java,
        GetTournamentProgresses to GetTournamentProgressesData::class.java,
        TournamentBuyIn to TournamentBuyInData::class.java,
        TournamentBuyOnFire to TournamentBuyOnFireData::class.java,
    )

    /**
     * Keys are the event constants, values the class each event's payload is decoded into.
     */
    override val eventDataMap: Map<String, Class<*>> get() = mapOf(
        Tournaments to TournamentsData::class.java,
        TournamentUpdated to TournamentUpdatedData::class.java,
        TournamentBatchUpdated to TournamentBatchUpdatedData::class.java,
        TournamentProgressUpdated to TournamentProgressUpdatedData::class.java,
        TournamentBatches to TournamentBatchesData::class.java,
        TournamentProgresses to TournamentProgressesData::class.java,
    )

    /**
     * Gives each sealed selector type class an adapter that reads and writes it by the name it
     * declares.
     */
    override val adapters: Map<Class<*>, JsonAdapter<*>> get() = mapOf(
        TournamentSelectorType::class.java to SealedEnumClassAdapter(TournamentSelectorType::class) { null },
        TournamentBatchSelectorType::class.java to SealedEnumClassAdapter(TournamentBatchSelectorType::class) { null },
        TournamentProgressSelectorType::class.java to SealedEnumClassAdapter(TournamentProgressSelectorType::class) { null },
    )

    /**
     * The passed maps go on to defaultInitMoshi unchanged; the rest only adds the three selector
     * adapters.
     */
    override fun initMoshi(builder: Moshi.Builder, commandDataMap: Map<String, Class<*>>, eventDataMap: Map<String, Class<*>>) {
        defaultInitMoshi(builder, commandDataMap, eventDataMap)

        // The "type" label maps to one data class per TournamentSelectorType; a selector kind
        // missing from this list has no registered subtype here.
        val selectorAdapter = PolymorphicJsonAdapterFactory
            .newBuilder(TournamentSelector::class.java, "type")
            .withSubtype(UpcomingTournamentSelector::class.java, TournamentSelectorType.Upcoming.name)
            .withSubtype(TournamentIdSelector::class.java, TournamentSelectorType.TournamentId.name)
            .withSubtype(JoinedTournamentSelector::class.java, TournamentSelectorType.Joined.name)
            .withSubtype(OnboardingPuzzlesTournamentSelector::class.java, TournamentSelectorType.OnboardingPuzzles.name)
            .build()

        val batchSelectorAdapter = PolymorphicJsonAdapterFactory
            .newBuilder(TournamentBatchSelector::class.java, "type")
            .withSubtype(CurrentTournamentBatchSelector::class.java, TournamentBatchSelectorType.Current.name)
            .withSubtype(TournamentBatchIdSelector::class.java, TournamentBatchSelectorType.TournamentBatchId.name)
            .build()

        val progressSelectorAdapter = PolymorphicJsonAdapterFactory
            .newBuilder(TournamentProgressSelector::class.java, "type")
            .withSubtype(TournamentProgressByTournamentIdSelector::class.java, TournamentProgressSelectorType.TournamentId.name)
            .build()

        // Moshi.Builder consults factories in the order they were added, so whatever
        // defaultInitMoshi registered is tried before these three.
        builder
            .add(selectorAdapter)
            .add(batchSelectorAdapter)
            .add(progressSelectorAdapter)
    }

    /**
     * Command names, used as keys in commandDataMap.
     */
    const val GetTournaments = "GetTournaments"
    const val JoinTournament = "JoinTournament"
    const val JoinCurrentTournamentBatch = "JoinCurrentTournamentBatch"
    const val GetTournamentBatches = "GetTournamentBatches"
    const val GetTournamentProgresses = "GetTournamentProgresses"
    const val TournamentBuyIn = "TournamentBuyIn"
    const val TournamentBuyOnFire = "TournamentBuyOnFire"

    /**
     * Event names, used as keys in eventDataMap; only Tournaments is visible outside this object.
     */
    const val Tournaments = "Tournaments"
    private const val TournamentUpdated = "TournamentUpdated"
    private const val TournamentBatchUpdated = "TournamentBatchUpdated"
    private const val TournamentProgressUpdated = "TournamentProgressUpdated"
    private const val TournamentBatches = "TournamentBatches"
    private const val TournamentProgresses = "TournamentProgresses"
}
