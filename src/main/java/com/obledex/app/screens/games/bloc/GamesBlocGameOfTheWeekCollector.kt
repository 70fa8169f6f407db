/*
 * Converts each business game-of-the-week emission into a GameOfTheWeekChanged event posted to the
 * bloc, resolving the game's package and JSON through the bloc's package manager.
 */
package com.obledex.app.screens.games.bloc

import com.obledex.app.core.business.challenge.GameOfTheWeek as BusinessGameOfTheWeek
import com.obledex.app.screens.games.model.GameOfTheWeek
import kotlinx.coroutines.flow.FlowCollector

internal class GamesBlocGameOfTheWeekCollector(
    private val bloc: GamesBloc,
) : FlowCollector<BusinessGameOfTheWeek?> {

    /**
     * The event carries null when the value, its game id, the package or the JSON is null. A
     * non-null result needs all of them. Voting counts as active only when the second part of the
     * voting pair has a non-null vote.
     */
    override suspend fun emit(value: BusinessGameOfTheWeek?) = bloc.add(
        event = GamesEvent.GameOfTheWeekChanged(
            gameOfTheWeek = value
                ?.gameId
                ?.let { gameId ->
                    bloc.gamePackageManager.gamePackage(gameId)
                        ?.let { gamePackage ->
                            bloc.gamePackageManager.gameJson(gameId)
                                ?.let { gameJson -> gamePackage to gameJson }
                        }
                }
                ?.let { (gamePackage, gameJson) ->
                    GameOfTheWeek(
                        challengeId = value!!.challengeId,
                        gamePackage = gamePackage,
                        gameJson = gameJson,
                        endDate = value.endDate,
                        isVotableActive = value.voting?.second?.vote != null,
                    )
                },
        ),
    )

}
