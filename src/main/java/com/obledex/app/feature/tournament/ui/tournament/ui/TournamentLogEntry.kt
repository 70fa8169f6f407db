/*
 * Lists the events the tournament log can show, with fixed events as singletons and events that
 * carry a user or a count as data classes.
 */
package com.obledex.app.feature.tournament.ui.tournament.ui

import com.obledex.app.core.business.user.User
import com.obledex.app.core.utils.IdUtils

sealed class TournamentLogEntry {
    /**
     * Set once per instance, so each singleton keeps one id, while data-class equality ignores
     * this id and compares only constructor values.
     */
    val id: String = IdUtils.generateId()

    object FirstBatch: TournamentLogEntry()
    object NewBatch: TournamentLogEntry()
    object NewBatchActorTransferred: TournamentLogEntry()
    object ActorJoiningBatch: TournamentLogEntry()
    data class UserJoinedBatch(val user: User): TournamentLogEntry()
    data class OpenBatchSlots(val count: Int): TournamentLogEntry()
    object BatchClosedActorMatched: TournamentLogEntry()
    object BatchClosedActorNotJoined: TournamentLogEntry()
    object BatchClosedActorNotMatched: TournamentLogEntry()
    object BatchClosing: TournamentLogEntry()
}
