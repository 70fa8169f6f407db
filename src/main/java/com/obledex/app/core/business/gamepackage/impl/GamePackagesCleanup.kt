/*
 * Deletes game version directories whose last-access timestamp is more than fourteen whole days
 * old. invoke walks a games directory two levels deep, treating each child as a game and each
 * grandchild as a version directory, and reads the epoch-millisecond value stored in that
 * version's .timestamp file. A version with no readable timestamp counts as time zero and is
 * therefore deleted.
 */
package com.obledex.app.core.business.gamepackage.impl

import com.obledex.app.core.logging.EloLogger
import com.obledex.app.core.utils.CompositeDisposable
import com.obledex.app.core.utils.Disposable
import com.obledex.app.core.utils.EloClock
import com.obledex.app.core.utils.IOUtils
import java.io.File
import java.util.Date
import java.util.concurrent.TimeUnit
import kotlin.text.Charsets
import org.koin.core.component.KoinComponent

/**
 * Cleanup downloaded game packages.
 */
internal class GamePackagesCleanup : KoinComponent, Disposable {
  private val logger = EloLogger()
  private val disposable = CompositeDisposable()

  internal operator fun invoke(gamesDir: File) {
    logger.debug("scanning ${gamesDir.name}")
    // listFiles returns null when the path is not a readable directory, so a missing gamesDir does
    // nothing; plain files among the children also list as null in scanGameVersion and are
    // skipped.
    gamesDir.listFiles()?.forEach { gameDir -> scanGameVersion(File(gamesDir, gameDir.name)) }
    logger.debug("finished cleanup")
  }

  private fun scanGameVersion(gameDir: File) {
    gameDir.listFiles()?.forEach { gameVersionDir ->
      val lastAccessTime = readTimestamp(gameVersionDir)
      val lastAccessedDelta = EloClock.currentTimeMillis() - lastAccessTime

      // DAYS.convert truncates, so 14.9 days becomes 14 and is kept while 15.0 days becomes 15 and
      // is deleted; a future timestamp gives a negative delta and is kept.
      if (TimeUnit.DAYS.convert(lastAccessedDelta, TimeUnit.MILLISECONDS) > 14L) {
        logger.debug { "  ${gameDir.name}[${gameVersionDir.name}]: ${Date(lastAccessTime)} -> is older than 7 days; deleting directory" }
        // A false result can still leave part of the tree already removed.
        if (!gameVersionDir.deleteRecursively()) {
          logger.error { "  ${gameDir.name}[${gameVersionDir.name}]: unable to delete directory" }
        }
      } else {
        logger.debug { "  ${gameDir.name}[${gameVersionDir.name}]: ${Date(lastAccessTime)} -> is active" }
      }
    }
  }

  private fun readTimestamp(gameVersionDir: File): Long {
    // A missing file, a read failure or content toLong cannot parse, such as digits followed by a
    // newline, all yield 0.
    return runCatching {
      val timeStampFile = File(gameVersionDir, ".timestamp")

      if (timeStampFile.exists()) {
        return@runCatching IOUtils.readFileToString(timeStampFile, Charsets.UTF_8).toLong()
      }

      return@runCatching 0L
    }.getOrDefault(0L)
  }

  /**
   * Disposal state comes entirely from the internal CompositeDisposable.
   */
  override val isDisposed: Boolean
    get() = disposable.isDisposed

  override fun dispose() {
    disposable.dispose()
  }
}
