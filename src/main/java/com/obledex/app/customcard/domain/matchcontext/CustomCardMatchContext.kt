package com.obledex.app.customcard.domain.matchcontext

import android.content.Context
import android.content.pm.PackageManager
import com.obledex.app.core.application.isAppInstalled
import com.obledex.app.core.business.game.AbstractMatchContext
import com.obledex.app.core.business.game.RemoteMatchApi
import com.obledex.app.core.business.game.model.Acknowledgement
import com.obledex.app.core.business.game.model.Match
import com.obledex.app.core.business.game.model.MatchKey
import com.obledex.app.core.business.game.model.Player
import com.obledex.app.core.business.game.model.PlayerType
import com.obledex.app.core.business.game.model.createAcknowledgement
import com.obledex.app.core.business.game.sdkbridge.MoveOutData
import com.obledex.app.core.business.gamepackage.GamePackage
import com.obledex.app.core.business.gamepackage.toGamePackage
import com.obledex.app.core.business.gamepackage.data.entities.GameJson
import com.obledex.app.core.business.gamepackage.domain.models.GamePackageFiles
import com.obledex.app.core.json.JsonUtils
import com.obledex.app.core.logging.EloLogger
import com.obledex.app.core.logging.Logger
import com.obledex.app.core.utils.IdUtils
import com.obledex.app.customcard.domain.models.CustomCardConsumeMode
import java.io.FileNotFoundException
import java.util.Date
import java.util.Locale
import kotlinx.coroutines.flow.MutableStateFlow
import kotlin.reflect.typeOf

class CustomCardMatchContext(

  val consumeMode: CustomCardConsumeMode,
  matchId: String,
  round: Int,
  gamePackage: GamePackage,
  val files: GamePackageFiles,

  override val match: MutableStateFlow<Match>,

  ) : AbstractMatchContext(matchId, round, null, gamePackage) {

  override val logger: Logger = EloLogger()
  /**
   * Holds null until onError stores the first failure; later failures overwrite it.
   */
  override val error: MutableStateFlow<Throwable?> = MutableStateFlow(value = null)

  override fun onError(error: Throwable) {
    this.error.value = error
  }

  override fun emitMatch(match: Match) {
    // StateFlow only notifies collectors when the new value differs from the current one by
    // equality.
    this.match.value = match
  }

  /**
   * Incoming moves are ignored, so the match flow changes only through emitMatch.
   */
  override fun processMove(match: Match, moveOut: MoveOutData) {
  }


  override suspend fun quitMatch(reason: RemoteMatchApi.QuitReason, nextMatchId: String?, description: String?) {
  }

  override suspend fun updateMaxRounds(maxRounds: Int?) {
  }

  /**
   * Built directly from the given match with no other call involved.
   */
  override suspend fun performAcknowledgeResult(match: Match): Acknowledgement {
    return match.createAcknowledgement()
  }

  override suspend fun acknowledgeMove(
    match: MatchKey,
    acknowledge: Acknowledgement?,
  ) {
    // Nothing to do
  }


  companion object {
    /**
     * FileNotFoundException comes from opening files.gameJson; deserialization failures also
     * propagate to the caller.
     */
    @Throws(FileNotFoundException::class)
    fun create(
      actorUserId: String,
      files: GamePackageFiles,
      context: Context,
      jsonUtils: JsonUtils,
    ): CustomCardMatchContext {
      val actorPlayer = Player(
        index = 0,
        userId = actorUserId,
        type = PlayerType.User,
      )

      // Each of two apps that is installed adds its short tag here, and the list ends up in the
      // match settings under "shareable".
      val havePackages = mutableListOf<String>()
      val packageManager: PackageManager = context.packageManager
      if (packageManager.isAppInstalled("com.whatsapp")) {
        havePackages.add("whatsapp")
      }
      if (packageManager.isAppInstalled("com.facebook.katana")) {
        havePackages.add("fb")
      }

      val deviceLocale: Locale = Locale.getDefault()
      // use closes the stream even if deserialization throws.
      val gameJson: GameJson =
        files.gameJson.inputStream().use {
          jsonUtils.deserialize<GameJson>(it, typeOf<GameJson>())
        }

      // This is a second read of the same file as an untyped map. A numeric value such as 2 gives
      // CLICK, a string "1" gives ACTIVE, and a missing key or null value gives ADDED.
      val consumeMode: CustomCardConsumeMode =
        files.gameJson.inputStream().use {
          (jsonUtils.deserialize<kotlin.collections.Map<String, Any>>(it, typeOf<kotlin.collections.Map<String, Any>>())["consumeMode"])?.let {
            if (it is Number) {
              CustomCardConsumeMode.of(it)
            } else {
              CustomCardConsumeMode.of(it.toString())
            }
          } ?: CustomCardConsumeMode.ADDED
        }

      // The fixed size list holds only 1080, and the base URL points at the package directory on
      // disk.
      val gamePackage =
        gameJson.toGamePackage(
          language = deviceLocale.language,
          version = gameJson.version,
          sizes = listOf(1080),
          baseUrl = "file://" + files.dir.absolutePath,
         )

      // Takes the language the built package ended up with, which the copied files then carry,
      // instead of reusing the device language directly.
      val language = gamePackage.language

      val match = Match(
        matchId = IdUtils.createMatchId(),
        round = 1,
        creationDate = Date(),
        gameId = gameJson.id,
        gameVersion = gameJson.version,
        settings = mapOf("shareable" to havePackages),
        finished = false,
        creatorId = actorUserId,
        players = listOf(actorPlayer),
      )
      // The matchId and round are taken from the new Match so the base context and the flow's
      // match agree.
      return CustomCardMatchContext(
        consumeMode = consumeMode,
        matchId = match.matchId,
        round = match.round,
        gamePackage = gamePackage,
        files = files.copy(language = language),
        match = MutableStateFlow(match),
      )
    }
  }
}
