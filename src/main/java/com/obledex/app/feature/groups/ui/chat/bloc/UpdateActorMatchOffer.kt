/*
 * Recomputes the actor's match offer and send flags from a fresh chat snapshot, then queues an
 * update event on the bloc. That event changes only a state that is already Loaded.
 */
package com.obledex.app.feature.groups.ui.chat.bloc

import com.obledex.app.chat.bloc.ChatState
import com.obledex.app.core.application.AppConfiguration
import com.obledex.app.core.business.group.Group
import com.obledex.app.core.business.user.User

internal suspend fun GroupChatBloc.updateActorMatchOffer(
    loaded: ChatState.Loaded,
    actorUser: User,
    group: Group,
    chatPostLimit: AppConfiguration.ChatPostLimit?
) {
    // Both values are computed before the event is built, so the lambda applies fixed results to
    // whatever state is current.
    val newActorMatchOffer = loaded.items.actorMatchOffer(actorUser.userId, group)
    val enabled = sendMessageEnabled(group, loaded, chatPostLimit)
    // If mapUpdateStateEvent yields null, the function throws and adds no event.
    val event: GroupChatEvent = mapUpdateStateEvent { state ->
        updateLoadedState(state) { loadedState ->
            withSendMessageEnabled(
                loadedState,
                enabled,
                loaded,
                newActorMatchOffer
            )
        }
    }
        ?: throw IllegalArgumentException("no update state event defined")
    add(event)
}
