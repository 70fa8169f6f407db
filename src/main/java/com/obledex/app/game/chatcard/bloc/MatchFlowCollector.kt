/*
 * Collects (match context, match input) pairs and keeps only one onMatchChanged job running. Each
 * emission replaces the job held in the shared reference.
 */
package com.obledex.app.game.chatcard.bloc

import com.obledex.app.core.business.game.MatchContext
import com.obledex.app.core.business.game.model.MatchInput
import com.obledex.app.core.business.user.User

import kotlin.jvm.internal.Ref

import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.FlowCollector

private class MatchFlowCollector(
    private val previousFlow: Ref.ObjectRef<Job>,
    private val bloc: ChatCardBloc,
    private val actor: User,
) : FlowCollector<Pair<MatchContext, MatchInput>> {

    override suspend fun emit(
        value: Pair<MatchContext, MatchInput>,
    ) {
        // Stop the job of the previous match before starting a new one.
        previousFlow.element?.run {
            // join waits until the cancelled job has fully stopped, so two onMatchChanged runs
            // never overlap.
            cancel()
            join()
        }
        // Launched in the bloc's scope. The launched coroutine's own scope is passed on, so work
        // started inside it ends when this job is cancelled.
        previousFlow.element = bloc.coroutineScope.launch {
            bloc.onMatchChanged(
                scope = this,
                actor = actor,
                matchContext = value.first,
                match = value.second,
            )
        }
    }
}
