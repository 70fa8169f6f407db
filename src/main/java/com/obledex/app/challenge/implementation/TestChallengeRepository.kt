/*
 * In-memory ChallengeRepository that keeps active challenges, historic challenges and progress
 * records in plain lists, with one mutex around every read and write. Reads filter these lists.
 * Acknowledging a result swaps in an updated progress record. progressUpdates gives a read-only
 * shared view of the subject flow.
 */
package com.obledex.app.challenge.implementation

import com.obledex.app.core.Settings
import com.obledex.app.core.business.challenge.Challenge
import com.obledex.app.core.business.challenge.ChallengeProgress
import com.obledex.app.core.business.challenge.ChallengeProgressUpdateAction
import com.obledex.app.core.coroutines.EventChannel
import com.obledex.app.core.utils.replaceWith
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import org.koin.core.component.KoinComponent
import org.koin.core.component.get

class TestChallengeRepository : ChallengeRepository, KoinComponent {

  private val settings: Settings = get()
  private val progressUpdateSubject: MutableSharedFlow<ChallengeProgress> = EventChannel()
  private val challenges = mutableListOf<Challenge>()
  private val historicChallenges = mutableListOf<Challenge>()
  private val progresses = mutableListOf<ChallengeProgress>()

  private val mutex = Mutex()

  override val progressUpdates: Flow<ChallengeProgress> = progressUpdateSubject.asSharedFlow()

  override suspend fun challenges(active: Boolean?): List<Challenge> {
    return mutex.withLock {
      when (active) {
        // Returns the backing list itself, while the null case builds a new combined list.
        true -> challenges
        false -> historicChallenges
        null -> challenges + historicChallenges
      }
    }
  }

  override suspend fun challenges(ids: Collection<String>): List<Challenge> {
    return mutex.withLock {
      (challenges + historicChallenges).filter { ids.contains(it.challengeId) }
    }
  }

  override suspend fun challengeProgresses(selectors: Collection<RemoteChallengeApi.ChallengeProgressSelector>): List<ChallengeProgress> {
    return mutex.withLock {
      // A progress matches when some selector has its userId and either no challengeId or the same
      // one. For example, selector (u1, null) returns every progress of u1.
      progresses.filter { progress ->
        selectors.any { selector ->
          progress.userId == selector.userId && (selector.challengeId == null || progress.challengeId == selector.challengeId)
        }
      }
    }
  }

  override suspend fun joinChallenge(challengeId: String): ChallengeProgress {
    TODO()
  }

  override suspend fun updateChallengeProgress(
    challengeId: String,
    action: ChallengeProgressUpdateAction,
  ): ChallengeProgress {
    return mutex.withLock {
      // The user comes from settings, so only the current user's progress can be changed.
      val userId = settings.userId ?: ""
      val progress = when (action) {
        is ChallengeProgressUpdateAction.AcknowledgeResult -> {
          // Takes the first progress for this challenge and user and builds an acknowledged copy.
          // replaceWith is given that copy only for entries with the same challenge and user. If
          // no record matches, IllegalArgumentException is thrown.
          progresses
            .firstOrNull { it.challengeId == challengeId && it.userId == userId }
            ?.withResultAcknowledged(true)
            ?.also { updated -> progresses.replaceWith { progress -> updated.takeIf { progress.challengeId == updated.challengeId && progress.userId == updated.userId } } }
            ?: throw IllegalArgumentException("Required value was null.")
        }
        else -> TODO("Not yet implemented")
      }

      progress
    }
  }
}
