/*
 * Turns a player statement into display text by choosing a string resource from its focus, then
 * filling that resource with the statement's user name and game package name.
 */
package com.obledex.app.game.view

import android.content.Context
import com.obledex.app.game.R
import com.obledex.app.game.model.PlayerStatement
import com.obledex.app.game.model.PlayerStatementFocus
import kotlin.random.Random

fun PlayerStatement.getString(context: Context): String {
    // The when is used as a value with no else branch, so it must cover every focus; adding a
    // focus value will not compile until it gets a branch here.
    val resId = when (focus) {
        // Rookie1, EloScore1 and EloScore2 each pick one of two wordings at random on every call,
        // so the same statement can render differently twice; every other focus has one fixed
        // wording.
        PlayerStatementFocus.Rookie1 -> if (Random.nextBoolean()) R.string.PlayerStatement_Focus_Rookie1_Variant1 else R.string.PlayerStatement_Focus_Rookie1_Variant2
        PlayerStatementFocus.EloScore1 -> if (Random.nextBoolean()) R.string.PlayerStatement_Focus_EloScore1_Variant1 else R.string.PlayerStatement_Focus_EloScore1_Variant2
        PlayerStatementFocus.EloScore2 -> if (Random.nextBoolean()) R.string.PlayerStatement_Focus_EloScore2_Variant1 else R.string.PlayerStatement_Focus_EloScore2_Variant2
        PlayerStatementFocus.EloScore3 -> R.string.PlayerStatement_Focus_EloScore3
        PlayerStatementFocus.EloScore4 -> R.string.PlayerStatement_Focus_EloScore4
        PlayerStatementFocus.Newbie1 -> R.string.PlayerStatement_Focus_Newbie1
        PlayerStatementFocus.Newbie2 -> R.string.PlayerStatement_Focus_Newbie2
        PlayerStatementFocus.Newbie3 -> R.string.PlayerStatement_Focus_Newbie3
        PlayerStatementFocus.Newbie4 -> R.string.PlayerStatement_Focus_Newbie4
        PlayerStatementFocus.GameOfTheWeek1 -> R.string.PlayerStatement_Focus_GameOfTheWeek1
        PlayerStatementFocus.GameOfTheWeek2 -> R.string.PlayerStatement_Focus_GameOfTheWeek2
        PlayerStatementFocus.HighMatchCount1 -> R.string.PlayerStatement_Focus_HighMatchCount1
        PlayerStatementFocus.HighMatchCount2 -> R.string.PlayerStatement_Focus_HighMatchCount2
        PlayerStatementFocus.HighMatchCount3 -> R.string.PlayerStatement_Focus_HighMatchCount3
        PlayerStatementFocus.Friend -> R.string.PlayerStatement_Focus_Friend
        PlayerStatementFocus.FirstSeriesMatch -> R.string.PlayerStatement_Focus_FirstSeriesMatch
    }
    // Every resource receives the same two format arguments in the same order, username first and
    // package name second, so each string's placeholders must follow that order.
    return context.getString(
        resId,
        user.username,
        gamePackage.name
    )
}
