/*
 * Builds the InitData that starts a game session. It reads the package's game JSON on the IO
 * dispatcher and turns each match player into an IncomingPlayer with a display name, looked up
 * from user and NPC data. It then combines those players with the moves, acknowledgement,
 * settings, per-actor options and environment flags. The public create returns that InitData
 * together with the JSON's alwaysSwipeWhenInactive flag, and the private helpers derive the
 * options. Collaborators are taken from Koin when the object is constructed, so Koin must already
 * be started.
 */
package com.obledex.app.game.sdkbridge

import android.content.Context
import com.obledex.app.core.application.EloApplication
import com.obledex.app.core.application.EloBuildConfig
import com.obledex.app.core.business.game.model.Acknowledgement
import com.obledex.app.core.business.game.model.Match
import com.obledex.app.core.business.game.model.Move
import com.obledex.app.core.business.game.model.playerByUserId
import com.obledex.app.core.business.game.sdkbridge.IncomingPlayer
import com.obledex.app.core.business.game.sdkbridge.InitData
import com.obledex.app.core.business.game.sdkbridge.Options
import com.obledex.app.core.business.gamepackage.GamePackage
import com.obledex.app.core.business.gamepackage.domain.models.GamePackageFiles
import com.obledex.app.core.business.scoring.absGameScoring
import com.obledex.app.core.json.JsonUtils
import com.obledex.app.core.json.deserialize
import com.obledex.app.core.session.api.Scoring
import com.obledex.app.core.utils.IOUtils
import com.obledex.app.game.PlayerName
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.koin.core.component.KoinComponent
import org.koin.core.component.get

class GameToInitData(
    val actorUserId: String,
    val nativeGameSize: Int,
    val gamePackage: GamePackage,
    val files: GamePackageFiles,
    private val jsonUtils: JsonUtils
) : KoinComponent {

    private val application: EloApplication = get()
    private val eloConfig: EloBuildConfig = get()

    private val playerName = PlayerName(get<Context>(), actorUserId)

    @Suppress("UNCHECKED_CAST")
    suspend fun create(match: Match, moves: List<Move>): Pair<InitData, Boolean> {
        // The file is read on the IO dispatcher, so a caller on the main thread does not block on
        // disk access.
        val gameJsonString = withContext(Dispatchers.IO) {
            IOUtils.readFileToString(
                files.gameJson, Charsets.UTF_8
            )
        }
        val gameJson: Map<String, Any?> = jsonUtils.deserialize(gameJsonString)
        // A missing or non-Boolean value defaults to true.
        val alwaysSwipeWhenInactive = (gameJson["alwaysSwipeWhenInactive"] as? Boolean) ?: true

        val userIds = match.players.mapNotNull { it.userId }
        val users = application.userManager.usersByUserId(userIds)
        val npcs = application.userManager.getNPCs()
        // The list keeps match.players order, so a player's position here matches the playerIndex
        // computed in toOptions.
        val players = match.players.map {
            val npc = npcs[it.npcId]
            IncomingPlayer(
                name = playerName.name(
                    player = it,
                    user = users.firstOrNull { user -> user.userId == it.userId },
                    npc = npc,
                    true
                ),
                aiLevel = it.aiLevel
            )
        }

        return Pair(
            create(match, moves, players, gameJson),
            alwaysSwipeWhenInactive
        )
    }

    private suspend fun create(
        match: Match, moves: List<Move>, players: List<IncomingPlayer>, gameJson: Map<String, Any?>
    ) = InitData(
        players = players,
        moves = moves,
        acknowledge = match.acknowledgement ?: Acknowledgement(
            index = -1,
            backend = -1,
            players = List(players.size) { -1 }
        ),
        settings = (match.settings?.toMutableMap() ?: mutableMapOf()).apply {
            put("elo_seriesLength", match.round)
        },
        options = toOptions(
            match = match,
            gameJson = gameJson,
            actorId = actorUserId,
            scoring = application.scoringManager.absGameScoring(actorUserId, gamePackage.id)
        ),
        game = gameJson,
        environment = hashMapOf(
            "dev" to !eloConfig.isLiveApp,
            "env" to (if (eloConfig.isLiveApp) "live" else "dev")
        )
    )

    private fun toOptions(
        match: Match, gameJson: Map<String, Any?>, actorId: String, scoring: Scoring?
    ) = Options(
        scaleFactor = getScaleFactor(gameJson, nativeGameSize),
        playerIndex = (match.players.indexOf(match.playerByUserId(actorId))).takeIf { it >= 0 }
            ?: 0,
        locale = gamePackage.language,
        showTutorial = (scoring?.statistic?.total ?: 0) <= 3
    )

    private fun getScaleFactor(
        gameJson: Map<String, Any?>,
        gameSize: Int
    ): Float {
        // Without a numeric nativeSize the scale is 1. Otherwise it is the native size the caller
        // passes in divided by the game's; for example, 540 / 1080 gives 0.5.
        val size = (gameJson["nativeSize"] as? Number)?.toFloat() ?: return 1f
        return gameSize / size
    }

    private fun aiLevel(uid: Long) = when {
        uid > 0 -> {
            null
        }
        uid in -100..-109 -> {
            1
        }
        uid in -110..-119 -> {
            2
        }
        uid in -120..-129 -> {
            3
        }
        uid in -130..-139 -> {
            4
        }
        uid in -140..-149 -> {
            5
        }
        else -> 6
    }
}
