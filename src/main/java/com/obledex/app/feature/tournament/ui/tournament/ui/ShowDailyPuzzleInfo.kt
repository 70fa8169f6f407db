/*
 * Asks the use case whether this user should see the daily puzzle info, and if so raises the
 * Compose flag.
 */
package com.obledex.app.feature.tournament.ui.tournament.ui

import androidx.compose.runtime.MutableState
import com.obledex.app.core.business.user.User
import com.obledex.app.feature.puzzle.domain.usecase.ShowDailyPuzzleInfoUseCase

internal suspend fun showDailyPuzzleInfo(
    showDailyPuzzleInfoUseCase: ShowDailyPuzzleInfoUseCase,
    user: User,
    info: MutableState<Boolean>,
) {
    showDailyPuzzleInfoUseCase
        .show(user)
        .apply {
            // A false answer leaves the flag as it was and records nothing as shown.
            if (this) {
                info.value = this
                showDailyPuzzleInfoUseCase.shown()
            }
        }
}
