/*
 * Builds the opponent choices for starting a match of one game package: a random human opponent,
 * an AI trainer, and a trainer tied to a given NPC. Each choice is computed only when it applies
 * and is null otherwise. Every computed choice pairs a startability check from
 * MatchStartableUseCase with a cost from StartMatchCostUseCase, both taken for the same user,
 * package and player input. The NPC choice reuses the trainer's startability, level and cost.
 */
package com.obledex.app.feature.gamestart.domain.usecases

import com.obledex.app.billing.domain.usecases.StartMatchCostUseCase
import com.obledex.app.core.business.game.MatchStartable
import com.obledex.app.core.business.game.domain.usecases.MatchStartableUseCase
import com.obledex.app.core.business.game.isGameAvailable
import com.obledex.app.core.business.game.model.Match
import com.obledex.app.core.business.game.model.PlayerInput
import com.obledex.app.core.business.game.model.PlayerType
import com.obledex.app.core.business.gamepackage.GamePackage
import com.obledex.app.core.business.group.Group
import com.obledex.app.core.business.user.NPC
import com.obledex.app.core.business.user.User
import com.obledex.app.feature.gamestart.domain.models.GameStartPlayer
import com.obledex.app.feature.gamestart.domain.models.GameStartPlayers
import com.obledex.app.feature.gamestart.ui.gameprofile.viewmodel.toPlayerInput

class LoadPlayersUseCase(
    private val matchStartable: MatchStartableUseCase,
    private val startMatchCost: StartMatchCostUseCase
) {

    suspend operator fun invoke(
        actorUser: User,
        gamePackage: GamePackage,
        startable: MatchStartable,
        groupKey: Group.Key? = null,
        userId: String? = null,
        activeMatches: List<Match>,
        npc: NPC? = null
    ): GameStartPlayers {

        // Read once and reused in all three conditions below.
        val startableIsGameAvailable = startable.isGameAvailable

        // Passing a userId suppresses the random opponent, as it does the trainer. The random
        // opponent also needs a package that allows two-player matches.
        val randomOpponent = if (
            userId == null &&
            gamePackage.minPlayerCount <= 2 &&
            startableIsGameAvailable
        ) {
            randomOpponent(
                user = actorUser,
                gamePackage = gamePackage,
                activeMatches = activeMatches,
                groupKey = groupKey
            )
        } else {
            null
        }

        val trainer = if (userId == null && startableIsGameAvailable) {
            trainer(
                user = actorUser,
                gamePackage = gamePackage,
                activeMatches = activeMatches,
                groupKey = groupKey
            )
        } else {
            null
        }

        // This depends on the trainer computed above. A package without AI levels therefore never
        // gets an NPC choice, even when an npc is passed.
        val specialTrainer = if (
            npc != null &&
            trainer != null &&
            startableIsGameAvailable
        ) {
            // copy keeps the trainer's startable, aiLevel and cost, and replaces only the NPC
            // fields.
            trainer.copy(
                npc = npc,
                npcId = npc.npcId,
            )
        } else {
            null
        }

        return GameStartPlayers(
            randomOpponent = randomOpponent,
            trainer = trainer,
            npc = specialTrainer
        )
    }

    private suspend fun trainer(
        user: User,
        gamePackage: GamePackage,
        activeMatches: List<Match>,
        groupKey: Group.Key?
    ): GameStartPlayer.Trainer? {
        // Null or empty aiLevels means the package has no trainer. This check also guarantees that
        // the first element read below exists.
        return if (gamePackage.aiLevels.isNullOrEmpty()) {
            null
        } else {
            // Startability is checked with a single AI player input. The cost below is calculated
            // from PlayerInput.trainer for this package.
            val startable = matchStartable(
                actorUser = user,
                playerInputs = listOf(PlayerType.AI.toPlayerInput()),
                gamePackage = gamePackage,
                activeMatches = activeMatches,
                groupKey = groupKey
            )
            // The first listed AI level becomes the trainer's level.
            val aiLevel = gamePackage.aiLevels?.get(0)!!
            val playerInput = PlayerInput.trainer(gamePackage)
            val cost = startMatchCost.invoke(
                actorUser = user,
                gamePackage = gamePackage,
                player = playerInput
            )
            GameStartPlayer.Trainer(
                startable = startable,
                aiLevel = aiLevel,
                cost = cost
            )
        }
    }

    private suspend fun randomOpponent(
        user: User,
        gamePackage: GamePackage,
        activeMatches: List<Match>,
        groupKey: Group.Key?
    ): GameStartPlayer.Random {
        // Startability and cost both use the same randomOpponent input. This function never
        // returns null; whether it runs is decided in invoke.
        val startable = matchStartable(
            actorUser = user,
            playerInputs = listOf(PlayerInput.randomOpponent),
            gamePackage = gamePackage,
            activeMatches = activeMatches,
            groupKey = groupKey
        )
        val cost = startMatchCost.invoke(
            actorUser = user,
            gamePackage = gamePackage,
            player = PlayerInput.randomOpponent
        )
        return GameStartPlayer.Random(
            startable = startable,
            cost = cost
        )
    }
}
