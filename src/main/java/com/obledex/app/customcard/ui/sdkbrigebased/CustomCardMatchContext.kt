/*
 * Creates and holds a single-player match for a custom card whose game package lies unpacked on
 * disk. The companion create reads the package's game JSON twice: once typed, to build the
 * GamePackage, and once as a raw map, to pull the optional consumeMode. It then seeds a fresh
 * Match into a MutableStateFlow. Afterwards, emitMatch and onError push new values into the match
 * and error flows that observers read.
 */
package com.obledex.app.customcard.ui.sdkbrigebased

import android.content.Context
import com.obledex.app.core.application.isAppInstalled
import com.obledex.app.core.business.game.AbstractMatchContext
import com.obledex.app.core.business.game.RemoteMatchApi
import com.obledex.app.core.business.game.model.Acknowledgement
import com.obledex.app.core.business.game.model.Match
import com.obledex.app.core.business.game.model.Player
import com.obledex.app.core.business.game.model.PlayerType
import com.obledex.app.core.business.game.model.createAcknowledgement
import com.obledex.app.core.business.game.sdkbridge.AcknowledgeData
import com.obledex.app.core.business.game.sdkbridge.MoveOutData
import com.obledex.app.core.business.gamepackage.GamePackage
import com.obledex.app.core.business.gamepackage.data.entities.GameJson
import com.obledex.app.core.business.gamepackage.domain.models.GamePackageFiles
import com.obledex.app.core.business.gamepackage.toGamePackage
import com.obledex.app.core.json.JsonUtils
import com.obledex.app.core.logging.EloLogger
import com.obledex.app.core.logging.Logger
import com.obledex.app.core.utils.IdUtils
import java.io.FileInputStream
import java.util.Date
import java.util.Locale
import kotlinx.coroutines.flow.MutableStateFlow

class CustomCardMatchContext(
    val consumeMode: CustomCardConsumeMode,
    matchId: String,
    round: Int,
    gamePackage: GamePackage,
    val files: GamePackageFiles,
    override val match: MutableStateFlow<Match>
) : AbstractMatchContext(
    matchId,
    round,
    null,
    gamePackage
) {

    companion object {
        fun create(
            actorUserId: String,
            files: GamePackageFiles,
            context: Context,
            jsonUtils: JsonUtils
        ): CustomCardMatchContext {
            // The acting user is the only current player, with id 0 and already marked as playing.
            val currentPlayer = Player(
                id = 0,
                playing = true,
                playerType = PlayerType.User,
                playerTypeId = actorUserId
            )
            // The "shareable" status lists a short tag for each supported sharing app found
            // installed, and the list is empty when neither app is present.
            val sharedApps = mutableListOf<String>().apply {
                val packageManager = context.packageManager
                if (packageManager.isAppInstalled("com.whatsapp")) {
                    add("whatsapp")
                }
                if (packageManager.isAppInstalled("com.facebook.katana")) {
                    add("fb")
                }
            }
            val locale = Locale.getDefault()
            // Each read opens its own stream, because deserializing consumes it, and use closes it
            // afterwards even on failure.
            val gameJson = FileInputStream(files.gameJson).use {
                jsonUtils.deserialize<GameJson>(it)
            }
            // The key may be missing from the JSON, which yields null here and ADDED further down.
            val consumeModeValue = FileInputStream(files.gameJson).use {
                (jsonUtils.deserialize<Map<String, Any>>(it))["consumeMode"]
            }

            // The language comes from the device's default locale, the width is fixed at 1080, and
            // the base path is a file URL to the unpacked directory, so package assets resolve
            // from disk.
            val gamePackage = gameJson.toGamePackage(
                language = locale.language,
                version = gameJson.version,
                width = listOf(1_080),
                platformBasePath = "file://${files.dir.absolutePath}",
                buildId = 0
            )
            // A newly generated match id and round 1 start the match, and the context reuses both
            // values for its own matchId and round.
            val m = Match(
                matchId = IdUtils.createMatchId(),
                round = 1,
                timestamp = Date(),
                gameId = gameJson.id,
                gameVersion = gameJson.version,
                currentPlayers = listOf(currentPlayer),
                statusData = mapOf(
                    "shareable" to sharedApps
                )
            )
            // The stored files are copied with the language the package resolved, so they match
            // the locale used above.
            return CustomCardMatchContext(
                consumeMode = consumeModeValue
                    ?.let {
                        // A numeric value such as 1 goes to the Number overload and gives ACTIVE.
                        // Anything else is stringified first, so a boolean true becomes "true" and
                        // falls back to ADDED.
                        when (it) {
                            is Number -> CustomCardConsumeMode.of(it)
                            else -> CustomCardConsumeMode.of(it.toString())
                        }
                    } ?: CustomCardConsumeMode.ADDED,
                matchId = m.matchId,
                round = m.round,
                gamePackage = gamePackage,
                files = files.copy(language = gamePackage.language),
                match = MutableStateFlow(m)
            )
        }
    }

    /**
     * Only the latest error is kept, each call replacing the previous one in the flow.
     */
    override fun onError(error: Throwable) {
        this.error.value = error
    }

    override fun emitMatch(match: Match) {
        this.match.value = match
    }

    override val logger: Logger = EloLogger()
    /**
     * The flow starts as null, meaning no error yet.
     */
    override val error: MutableStateFlow<Throwable?> = MutableStateFlow(null)

    /**
     * Acknowledging moves, quitting, changing round limits and processing moves all do nothing in
     * this context.
     */
    override suspend fun acknowledgeMove(match: Match, acknowledge: AcknowledgeData) {
    }

    /**
     * The acknowledgement is derived solely from the given match.
     */
    override suspend fun performAcknowledgeResult(match: Match): Acknowledgement {
        return match.createAcknowledgement()
    }

    override suspend fun quitMatch(reason: RemoteMatchApi.QuitReason, nextMatchId: String?, description: String?) {
    }

    override suspend fun updateMaxRounds(maxRounds: Int?) {
    }

    override fun processMove(match: Match, moveOut: MoveOutData) {
    }
}
