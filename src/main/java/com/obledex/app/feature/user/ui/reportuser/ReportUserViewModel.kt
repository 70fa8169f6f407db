/*
 * Holds the state for reporting one user, whose id comes from the destination's ReportUserArgs.
 * Property initializers run in declaration order, so args is validated before the init block reads
 * args.userId. The init block loads the user into State. Each Report event launches the report use
 * case on applicationScope and does not change State.
 */
package com.obledex.app.feature.user.ui.reportuser

import com.obledex.app.core.application.ApplicationScope
import com.obledex.app.core.business.user.User
import com.obledex.app.core.business.user.UserManager
import com.obledex.app.core.business.user.userByUserId
import com.obledex.app.core.components.navigator.NavigationDestination
import com.obledex.app.core.components.navigator.ReportUserArgs
import com.obledex.app.core.domain.models.ReportUserReason
import com.obledex.app.core.domain.usecases.ReportUserUseCase
import com.obledex.app.core.statereducer.AbstractStateReducerFlowViewModel

import kotlinx.coroutines.launch

class ReportUserViewModel(
    val destination: NavigationDestination,
    private val userManager: UserManager,
    private val reportUser: ReportUserUseCase,
    private val applicationScope: ApplicationScope,
) : AbstractStateReducerFlowViewModel<ReportUserViewModel.State, ReportUserViewModel.Event>(
    initialState = State()
) {
    /**
     * Throws IllegalArgumentException when the destination has no args or carries args of another
     * type.
     */
    val args: ReportUserArgs = run {
        val args = requireNotNull(destination.args) { "no args provided" }
        requireNotNull(args as? ReportUserArgs) {
            "unable to cast args to ${ReportUserArgs::class.java.simpleName}"
        }
    }

    sealed interface Event {
        data class Report(val reason: ReportUserReason) : Event
    }


    data class State(
        val user: User? = null,
    )

    init {
        /**
         * State.user stays null until this load finishes, and it stays null if the lookup yields
         * no user.
         */
        coroutineScope.launch {
            val user = userManager.userByUserId(args.userId)
            updateState { it.copy(user = user) }
        }
    }

    override fun reduce(state: State, event: Event): State? {
        when (event) {
            is Event.Report -> {
                // Runs on applicationScope rather than the view model's coroutineScope, with the
                // reason from the event and an empty description.
                applicationScope.launch {
                    reportUser(
                        userId = args.userId,
                        reason = event.reason,
                        description = "",
                    )
                }
            }
        }

        // Every event returns null here; Report builds no new State.
        return null
    }
}
