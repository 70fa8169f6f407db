/*
 * Asks the use case whether the daily puzzle info should appear for actor. If it should, this sets
 * info to true and records the info as shown. A false answer leaves info unchanged.
 */
package com.obledex.app.feature.tournament.ui.tournament.ui

import androidx.compose.runtime.MutableState

import com.obledex.app.core.business.user.User
import com.obledex.app.feature.puzzle.domain.usecase.ShowDailyPuzzleInfoUseCase

internal suspend fun checkDailyPuzzleInfo(
    showDailyPuzzleInfo: ShowDailyPuzzleInfoUseCase,
    actor: User,
    info: MutableState<Boolean>
) {
    val shouldShow = showDailyPuzzleInfo.show(actor)
    if (shouldShow) {
        info.value = shouldShow
        showDailyPuzzleInfo.shown()
    }
}
