/*
 * Turns successive tournament states into a short log of batch events. Each update compares the
 * incoming batch with the one seen last: a new batch id adds a batch-start entry, growth of the
 * same batch's participant list adds join entries for other users, and a switch to closed adds a
 * closing entry. Entries are kept newest first in a snapshot list, so composables reading it
 * recompose when it changes.
 */
package com.obledex.app.feature.tournament.ui.tournament.ui

import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.snapshots.SnapshotStateList

import com.obledex.app.feature.tournament.domain.models.TournamentBatch
import com.obledex.app.feature.tournament.domain.models.TournamentParticipantUser
import com.obledex.app.feature.tournament.domain.models.participant
import com.obledex.app.feature.tournament.ui.tournament.viewmodel.TournamentState

class TournamentLogState {
    val entries = mutableStateListOf<TournamentLogEntry>()

    var actorUserId: String? = null

    private var currentBatch: TournamentBatch? = null

    fun addLogEntry(entry: TournamentLogEntry) {
        // Only consecutive duplicates are dropped, e.g. the same user joining twice in a row is
        // logged once.
        if (entries.firstOrNull() == entry) {
            return
        }

        entries.add(0, entry)

        // Only the three most recent entries are kept
        if (entries.size > 3) {
            entries.removeLastOrNull()
        }
    }

    fun clear() {
        entries.clear()
    }

    fun update(state: TournamentState) {
        actorUserId = state.actor?.userId

        if (state is TournamentState.Started) {
            updateBatch(state.tournamentBatch, state.tournamentBatchParticipants)
        }
    }

    private fun updateBatch(
        currentBatch: TournamentBatch?,
        participants: List<TournamentParticipantUser>
    ) {
        // The same batch object as last time, or null after null, leaves nothing to compare.
        if (this.currentBatch === currentBatch) {
            return
        }

        if (currentBatch != null) {
            if (this.currentBatch?.batchId != currentBatch.batchId) {
                if (currentBatch.index == 0 && currentBatch.participants.isEmpty()) {
                    addLogEntry(TournamentLogEntry.FirstBatch)
                } else if (actorTransferred(currentBatch, actorUserId)) {
                    addLogEntry(TournamentLogEntry.NewBatchActorTransferred)
                } else {
                    addLogEntry(TournamentLogEntry.NewBatch)
                }
            }
            if (this.currentBatch != null && this.currentBatch!!.batchId == currentBatch.batchId) {
                // Only indices past the previously seen count are new, e.g. 2 seen before and 4
                // now gives indices 2 and 3.
                for (i in this.currentBatch!!.participants.size until currentBatch.participants.size) {
                    val userId = currentBatch.participants[i].userId
                    if (userId == actorUserId) {
                        continue
                    }
                    val user = participants
                        .firstOrNull { p -> p.userId == userId }
                        ?.user ?: continue
                    addLogEntry(TournamentLogEntry.UserJoinedBatch(user))
                }
            }

            if (currentBatch.closed
                && (this.currentBatch == null || this.currentBatch!!.closed != currentBatch.closed)
            ) {
                addLogEntry(TournamentLogEntry.BatchClosing)
            }
        }

        // A null batch is stored too, so the next non-null batch counts as new.
        this.currentBatch = currentBatch
    }

    // The actor joined this batch at the moment it was created
    private fun actorTransferred(batch: TournamentBatch, actorUserId: String?): Boolean {
        actorUserId ?: return false
        val actor = batch.participant(actorUserId) ?: return false
        return batch.creationDate == actor.joinDate
    }
}
