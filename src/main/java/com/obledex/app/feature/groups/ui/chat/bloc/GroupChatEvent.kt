/*
 * Closed set of events for the group chat bloc, from UI actions such as muting or offering a match
 * to state updates, letting a handler match them exhaustively.
 */
package com.obledex.app.feature.groups.ui.chat.bloc

import com.obledex.app.chat.bloc.ChatEvent
import com.obledex.app.core.bloc.UpdateStateEvent
import com.obledex.app.core.business.gamepackage.GamePackage
import com.obledex.app.feature.groups.domain.models.GroupMuting

sealed class GroupChatEvent {

    /**
     * Carries a suspend function that maps the current GroupChatState to the next one, or to null.
     */
    data class UpdateState(override val callback: suspend (GroupChatState) -> GroupChatState?) :
        GroupChatEvent(), UpdateStateEvent<GroupChatState> {
        /**
         * Prints a fixed name instead of the default data class text, which would include the
         * lambda.
         */
        override fun toString(): String {
            return "UpdateState"
        }
    }

    data class HandleChatEvent(val chatEvent: ChatEvent) : GroupChatEvent()

    object ShowOpenGames : GroupChatEvent()

    object GotoDetails : GroupChatEvent()

    object GoBack : GroupChatEvent()

    object HandleBack : GroupChatEvent()

    object ChangeLanguage : GroupChatEvent()

    data class MuteGroup(val muting: GroupMuting) : GroupChatEvent()

    object ResetInvitationLink : GroupChatEvent()

    object DismissDescription : GroupChatEvent()

    object SelectGameForMatchOffer : GroupChatEvent()

    data class OfferMatchClicked(val gamePackage: GamePackage) : GroupChatEvent()
}
