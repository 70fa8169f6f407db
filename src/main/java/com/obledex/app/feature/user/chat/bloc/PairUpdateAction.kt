/*
 * Receives a count pair, wraps it as LoadedPairUpdate in PairUpdateStateAction, maps that to a
 * bloc event and adds it, throwing when no event is mapped.
 */
package com.obledex.app.feature.user.chat.bloc

import kotlin.Pair

internal class PairUpdateAction(
    private val bloc: UserChatBloc
) : suspend (Pair<Int, Int>) -> Unit {

    override suspend operator fun invoke(pair: Pair<Int, Int>) {
        val updateAction = PairUpdateStateAction(LoadedPairUpdate(pair))
        val event =
            bloc.mapUpdateStateEvent(updateAction) ?: throw IllegalArgumentException("no update state event defined")
        bloc.add(event)
    }
}
