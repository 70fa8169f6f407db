/*
 * Loads a user's tournament achievements and exposes them as screen state. The init block calls
 * start, and onStart launches a coroutine that waits for the actor user and resolves the target
 * user, leaving the screen if that user is absent. It then fetches achievements, splits them into
 * date sections and posts an Event.Loaded. mapEventToState turns that event into State.Loaded;
 * until then the state stays Loading.
 */
package com.obledex.app.feature.tournament.ui.trophies

import com.obledex.app.core.bloc.Bloc
import com.obledex.app.core.business.gamepackage.GamePackage
import com.obledex.app.core.business.user.User
import com.obledex.app.core.business.user.UserManager
import com.obledex.app.core.business.user.userByUserId
import com.obledex.app.core.components.navigator.EloNavigation
import com.obledex.app.core.components.navigator.NavigationDestination
import com.obledex.app.core.components.navigator.TournamentTrophiesArgs
import com.obledex.app.core.components.screen.ScreenViewModel
import com.obledex.app.feature.tournament.domain.mappers.TournamentAchievementMapper
import com.obledex.app.feature.tournament.domain.models.TournamentAchievement
import com.obledex.app.feature.tournament.domain.models.TournamentAchievementGrouping
import com.obledex.app.feature.tournament.domain.models.TournamentAchievementSelector
import com.obledex.app.feature.tournament.domain.usecase.TournamentAchievementsUseCase
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.emptyFlow
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.launch
import org.threeten.bp.ZonedDateTime

class TournamentTrophiesBloc(
    private val destination: NavigationDestination,
    private val userManager: UserManager,
    private val useCase: TournamentAchievementsUseCase,
    private val mapTournamentAchievements: TournamentAchievementMapper,
    private val navigator: EloNavigation
) : Bloc<TournamentTrophiesBloc.State, TournamentTrophiesBloc.Event>(initialState = State.Loading),
    ScreenViewModel {

    /**
     * Construction fails with IllegalArgumentException if the destination has no args, or if they
     * are not TournamentTrophiesArgs, with a different message for each case.
     */
    private val args: TournamentTrophiesArgs =
        (destination.args ?: throw IllegalArgumentException("no args provided")).let { it as? TournamentTrophiesArgs }
            ?: throw IllegalArgumentException("unable to cast args to ${TournamentTrophiesArgs::class.java.simpleName}")

    /**
     * Kotlin runs initializers in source order, so args is already assigned when start is called
     * here.
     */
    init {
        start()
    }

    override fun onStart() {
        // A missing or wrongly typed selector falls back to Regular, and the grouping falls back
        // to ByMonth in the same way.
        val selector: TournamentAchievementSelector =
            args.selector as? TournamentAchievementSelector ?: TournamentAchievementSelector.Regular
        val grouping: TournamentAchievementGrouping =
            args.grouping as? TournamentAchievementGrouping ?: TournamentAchievementGrouping.ByMonth

        coroutineScope.launch {

            // Suspends until actorUser emits a non-null user and uses only the first one.
            val actor: User = userManager.actorUser.filterNotNull().first()
            // If the user cannot be found, the coroutine navigates back and returns without
            // posting an event, so the state remains Loading.
            val user = userManager.userByUserId(args.userId) ?: run {
                navigator.goBack(
                    destination = destination,
                )
                return@launch
            }

            val achievements = useCase(
                userId = args.userId,
                selector = selector
            )

            // Each group becomes a ByDate divider keyed by its first achievement's timestamp,
            // taken before sorting. Entries in a group are sorted newest first, and sections are
            // ordered by divider time descending, so April 10 comes before March 3. An empty group
            // would make first() throw. Groups with equal key timestamps collapse into one map
            // entry.
            val achievementsWithDividers = mapTournamentAchievements.groupByMonth(achievements)
                .mapKeys { Divider.ByDate(it.value.first().timestamp) }
                .mapValues { (_, value) ->
                    value.sortedByDescending { achievement -> achievement.timestamp }
                }.toList().sortedByDescending { pair -> pair.first.timestamp }

            add(
                Event.Loaded(
                    actor = actor,
                    user = user,
                    selector = selector,
                    grouping = grouping,
                    achievements = achievementsWithDividers
                )
            )
        }
    }

    /**
     * Only Loaded yields a state. Any other event emits nothing and leaves the state unchanged.
     */
    override fun mapEventToState(event: Event): Flow<State> = when (event) {
        is Event.Loaded -> flow {
            emit(
                value = State.Loaded(
                    actor = event.actor,
                    user = event.user,
                    selector = event.selector,
                    grouping = event.grouping,
                    achievements = event.achievements
                )
            )
        }
        else -> emptyFlow()
    }

    sealed class State {

        object Loading : State()

        data class Loaded(
            val actor: User,
            val user: User,
            val selector: TournamentAchievementSelector,
            val grouping: TournamentAchievementGrouping,
            val achievements: List<Pair<Divider, List<TournamentAchievement>>>
        ) : State()
    }

    /**
     * The timestamp orders sections. ByGame also carries a game package, but only ByDate is built
     * here.
     */
    sealed class Divider {

        abstract val timestamp: ZonedDateTime

        data class ByDate(override val timestamp: ZonedDateTime) : Divider()

        data class ByGame(override val timestamp: ZonedDateTime, val gamePackage: GamePackage) :
            Divider()
    }

    /**
     * Loaded carries exactly the fields that State.Loaded copies.
     */
    sealed class Event {

        data class Loaded(
            val actor: User,
            val user: User,
            val selector: TournamentAchievementSelector,
            val grouping: TournamentAchievementGrouping,
            val achievements: List<Pair<Divider, List<TournamentAchievement>>>
        ) : Event()
    }
}
