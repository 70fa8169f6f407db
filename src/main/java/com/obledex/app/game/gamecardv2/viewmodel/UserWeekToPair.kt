/*
 * Joins a user and a game of the week into the Pair that FinalResultsBlock takes as input.
 */
package com.obledex.app.game.gamecardv2.viewmodel

import com.obledex.app.core.business.challenge.GameOfTheWeek
import com.obledex.app.core.business.user.User

internal class UserWeekToPair : suspend (User, GameOfTheWeek) -> Pair<User, GameOfTheWeek> {
    override suspend fun invoke(user: User, week: GameOfTheWeek): Pair<User, GameOfTheWeek> = user to week
}
