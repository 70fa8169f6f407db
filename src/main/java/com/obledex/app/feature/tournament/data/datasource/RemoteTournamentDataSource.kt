/*
 * Runs tournament operations over a session manager's command and event channel. Request methods
 * build a named Command with a data payload, send it, and unwrap the reply into remote tournament,
 * batch or progress models. Most requests go through invokeCommand, which switches to the IO
 * dispatcher and casts the reply to the type the caller names. joinTournamentBatch and buyOnFire
 * call the session manager directly and inspect the reply themselves. The observe methods read the
 * session manager's shared event stream, keep one payload type and, when a tournament id is given,
 * only events for that tournament.
 */
package com.obledex.app.feature.tournament.data.datasource

import com.obledex.app.core.business.game.RemoteMatchApi.MatchCreatedData
import com.obledex.app.core.business.user.Region
import com.obledex.app.core.logging.EloLogger
import com.obledex.app.core.logging.Logger
import com.obledex.app.core.session.api.Command
import com.obledex.app.core.session.api.ErrorEventException
import com.obledex.app.core.session.api.SessionManager
import com.obledex.app.core.session.api.TypedEvent
import com.obledex.app.core.session.api.events.ErrorData
import com.obledex.app.feature.tournament.data.datasource.RemoteTournamentApi.CurrentTournamentBatchSelector
import com.obledex.app.feature.tournament.data.datasource.RemoteTournamentApi.GetTournamentBatchesData
import com.obledex.app.feature.tournament.data.datasource.RemoteTournamentApi.GetTournamentProgressesData
import com.obledex.app.feature.tournament.data.datasource.RemoteTournamentApi.GetTournamentsData
import com.obledex.app.feature.tournament.data.datasource.RemoteTournamentApi.JoinCurrentTournamentBatchData
import com.obledex.app.feature.tournament.data.datasource.RemoteTournamentApi.JoinTournamentData
import com.obledex.app.feature.tournament.data.datasource.RemoteTournamentApi.JoinedTournamentSelector
import com.obledex.app.feature.tournament.data.datasource.RemoteTournamentApi.TournamentBatchUpdatedData
import com.obledex.app.feature.tournament.data.datasource.RemoteTournamentApi.TournamentBatchesData
import com.obledex.app.feature.tournament.data.datasource.RemoteTournamentApi.TournamentBuyInData
import com.obledex.app.feature.tournament.data.datasource.RemoteTournamentApi.TournamentBuyOnFireData
import com.obledex.app.feature.tournament.data.datasource.RemoteTournamentApi.TournamentIdSelector
import com.obledex.app.feature.tournament.data.datasource.RemoteTournamentApi.TournamentProgressByTournamentIdSelector
import com.obledex.app.feature.tournament.data.datasource.RemoteTournamentApi.TournamentProgressUpdatedData
import com.obledex.app.feature.tournament.data.datasource.RemoteTournamentApi.TournamentProgressesData
import com.obledex.app.feature.tournament.data.datasource.RemoteTournamentApi.TournamentSelector
import com.obledex.app.feature.tournament.data.datasource.RemoteTournamentApi.TournamentUpdatedData
import com.obledex.app.feature.tournament.data.datasource.RemoteTournamentApi.TournamentsData
import com.obledex.app.feature.tournament.data.datasource.RemoteTournamentApi.UpcomingTournamentSelector
import com.obledex.app.feature.tournament.data.entities.remote.RemoteTournament
import com.obledex.app.feature.tournament.data.entities.remote.RemoteTournamentProgress
import com.obledex.app.feature.tournament.domain.models.TournamentBatch
import com.obledex.app.feature.tournament.domain.repository.JoinTournamentBatchResult
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.filter
import kotlinx.coroutines.flow.filterIsInstance
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.withContext

class RemoteTournamentDataSource(
    private val sessionManager: SessionManager,
) {
    private val logger: Logger = EloLogger()

    // Sends the command on the IO dispatcher and returns the event data cast to the expected type.
    private suspend inline fun <reified T : Any> invokeCommand(
        command: Command,
        persist: Boolean = false,
    ): T {
        return withContext(Dispatchers.IO) {
            // T is reified, so its runtime class is passed to the session manager as the reply
            // type to wait for.
            val event = sessionManager.invoke(command, persist, T::class)
            // Because T is reified, this is a checked cast: a reply of another type throws
            // ClassCastException here. With T = Any, as in buyIn, any non-null data passes. The
            // TypedEvent wrapper is unwrapped at once, so callers only see the payload.
            TypedEvent(event, event.data as T)
        }.data
    }

    suspend fun listTournaments(selectors: List<TournamentSelector>): List<RemoteTournament> {
        // An empty selector list returns an empty result without sending any command.
        if (selectors.isEmpty()) return emptyList()

        val command = Command(
            "GetTournaments",
            data = GetTournamentsData(selectors),
        )
        return invokeCommand<TournamentsData>(command)
            .tournaments
    }

    suspend fun listUpcomingTournaments(
        region: Region,
        language: String?,
    ): List<RemoteTournament> {
        // Sends a single upcoming-tournament selector for the region; the language may be null and
        // is passed through as is.
        val command = Command(
            "GetTournaments",
            data = GetTournamentsData(
                listOf(
                    UpcomingTournamentSelector(
                        region = region,
                        language = language,
                    ),
                ),
            ),
        )
        return invokeCommand<TournamentsData>(command)
            .tournaments
    }

    suspend fun listJoinedTournaments(userId: String): List<RemoteTournament> {
        val command = Command(
            "GetTournaments",
            data = GetTournamentsData(
                listOf(JoinedTournamentSelector(userId = userId)),
            ),
        )
        return invokeCommand<TournamentsData>(command)
            .tournaments
    }

    /**
     * Returns null when no tournament matches the id. If the reply holds several tournaments, only
     * the first is used.
     */
    suspend fun getTournament(tournamentId: String): RemoteTournament? {
        val command = Command(
            "GetTournaments",
            data = GetTournamentsData(
                listOf(TournamentIdSelector(tournamentId = tournamentId)),
            ),
        )
        return invokeCommand<TournamentsData>(command)
            .tournaments
            .firstOrNull()
    }

    suspend fun joinTournament(tournamentId: String): RemoteTournament {
        val command = Command(
            "JoinTournament",
            data = JoinTournamentData(tournamentId),
        )
        return invokeCommand<TournamentUpdatedData>(command)
            .tournament
    }

    /**
     * Returns the first batch from the reply for the current-batch selector, or null when the
     * reply has no batches.
     */
    suspend fun getCurrentTournamentBatch(tournamentId: String): TournamentBatch? {
        val command = Command(
            "GetTournamentBatches",
            data = GetTournamentBatchesData(
                listOf(CurrentTournamentBatchSelector(tournamentId = tournamentId)),
            ),
        )
        return invokeCommand<TournamentBatchesData>(command)
            .batches
            .firstOrNull()
    }

    /**
     * The server may answer a batch join in two ways, so the result is a sealed type instead of
     * one fixed reply type. runIndex and timezoneOffset are passed through unchanged, including
     * when they are null.
     */
    suspend fun joinTournamentBatch(
        tournamentId: String,
        runIndex: Int?,
        timezoneOffset: Int?,
    ): JoinTournamentBatchResult {
        val command = Command(
            "JoinCurrentTournamentBatch",
            data = JoinCurrentTournamentBatchData(
                tournamentId,
                runIndex,
                timezoneOffset,
            ),
        )
        // Both reply classes are passed as acceptable replies. Unlike invokeCommand, this call has
        // no switch to Dispatchers.IO, so it runs on the caller's dispatcher.
        val event = sessionManager.invoke(
            command,
            false,
            TournamentBatchUpdatedData::class,
            MatchCreatedData::class,
        )
        // The reply is mapped to the matching result variant. For example, if joining starts a
        // match straight away, MatchCreatedData yields MatchCreated. Any other payload hits the
        // else branch, and error() throws IllegalStateException.
        when (val data = event.data) {
            is TournamentBatchUpdatedData -> {
                return JoinTournamentBatchResult.BatchUpdated(
                    data.batch,
                )
            }
            is MatchCreatedData -> {
                return JoinTournamentBatchResult.MatchCreated(
                    data.match,
                )
            }
            else -> error(
                message = "invalid event data",
            )
        }
    }

    /**
     * Keeps only TournamentUpdatedData whose tournament id matches (any id when null). Events of
     * other types or for other tournaments are dropped.
     */
    fun observeTournamentUpdated(tournamentId: String?): Flow<RemoteTournament> {
        return sessionManager
            .events
            .map { event -> event.data }
            .filterIsInstance<RemoteTournamentApi.TournamentUpdatedData>()
            .filter { data -> tournamentId == null || data.tournament.tournamentId == tournamentId }
            .map { data -> data.tournament }
    }

    /**
     * Follows the same pattern as observeTournamentUpdated, but for batch updates. A null
     * tournamentId lets every batch update through; otherwise only batches whose tournamentId is
     * equal pass.
     */
    fun observeTournamentBatchUpdated(
        tournamentId: String?,
    ): Flow<TournamentBatch> {
        return sessionManager
            .events
            .map { event -> event.data }
            .filterIsInstance<TournamentBatchUpdatedData>()
            .filter { data -> tournamentId == null || data.batch.tournamentId == tournamentId }
            .map { data -> data.batch }
    }

    /**
     * Example: 65 ids are split into chunks of 30, 30 and 5. That gives three
     * GetTournamentProgresses commands, run one after another inside map. The progress lists are
     * then flattened in chunk order. If any chunk throws, the whole call fails and results from
     * earlier chunks are discarded.
     */
    suspend fun listTournamentProgresses(
        tournamentIds: Collection<String>,
    ): List<RemoteTournamentProgress> {
        // An empty id collection returns an empty list and sends no command.
        if (tournamentIds.isEmpty()) return emptyList()

        // Progresses are requested in chunks of 30 tournament ids.
        return tournamentIds
            .chunked(30)
            .map { chunked ->
                invokeCommand<TournamentProgressesData>(
                    Command(
                        "GetTournamentProgresses",
                        data = GetTournamentProgressesData(
                            chunked.map { id ->
                                TournamentProgressByTournamentIdSelector(tournamentId = id)
                            },
                        ),
                    ),
                ).progresses
            }
            .flatten()
    }

    /**
     * Emits progress updates from the shared event stream. A null tournamentId passes updates for
     * every tournament.
     */
    fun observeTournamentProgressUpdated(
        tournamentId: String?,
    ): Flow<RemoteTournamentProgress> {
        return sessionManager
            .events
            .map { event -> event.data }
            .filterIsInstance<TournamentProgressUpdatedData>()
            .filter { data -> tournamentId == null || data.progress.tournamentId == tournamentId }
            .map { data -> data.progress }
    }

    /**
     * T = Any accepts whatever non-null payload comes back, and the result is ignored. The call
     * only waits until invokeCommand returns or throws.
     */
    suspend fun buyIn(tournamentId: String) {
        invokeCommand<Any>(
            Command(
                "TournamentBuyIn",
                data = TournamentBuyInData(tournamentId),
            ),
        )
    }

    suspend fun buyOnFire(tournamentId: String) {
        // This call uses the session manager's default arguments for the rest of its parameters.
        // It goes straight to invoke, not through invokeCommand, so there is no dispatcher switch
        // and no reply-type cast.
        val event = sessionManager.invoke(
            Command(
                "TournamentBuyOnFire",
                data = TournamentBuyOnFireData(tournamentId),
            ),
        )
        val data = event.data
        // An ErrorData reply is raised as ErrorEventException, which carries both the event and
        // its error data. Any other reply is treated as success and otherwise ignored.
        if (data is ErrorData) {
            throw ErrorEventException(
                event,
                data,
            )
        }
    }
}
