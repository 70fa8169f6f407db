/*
 * Adapts a finished calendar day to a lazy-list item: inside a LazyItemScope it renders
 * FinishedCalendarDay with the loaded state's actor avatar URL, passing the day and navigator
 * through unchanged.
 */
package com.obledex.app.feature.tournament.ui.tournamentlist

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import com.obledex.app.core.components.navigator.EloNavigation

private class FinishedCalendarDayItem(
    private val state: TournamentListViewModel.State.Loaded,
    private val day: CalendarDayFinished,
    private val navigator: EloNavigation,
) {
    @Composable
    operator fun LazyItemScope.invoke() {
        FinishedCalendarDay(
            avatarURL = state.actor.avatarURL,
            calendarDayFinished = day,
            navigator = navigator
        )
    }
}
