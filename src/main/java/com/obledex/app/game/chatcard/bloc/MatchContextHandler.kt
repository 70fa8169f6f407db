/*
 * Pushes each new match context into the bloc's state through updateState.
 */
package com.obledex.app.game.chatcard.bloc

import com.obledex.app.core.business.game.MatchContext

private class MatchContextHandler(
    private val bloc: ChatCardBloc,
) : suspend (MatchContext) -> Unit {

    override suspend operator fun invoke(
        matchContext: MatchContext,
    ) {
        bloc.updateState {
            // The state's own update merges in only the context.
            it.update(
                matchContext = matchContext,
            )
        }
    }
}
