/*
 * Adapts an upcoming calendar day to a lazy-list item: inside a LazyItemScope it renders
 * UpcomingCalendarDay, passing the loaded state's actor avatar URL and default language along with
 * the day and navigator.
 */
package com.obledex.app.feature.tournament.ui.tournamentlist

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import com.obledex.app.core.components.navigator.EloNavigation

private class UpcomingCalendarDayItem(
    private val state: TournamentListViewModel.State.Loaded,
    private val day: CalendarDay,
    private val navigator: EloNavigation,
) {
    @Composable
    operator fun LazyItemScope.invoke() {
        UpcomingCalendarDay(
            actorAvatarURL = state.actor.avatarURL,
            actorDefaultLanguage = state.actor.defaultLanguage,
            calendarDay = day,
            navigator = navigator
        )
    }
}
