/*
 * Renders a user's profile screen as a lazy list driven by a UserProfileBloc's state. UserProfile
 * finds the bloc, collects its state and shows one of three things: a loading indicator, an error
 * empty state, or the loaded list. For the loaded list, userProfileContent decides which sections
 * appear, based on whether the user is deleted or suspended and on which optional data is present.
 * Taps go back to the bloc as UserProfileEvent values through one remembered handler, except the
 * heart count row, which navigates to the hearts screen directly.
 */
package com.obledex.app.feature.user.ui.profile.ui

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.obledex.app.compose.ui.EloTextButton
import com.obledex.app.compose.ui.EloDivider
import com.obledex.app.compose.ui.EloTheme
import com.obledex.app.compose.ui.EmptyStateView
import com.obledex.app.compose.ui.Loading
import com.obledex.app.compose.ui.ProvideOnlineStatus
import com.obledex.app.compose.ui.heartcounter.HorizontalHeartCounter
import com.obledex.app.compose.ui.navigation.LocalViewModel
import com.obledex.app.core.android.assets.EloEmptyStateUris
import com.obledex.app.core.business.user.User
import com.obledex.app.core.business.user.isDeleted
import com.obledex.app.core.components.navigator.EloNavigation
import com.obledex.app.core.components.navigator.NavigationViewModel
import com.obledex.app.core.components.screen.ScreenName
import com.obledex.app.feature.user.R
import com.obledex.app.feature.user.actor.profile.ui.ComparisonStatistic
import com.obledex.app.feature.user.actor.profile.ui.UserScoringStatistic
import com.obledex.app.feature.user.ui.profile.bloc.UserProfileBloc
import com.obledex.app.feature.user.ui.profile.bloc.UserProfileEvent
import com.obledex.app.feature.user.ui.profile.bloc.UserProfileState
import org.koin.compose.currentKoinScope
import org.koin.core.context.GlobalContext

@Composable
fun UserProfile() {
    // Spread into getViewModel as its extra arguments; since the array is empty, none are passed.
    val parameters = arrayOf<Any?>()
    // Taken from the global Koin context and used only to read the current screen when no local
    // view model is provided.
    val navigation = GlobalContext.get().get<EloNavigation>()
    val localViewModel = LocalViewModel.current
    // Resolve the bloc from the local view model or from the current screen's navigation view model.
    val bloc = remember(parameters) {
        // A view model from LocalViewModel wins; the current screen's view model is only the
        // fallback, and requireNotNull throws with the screen name if neither exists.
        val current = localViewModel
            ?: navigation.navigatorController.state.value.currentScreen?.viewModel
        requireNotNull(current) {
            "no view model associated with screen ${navigation.navigatorController.state.value.currentScreen?.name}"
        }
        // Either value is used as the bloc directly, or it is cast to NavigationViewModel to look
        // one up; a value that is neither throws ClassCastException at the cast.
        if (current is UserProfileBloc) {
            current
        } else {
            (current as NavigationViewModel).getViewModel(UserProfileBloc::class, *parameters)
        }
    }
    // Seeding with currentState lets the first frame show the bloc's present state rather than
    // waiting for an emission.
    val state = bloc.collectAsState(bloc.currentState).value
    // Remembered per bloc so the handler keeps one identity across recompositions, which keeps the
    // remembered content lambda below valid.
    val eventHandler = remember(bloc) { { ev: UserProfileEvent -> bloc.add(ev) } }
    when (state) {
        is UserProfileState.Loading -> {
            Loading()
        }
        is UserProfileState.LoadingError -> {
            EmptyStateView(
                stringResource(R.string.user_profile_error_headline),
                null,
                EloEmptyStateUris.search,
            )
        }
        is UserProfileState.Loaded -> {
            ProvideOnlineStatus {
                // Deleted and suspended users are treated alike; the same flag hides most sections
                // below.
                val isDeletedUser = (state as UserProfileState.Loaded).user.isDeleted ||
                    (state as UserProfileState.Loaded).user.isSuspended()
                // Remembered on state, handler and flag, so LazyColumn gets the same content
                // lambda until one of them changes.
                val content: LazyListScope.() -> Unit =
                    remember(state, eventHandler, isDeletedUser) {
                        {
                            userProfileContent(isDeletedUser, state, eventHandler, this)
                        }
                    }
                LazyColumn(
                    modifier = Modifier.fillMaxSize(),
                    contentPadding = PaddingValues(bottom = 20.dp),
                    content = content,
                )
            }
        }
    }
}

/**
 * Expects a Loaded state; every cast below throws otherwise. Items are added in display order, and
 * most sections are preceded by their own divider item.
 */
private fun userProfileContent(
    isDeletedUser: Boolean,
    state: UserProfileState,
    eventHandler: (UserProfileEvent) -> Unit,
    lazyListScope: LazyListScope,
) {
    // The header is shown for every loaded profile, deleted or suspended users included.
    lazyListScope.item(key = "header") {
        UserProfileHeader(state as UserProfileState.Loaded, eventHandler)
    }
    // Bookmarks need three conditions: the user is not deleted, bookmark data is present, and
    // withCTA is set.
    if (!isDeletedUser && (state as UserProfileState.Loaded).gameBookmarks != null &&
        (state as UserProfileState.Loaded).withCTA
    ) {
        lazyListScope.item {
            EloDivider()
        }
        lazyListScope.item(key = "bookmarks") {
            UserProfileGameBookmarks(state as UserProfileState.Loaded, eventHandler)
        }
    }
    // Not gated on isDeletedUser, so the scoring statistic also appears for deleted or suspended
    // users. After this cast, state is smart-cast to Loaded, so later reads like
    // state.comparisonStatistic need no cast.
    if ((state as UserProfileState.Loaded).scoringStatistic != null) {
        lazyListScope.item {
            EloDivider()
        }
        lazyListScope.item(key = "statistic") {
            UserScoringStatistic(
                user = (state as UserProfileState.Loaded).user,
                isActor = false,
                scoringStatistic = (state as UserProfileState.Loaded).scoringStatistic!!,
                modifier = Modifier.fillMaxWidth(),
            )
        }
    }
    // A comparison with a total of 0 is hidden like a missing one.
    if (!isDeletedUser &&
        state.comparisonStatistic != null &&
        state.comparisonStatistic.total > 0
    ) {
        lazyListScope.item {
            EloDivider()
        }
        lazyListScope.item(key = "comparison") {
            ComparisonStatistic(
                user = (state as UserProfileState.Loaded).user,
                statistic = state.comparisonStatistic,
                modifier = Modifier.fillMaxWidth(),
                actor = (state as UserProfileState.Loaded).actor,
            )
        }
        // Nested in the comparison branch, so the running-matches button only appears alongside
        // the comparison. activeMatches chooses the plural form and also fills the count in the
        // text, e.g. 3 gives the plural form with 3 in it.
        if ((state as UserProfileState.Loaded).activeMatches > 0) {
            lazyListScope.item(key = "active_matches") {
                TextButton(
                    text = LocalContext.current.resources.getQuantityString(
                        R.plurals.user_profile_running_matches,
                        (state as UserProfileState.Loaded).activeMatches,
                        (state as UserProfileState.Loaded).activeMatches,
                    ),
                    onClick = remember(eventHandler) {
                        { eventHandler(UserProfileEvent.ShowOpenGames) }
                    },
                )
            }
        }
    }
    // The divider and achievements share one item so they are laid out and recycled together.
    if (!isDeletedUser && (state as UserProfileState.Loaded).latestTournamentAchievements.puzzles.isNotEmpty()) {
        lazyListScope.item(key = "puzzle_achievements") {
            EloDivider()
            UserTournamentPuzzleAchievements(
                user = (state as UserProfileState.Loaded).user,
                trophyCounts = (state as UserProfileState.Loaded).latestTournamentAchievements.puzzles,
                modifier = Modifier.padding(vertical = 12.dp),
            )
        }
    }
    // When tournament trophies exist, the heart count is drawn inside this item. Otherwise it gets
    // its own item. For example, with no trophies and heartCount 5, the heart_count item shows
    // with dividers above and below; this else branch also runs for deleted users.
    if (!isDeletedUser && (state as UserProfileState.Loaded).latestTournamentAchievements.tournaments.isNotEmpty()) {
        lazyListScope.item(key = "tournament_achievements") {
            EloDivider()
            UserTournamentTrophies(
                user = (state as UserProfileState.Loaded).user,
                tournamentAchievements = (state as UserProfileState.Loaded).latestTournamentAchievements.tournaments,
                modifier = Modifier.padding(top = 20.dp),
            )
            if ((state as UserProfileState.Loaded).heartCount > 0) {
                UserHeartCount(
                    user = (state as UserProfileState.Loaded).user,
                    count = (state as UserProfileState.Loaded).heartCount,
                    modifier = Modifier.padding(top = 20.dp),
                )
            }
            // Closes the trophies block with a divider whether or not the heart count was drawn.
            EloDivider(modifier = Modifier.padding(top = 20.dp))
        }
    } else if ((state as UserProfileState.Loaded).heartCount > 0) {
        lazyListScope.item(key = "heart_count") {
            EloDivider()
            UserHeartCount(
                user = (state as UserProfileState.Loaded).user,
                count = (state as UserProfileState.Loaded).heartCount,
                modifier = Modifier.padding(vertical = 20.dp),
            )
            EloDivider()
        }
    }
    // The footer, which carries the invite, link and relationship data, is left out for deleted or
    // suspended users.
    if (!isDeletedUser) {
        lazyListScope.item {
            EloDivider()
        }
        lazyListScope.item(key = "footer") {
            UserProfileFooter(
                actor = (state as UserProfileState.Loaded).actor,
                user = (state as UserProfileState.Loaded).user,
                invitedBy = (state as UserProfileState.Loaded).invitedBy,
                invited = (state as UserProfileState.Loaded).invited,
                userLink = (state as UserProfileState.Loaded).userLink,
                relationship = (state as UserProfileState.Loaded).relationship,
                modifier = Modifier.fillMaxWidth(),
            )
        }
    }
}

/**
 * Centres the text button across the full width, with 15dp vertical padding and the theme's
 * secondary colour.
 */
@Composable
private fun TextButton(
    text: String,
    onClick: () -> Unit,
) {
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .padding(vertical = 15.dp),
        contentAlignment = Alignment.Center,
    ) {
        EloTextButton(
            onClick = onClick,
            text = text,
            color = EloTheme.colors.secondaryColor,
        )
    }
}

@Composable
private fun UserHeartCount(
    user: User,
    count: Int,
    modifier: Modifier = Modifier,
) {
    // Navigation here comes from the current Koin scope, not GlobalContext as in UserProfile; it
    // is remembered per scope.
    val scope = currentKoinScope()
    val navigation = remember(scope) { scope.get<EloNavigation>() }
    // The click lambda is remembered per navigation instance, and the modifier makes the whole
    // row, counter and caption, open the Hearts screen.
    val onClick = remember(navigation) {
        { navigation.navigate(ScreenName.Hearts) }
    }
    Row(
        modifier = modifier.clickable(onClick = onClick),
        verticalAlignment = Alignment.Top,
    ) {
        HorizontalHeartCounter(
            count = count,
            modifier = Modifier.padding(start = 30.dp),
        )
        // The caption is the heart-count info string with the user's username filled in; the end
        // padding mirrors the counter's 30dp start inset.
        Text(
            modifier = Modifier.padding(start = 12.dp, end = 30.dp),
            text = stringResource(R.string.user_profile_heart_count_info, user.username),
            color = EloTheme.colors.contentColor,
            style = EloTheme.typography.caption,
        )
    }
}
