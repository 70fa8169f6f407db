/*
 * Builds a Compose column-content lambda for the given user that passes its boolean state holder
 * on to DailyPuzzleInfo.
 */
package com.obledex.app.feature.tournament.ui.tournament.ui

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import com.obledex.app.core.business.user.User

fun tournamentInfo(actor: User): @Composable ColumnScope.(MutableState<Boolean>) -> Unit =
    { flag -> DailyPuzzleInfo(actor, flag) }
