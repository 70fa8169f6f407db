/*
 * Shows a tournament batch as a grid of participant slots and animates each slot through its
 * states. TournamentBatchParticipants builds the slot list once per batch with
 * participantSlotList. It passes that same snapshot list to SlotsInteraction and lays the slots
 * out in rows sized to the available width. SlotsInteraction runs a coroutine that rewrites the
 * list in place: it seats new participants and, while the batch is open, counts open slots down to
 * closed. Once the batch is closed it clears unmatched slots, hides other match groups and reports
 * the outcome through onClosed, while ParticipantSlotItem crossfades each slot between its looks.
 */
package com.obledex.app.feature.tournament.ui.tournament.ui

import androidx.compose.animation.Crossfade
import androidx.compose.animation.core.tween
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.width
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.key
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.unit.dp
import com.obledex.app.core.business.user.User
import com.obledex.app.core.logging.EloLogger
import com.obledex.app.core.utils.EloClock
import com.obledex.app.feature.tournament.domain.models.TournamentParticipantUser
import java.util.Date
import kotlin.math.abs
import kotlin.math.max
import kotlin.time.Duration.Companion.milliseconds
import kotlin.time.Duration.Companion.seconds
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive

private val logger = "TournamentBatchParticipants".EloLogger()

@Composable
fun TournamentBatchParticipants(
  actorUser: User,
  participants: List<TournamentParticipantUser>,
  participantCount: Int,
  batchId: String,
  batchIndex: Int,
  closingInterval: Int,
  closed: Boolean,
  logState: TournamentLogState,
  modifier: Modifier = Modifier,
  alpha: Float = 1f,
  onClosed: (BatchState) -> Unit,
) {
  val actorId = actorUser.userId

  // Keyed only on batchId, so the list survives recomposition and later participant changes for
  // the same batch. Those changes are merged in by SlotsInteraction, which receives this same
  // instance and is the only code that changes it after creation.
  val slots = remember(batchId) {
    logger.debug { "creating slots list for $batchId" }
    mutableStateListOf<ParticipantSlot>().apply {
      val slots = participantSlotList(
        participantCount, participants, closingInterval
      )
      addAll(slots)
    }
  }

  SlotsInteraction(
    participants,
    batchId,
    batchIndex,
    closed,
    slots,
    actorId,
    closingInterval,
    logState,
    onClosed
  )

  BoxWithConstraints(
    modifier,
    contentAlignment = Alignment.TopCenter
  ) {
    // Counts the whole participant widths that fit after subtracting the row padding once; toInt
    // truncates, so room for 3.8 widths gives 3 cells per row.
    val rowSize = remember(maxWidth) {
      ((maxWidth - TournamentDefaults.participantRowPadding) / TournamentDefaults.participantWidth).toInt()
    }
    val horizontalArrangement = Arrangement.spacedBy(0.dp, Alignment.CenterHorizontally)

    Column(
      verticalArrangement = Arrangement.spacedBy(6.dp),
      horizontalAlignment = Alignment.Start
    ) {
      // index walks the slot list across all rows, while i counts only the filled cells of the
      // current row; the outer loop ends once every slot has been consumed.
      var index = 0
      while (index < slots.size) {
        Row(
          modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = TournamentDefaults.participantRowPadding),
          horizontalArrangement = horizontalArrangement,
          verticalAlignment = Alignment.Top
        ) {
          // closed slots take no place in the row
          var i = 0
          while (i < rowSize) {
            val slot = slots.getOrNull(index)
            // Past the end of the list the row is padded with empty cells of participant width, so
            // the last row keeps the same column positions as the rows above.
            if (slot == null) {
              Spacer(modifier = Modifier.width(TournamentDefaults.participantWidth))
            } else {
              // Skipping a Closed slot advances index but not i, so the next slot takes this cell
              // and later slots shift left.
              if (slot is ParticipantSlot.Closed) {
                index++
                continue
              }
              // Identity is tied to list position rather than to the participant, so the
              // composable at a position keeps its Crossfade state while that slot's value
              // changes.
              key(index + 1) {
                ParticipantSlotItem(
                  batchIndex, slot, actorId,
                  Modifier
                    .width(TournamentDefaults.participantWidth)
                    .alpha(alpha),
                )
              }
            }
            index++
            i++
          }
        }
      }
    }
  }
}

@Composable
private fun SlotsInteraction(
  participants: List<TournamentParticipantUser>,
  batchId: String,
  batchIndex: Int,
  closed: Boolean,
  slots: SnapshotStateList<ParticipantSlot>,
  actorUserId: String,
  closingInterval: Int,
  logState: TournamentLogState,
  onClosed: (BatchState) -> Unit
) {
  val participantCount = participants.size
  // When the count, batch or closed flag changes, the running coroutine is cancelled and the whole
  // sequence restarts from the current slots. Every step below therefore has to cope with a list
  // that an earlier run already partly processed.
  LaunchedEffect(participantCount, batchId, closed) {
    logger.debug { "launched countdowner batchId=$batchId; participantCount=$participantCount; closed=$closed" }

    // simply update already-occupied slots
    for (i in 0 until slots.size) {
      val occ = slots[i] as? ParticipantSlot.Occupied ?: continue
      // Swaps in fresh participant data by userId; a slot whose participant has left the list
      // keeps its old data.
      val occupant = participants.firstOrNull { it.userId == occ.participant.userId } ?: continue
      slots[i] = occ.copy(participant = occupant)
    }

    // compare new participants with those already added
    val unhandledParticipants = participants.asSequence().filter { participant ->
      slots.filterIsInstance<ParticipantSlot.Occupied>()
        .none { it.participant.userId == participant.userId }
    }

    // replace open slots with new participants if position is available
    var addedParticipant = false
    // The sequence is lazy, so each participant is checked against the slots as already changed by
    // this loop. A userId that appears twice in participants is therefore seated only once.
    for (participant in unhandledParticipants) {
      // favor slots that are neither occupied nor closed
      var slotIndex = slots.indexOfFirst { it !is ParticipantSlot.Occupied && it !is ParticipantSlot.Closed }
      // none left? replace the first closed slot
      if (slotIndex < 0) slotIndex = slots.indexOfFirst { it !is ParticipantSlot.Occupied }
      // indexOfFirst returns -1 only when every slot is Occupied, so participants beyond the slot
      // count are logged and dropped. Otherwise the first Closed slot can be reused.
      if (slotIndex < 0 || slotIndex >= slots.size) {
        logger.debug { "unable to add new participant: slotIndex=$slotIndex <-> slots.size=${slots.size}" }
        continue
      }

      val prev = slots[slotIndex]
      logger.debug { "replacing slot index $slotIndex (${prev::class.java.simpleName}) with occupied ($prev)" }
      slots[slotIndex] = ParticipantSlot.Occupied(participant)
      addedParticipant = true
    }

    if (addedParticipant) {
      // force a delay to show increasing participant count
      delay(1.seconds)
    }

    // wait for order to be complete
    if (!closed) {
      // With nobody joined, the effect ends here with no countdown and no onClosed call, until one
      // of its keys changes.
      if (participants.isEmpty()) return@LaunchedEffect

      // wait until the countdown end relative to the latest join
      val currentTime = EloClock.currentTimeMillis()
      // Despite its name, this is the latest join time, falling back to now; delay returns at once
      // if the target is already past.
      val firstParticipantTime = participants
        .maxByOrNull { it.joinDate.time }
        ?.joinDate
        ?.time
        ?: currentTime

      val desiredCountdownEnd = firstParticipantTime + closingInterval
      delay((desiredCountdownEnd - currentTime).milliseconds)

      // prevent getting stuck in latest interval stage;
      // skip ahead to find proper interval based on users in batch
      var currentClosingInterval = (closingInterval.seconds - (
        (EloClock.currentTimeMillis() - desiredCountdownEnd) %
          (closingInterval * 1000)
        ).milliseconds)

      // iterate through all slots and reduce delay intervals
      while (isActive) {
        // Each pass advances the first waiting slot one step, Open to Closing and then Closing to
        // Closed, so every slot takes two passes. The first Closing uses the skip-ahead interval:
        // closingInterval seconds minus the time elapsed since the target end, modulo one
        // interval. With closingInterval 10 and 23,000 ms elapsed, that is 10 s minus 3 s, giving
        // 7 s. That modulo needs a nonzero closingInterval.
        val i = slots.indexOfFirst {
          it is ParticipantSlot.Closing || it is ParticipantSlot.Open
        }
        // done!
        if (i < 0) break

        logger.debug { "closing slot $i with interval $currentClosingInterval" }
        if (slots[i] is ParticipantSlot.Open) {
          // The countdown shows whole seconds, truncated.
          slots[i] = ParticipantSlot.Closing(currentClosingInterval.inWholeSeconds.toInt())
        } else {
          slots[i] = ParticipantSlot.Closed
        }

        val awaitingSlots = slots.count {
          it is ParticipantSlot.Closing || it is ParticipantSlot.Open
        }
        if (awaitingSlots > 0) {
          logState.addLogEntry(TournamentLogEntry.OpenBatchSlots(awaitingSlots))
        }

        // A slot that just became Closed waits 1 s, and one that became Closing waits the current
        // interval. From then on the interval is closingInterval minus 1 s, so with 10, each later
        // slot takes 9 s plus 1 s, one full interval.
        delay(if (slots[i] == ParticipantSlot.Closed) 1.seconds else currentClosingInterval)
        currentClosingInterval = max(closingInterval - 1, 0).seconds
      }
      // The open branch never reaches onClosed; the batch is reported only after the closed flag
      // flips and the effect restarts into the else branch.
      return@LaunchedEffect
    } else {
      // close currently loading slots
      val actorMatchId = participants.firstOrNull { it.userId == actorUserId }?.matchId
      while (isActive) {
        // Works from the end backwards. It closes every slot that is not Occupied, plus Occupied
        // slots without a matchId other than the actor's, waiting 100 ms between steps so the
        // changes are staggered.
        val index = slots
          .indexOfLast {
            it !is ParticipantSlot.Closed && (
              it !is ParticipantSlot.Occupied ||
                it.participant.matchId == null && it.participant.userId != actorUserId
              )
          }

        // done!
        if (index < 0) break

        slots[index] = ParticipantSlot.Closed
        delay(100.milliseconds)
      }

      // next, reveal occupied slots that match 'matchId'
      if (isActive) {
        // Starts with the first seated participant outside the actor's match; slots sharing
        // actorMatchId stay Occupied and so stay visible.
        var occIndex = slots.indexOfFirst {
          it is ParticipantSlot.Occupied && it.participant.matchId != actorMatchId
        }
        while (isActive && occIndex >= 0) {
          delay(750.milliseconds)

          val occ = slots[occIndex] as ParticipantSlot.Occupied
          val matchId = occ.participant.matchId
          logger.debug { "closing $occIndex with $matchId" }
          // Matched renders at zero alpha, so after each 750 ms pause a whole match group fades
          // out together, and the search then moves to the next group.
          slots[occIndex] = ParticipantSlot.Matched(occ.participant)

          for (i in 0 until slots.size) {
            // The slot at occIndex has already been replaced; this skips any other position that
            // still holds the same instance.
            if (slots[i] === occ) continue
            val occB = slots[i] as? ParticipantSlot.Occupied ?: continue
            if (occB.participant.matchId == matchId) {
              slots[i] = ParticipantSlot.Matched(occB.participant)
            }
          }

          occIndex = slots.indexOfFirst {
            it is ParticipantSlot.Occupied && it.participant.matchId != actorMatchId
          }
        }
      }
    }

    // all slots closed
    val actorUser = participants.firstOrNull { it.userId == actorUserId }
    val actorMatchId = actorUser?.matchId
    // Reached only from the closed branch. A missing actor and an actor without a match both end
    // the batch as plain Closed, each with its own log entry.
    if (actorUser == null || actorMatchId == null) {
      logState.addLogEntry(
        if (actorUser != null) TournamentLogEntry.BatchClosedActorNotMatched
        else TournamentLogEntry.BatchClosedActorNotJoined
      )

      onClosed(BatchState.Closed(batchId))
      return@LaunchedEffect
    }

    // The 2 s wait outlasts the 1 s crossfade of the last Matched slot before the result is logged
    // and reported.
    delay(2.seconds)
    logState.addLogEntry(TournamentLogEntry.BatchClosedActorMatched)

    // Teammates are everyone sharing the actor's matchId, apart from the actor.
    val matchedUsers = participants.filter { it.matchId == actorMatchId && it.userId != actorUserId }
    onClosed(BatchState.ClosedMatched(batchId, batchIndex, actorMatchId, actorUser, matchedUsers))
  }
}

/**
 * Builds the starting order: participants first, in the given order, then Open slots, then Closed
 * slots. currentTimeMillis defaults to the clock, and callers can pass a fixed value.
 */
fun participantSlotList(
  participantCount: Int,
  participants: List<TournamentParticipantUser>,
  closingInterval: Int,
  currentTimeMillis: Long = EloClock.currentTimeMillis()
): List<ParticipantSlot> {
  val slots = ArrayList<ParticipantSlot>(participantCount)

  // first, fill occupied slots
  for (participant in participants) {
    slots.add(ParticipantSlot.Occupied(participant))
  }

  // With no participants, timedOutSeats is skipped and every seat is Open; repeat with a negative
  // count adds nothing.
  if (participants.isEmpty()) {
    // add open slots
    repeat(participantCount - participants.size) { slots.add(ParticipantSlot.Open) }
  } else {
    // count closed slots based on timeout
    val closedSlots = timedOutSeats(participants, currentTimeMillis, closingInterval)

    // add remaining open slots, then the closed ones
    val openSlots = max(0, participantCount - participants.size - closedSlots)
    // Only the open count is clamped at zero, while closed slots are all added. With
    // participantCount 8, 3 participants and 2 timed-out seats, the list is 3 Occupied, 3 Open and
    // 2 Closed. With 7 timed out, it is 3 Occupied and 7 Closed, ten slots.
    repeat(openSlots) { slots.add(ParticipantSlot.Open) }
    repeat(closedSlots) { slots.add(ParticipantSlot.Closed) }
  }

  return slots
}

/**
 * Compares the given participants' join dates and counts the number of timed-out
 * "virtual" participants, incrementing ahead of the last participant given the
 * current time stamp and the given closing interval.
 *
 * This function assumes a valid join order.
 */
private fun timedOutSeats(
  participants: List<TournamentParticipantUser>,
  currentTimeMillis: Long,
  closingInterval: Int
): Int {
  // include a virtual participant placed at 'now' time
  val participantDates = participants.map { it.joinDate }.toMutableList()
  // The extra date at now makes the gap since the latest join count as well.
  participantDates.add(Date(currentTimeMillis))

  // Converts seconds to milliseconds; a closingInterval of 0 makes the division below throw
  // ArithmeticException.
  val interval = closingInterval * 1000L
  return participantDates
    .withIndex()
    .fold(0) { acc, (index, date) ->
      // skip first, we need two dates to compare
      if (index == 0) return@fold acc

      val diff = date.time - participantDates[index - 1].time
      // Integer division counts the whole intervals in each gap, and abs also counts gaps between
      // out-of-order dates. With interval 10 s, joins at 0 and 25,000 ms and now at 47,000 ms, the
      // gaps of 25,000 and 22,000 give 2 + 2 = 4.
      return@fold acc + abs(diff / interval).toInt()
    }
}

@Composable
private fun ParticipantSlotItem(
  batchIndex: Int,
  slot: ParticipantSlot,
  actorUserId: String,
  modifier: Modifier
) {
  // Crossfade compares the old and new slot values and fades between them over 1000 ms, so each
  // list change made by SlotsInteraction animates.
  Crossfade(
    targetState = slot,
    animationSpec = tween(1000),
    label = "ParticipantSlot"
  ) {
    if (it is ParticipantSlot.Occupied) {
      Participant(
        it.participant.user,
        actorUserId == it.participant.userId,
        it.participant.isFriend,
        it.participant.ranking?.rank,
        it.participant.topTenPercent,
        it.participant.onFire,
        modifier,
        it.participant.isNew(batchIndex)
      )
    } else if (it == ParticipantSlot.Open) {
      ParticipantFill(modifier)
    } else if (it is ParticipantSlot.Closing) {
      ParticipantSlotCountdown(it.closingInterval, modifier)
    } else if (it is ParticipantSlot.Matched) {
      // Matched keeps the full participant layout at zero alpha, so the cell stays reserved in its
      // row while its content disappears.
      Participant(
        it.participant.user,
        actorUserId == it.participant.userId,
        it.participant.isFriend,
        it.participant.ranking?.rank,
        it.participant.topTenPercent,
        it.participant.onFire,
        modifier.alpha(0f),
        it.participant.isNew(batchIndex)
      )
    } else {
      // Any other slot, Closed included, renders as a zero-width spacer.
      Spacer(modifier = Modifier.width(0.dp))
    }
  }
}
