/*
 * Keeps the puzzle feature's local cache in one key-value store named "puzzles". Single records
 * (puzzles, progresses, game statuses, settings) sit under their own keys, and IdList records
 * under fixed keys list which records make up each actor collection. Each stream watches one of
 * those list keys and, on every emission, loads the listed records with getAll, so a collection is
 * rebuilt whenever its list is rewritten. Writers store the records before the list. Store
 * initialization is launched in the application scope without being awaited, so nothing here
 * orders other calls after it.
 */
package com.obledex.app.feature.puzzle.data.datasource

import com.obledex.app.core.application.ApplicationScope
import com.obledex.app.core.datastore.ObjectBoxDao
import com.obledex.app.core.datastore.get
import com.obledex.app.core.datastore.getAll
import com.obledex.app.core.datastore.stream
import com.obledex.app.core.logging.EloLogger
import com.obledex.app.core.logging.LogFormatter
import com.obledex.app.core.logging.Marker
import com.obledex.app.core.utils.EloClock
import com.obledex.app.feature.puzzle.data.entities.PuzzleGameStatusForActor
import com.obledex.app.feature.puzzle.data.entities.PuzzleProgressesForActor
import com.obledex.app.feature.puzzle.data.entities.PuzzlesForActor
import com.obledex.app.feature.puzzle.domain.models.Puzzle
import com.obledex.app.feature.puzzle.domain.models.PuzzleGameStatus
import com.obledex.app.feature.puzzle.domain.models.PuzzleProgress
import com.obledex.app.feature.puzzle.domain.models.PuzzleSettings
import kotlin.time.Duration.Companion.days
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.launch

class LocalPuzzleDataSource(
  applicationScope: ApplicationScope,
) {

  private val logger = EloLogger()
  private var withDebugLogs = false
  /**
   * The message lambda only runs while withDebugLogs is true, so message strings are not built
   * otherwise.
   */
  private fun debug(throwable: Throwable? = null, marker: Marker? = null, callback: (LogFormatter.() -> String)) {
    if (withDebugLogs) {
      logger.debug(throwable, marker, callback)
    }
  }

  private val dao = ObjectBoxDao("puzzles")

  init {
    applicationScope.launch {
      dao.initialize(version = DataVersion)
    }
  }

  /**
   * Five days, which is 432,000,000 ms. It is applied to puzzles, progresses and their ID lists.
   */
  private val ttl = 5.days.inWholeMilliseconds

  // region Puzzles
  fun streamPuzzlesForActor(): Flow<PuzzlesForActor?> =
    dao
      .stream<IdList>(key = PuzzlesForActorKey)
      .map { ids ->
        ids ?: return@map null
        val puzzles = dao.getAll<Puzzle>(ids.ids)
        if (puzzles.size == ids.ids.size) {
          // The timestamp comes from the ID list, so it is the write time recorded by
          // putPuzzlesForActor and not the read time.
          PuzzlesForActor(puzzles = puzzles, timestamp = ids.timestamp)
        } else {
          // it can happen that some of the puzzles expired, puzzles will have less elements
          // it's better to return null now and wait for a fresh population
          null
        }
      }

  /**
   * Puzzles are written before the ID list, so a stream emission caused by the list write finds
   * its puzzles. Both writes share one timestamp, while the languages record is written without a
   * ttl or timestamp.
   */
  suspend fun putPuzzlesForActor(puzzles: Collection<Puzzle>, languages: Collection<String>) {
    val timestamp = EloClock.currentTimeMillis()
    dao
      .putAll(
        values = puzzles.associateBy { it.puzzleId },
        ttl = ttl,
        timestamp = timestamp,
      )
    val ids = puzzles.map { it.puzzleId }
    dao.put(PuzzlesForActorKey, IdList(ids), ttl, timestamp)
    dao.put(key = PuzzlesForActorLanguagesKey, data = languages)
  }

  suspend fun listPuzzlesForActorLanguages(): List<String>? {
    return dao
      .get<List<String>>(
        key = PuzzlesForActorLanguagesKey,
      )
  }

  /**
   * Without an ID list this returns early, and the languages record stays in place.
   */
  suspend fun deletePuzzlesForActor() {
    val idList = dao
      .get<IdList>(
        key = PuzzlesForActorKey,
      )
      ?: return

    dao.remove(key = PuzzlesForActorKey)
    dao.remove(key = PuzzlesForActorLanguagesKey)
    // Only puzzles named in the stored list are removed. Puzzles saved alone through putPuzzle and
    // not listed remain.
    dao.removeAll(keys = idList.ids)
  }
  // endregion

  // region Puzzle
  fun streamPuzzleById(puzzleId: String): Flow<Puzzle?> =
    dao.stream<Puzzle>(key = puzzleId)

  suspend fun putPuzzle(puzzle: Puzzle) {
    dao.put(puzzle.puzzleId, puzzle, ttl = ttl)
    dao
      .get<IdList>(
        key = PuzzlesForActorKey,
      )
  }

  suspend fun deletePuzzleById(puzzleId: String) = dao.remove(key = puzzleId)

  /**
   * Progress keys carry the "p:" prefix so they cannot collide with puzzle keys, which are bare
   * IDs. Puzzle "abc" has progress key "p:abc". This getter and progressId below must build the
   * same key.
   */
  private val PuzzleProgress.progressId get() = "p:${this.puzzleId}"
  private fun progressId(puzzleId: String) = "p:$puzzleId"

  /**
   * The ID list is replaced as a whole. Earlier progress records left out of this call stay stored
   * but drop out of the collection stream.
   */
  suspend fun putPuzzleProgressesForActor(progresses: List<PuzzleProgress>) {
    val timestamp = EloClock.currentTimeMillis()
    debug { "putPuzzleProgressesForActor:\n" + progresses.joinToString("\n") }
    dao.putAll(
      values = progresses.associateBy { it.progressId },
      ttl = ttl,
      timestamp = timestamp,
    )
    val progressIds = progresses.map { it.progressId }
    dao.put(
      key = PuzzleProgressesForActorKey,
      data = IdList(progressIds),
      ttl = ttl,
      timestamp = timestamp,
    )
  }

  fun streamPuzzleProgressesForActor(): Flow<PuzzleProgressesForActor?> =
    dao
      .stream<IdList>(key = PuzzleProgressesForActorKey)
      .map { ids ->
        ids ?: return@map null
        // Unlike the puzzles stream, there is no size check here, so the collection is emitted
        // with whatever records getAll returns.
        val progresses = dao.getAll<PuzzleProgress>(ids.ids)
        PuzzleProgressesForActor(progresses = progresses, timestamp = ids.timestamp)
      }

  fun streamPuzzleProgressByPuzzleId(puzzleId: String): Flow<PuzzleProgress?> =
    dao.stream<PuzzleProgress>(key = progressId(puzzleId)).onEach { progress ->
      debug { "streamPuzzleProgressByPuzzleId($puzzleId): $progress" }
    }

  suspend fun putPuzzleProgress(puzzleId: String, progress: PuzzleProgress?) {
    // A mismatch throws IllegalStateException before anything is written.
    if (progress != null && progress.puzzleId != puzzleId) {
      error("progress.puzzleId != puzzleId") // this should never happen
    }

    val progressId = progressId(puzzleId)
    debug { "putPuzzleProgress($puzzleId): $progress" }

    // A null progress stores an empty PuzzleProgress for the puzzle, which resets its progress
    // stream without adding it to the ID list.
    dao.put(
      progressId,
      progress ?: PuzzleProgress(
        puzzleId = puzzleId,
      ),
      ttl = ttl,
    )

    if (progress == null) return
    // This reads, merges and writes the list through a set, so IDs stay unique. A list of [p:a,
    // p:b] plus p:a still holds two IDs. The rewritten list has no ttl argument.
    val progressIds = dao
      .get<IdList>(PuzzleProgressesForActorKey)
      ?.ids
      ?.toSet()
      ?: setOf()

    dao.put(
      PuzzleProgressesForActorKey,
      IdList(progressIds + progressId),
    )
  }
  // endregion

  // region PuzzleGameStatus
  suspend fun putPuzzleGameStatusForActor(puzzleGameStatuses: Collection<PuzzleGameStatus>) {
    // Game statuses are keyed by bare gameId and written without a ttl.
    dao
      .putAll(
        values = puzzleGameStatuses.associateBy { it.gameId },
      )
    val gameIds = puzzleGameStatuses.map { it.gameId }
    dao.put(
      key = PuzzleGameStatusForActor,
      data = IdList(gameIds),
    )
  }

  suspend fun putPuzzleGameStatus(puzzleGameStatus: PuzzleGameStatus) {
    dao
      .put(
        key = puzzleGameStatus.gameId,
        data = puzzleGameStatus,
      )
    // This uses the same merge as putPuzzleProgress, so a repeated gameId adds no duplicate.
    val gameIds = dao
      .get<IdList>(PuzzleGameStatusForActor)
      ?.ids
      ?.toSet()
      ?: setOf()

    dao.put(
      PuzzleGameStatusForActor,
      IdList(gameIds + puzzleGameStatus.gameId),
    )
  }

  fun streamPuzzleGameStatusForActor(): Flow<PuzzleGameStatusForActor?> =
    dao
      .stream<IdList>(key = PuzzleGameStatusForActor)
      .map { ids ->
        ids ?: return@map null
        val statuses = dao.getAll<PuzzleGameStatus>(ids.ids)
        PuzzleGameStatusForActor(status = statuses, timestamp = ids.timestamp)
      }
  // endregion

  // region PuzzleSettings
  suspend fun putPuzzleSettings(puzzleId: String, settings: PuzzleSettings) {
    // Settings use the "ps:" prefix and an eight-day lifetime, separate from the five-day ttl.
    dao.put("ps:$puzzleId", settings, ttl = 8.days.inWholeMilliseconds)
  }

  suspend fun getPuzzleSettings(puzzleId: String) =
    dao.get<PuzzleSettings?>("ps:$puzzleId")
  //endregion

  suspend fun delete(key: String) {
    // no-op
  }

  /**
   * This clears every key in the store, including all ID lists and settings.
   */
  suspend fun deleteAll() = dao.removeAll()

  private companion object {
    private const val PuzzlesForActorKey = "PuzzlesForActor"
    private const val PuzzleProgressesForActorKey = "PuzzleProgressesForActor"
    private const val PuzzleGameStatusForActor = "PuzzleGameStatusForActor"
    private const val PuzzlesForActorLanguagesKey = "PuzzlesForActorLanguages"

    private const val DataVersion = 12
  }
}
