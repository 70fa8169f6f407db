/*
 * Backs a single game card by combining UI state and removal rules. Chat and voice callbacks copy
 * new values into a MutableStateFlow exposed as `state`. A GameCardBloc built from the game
 * context reports the current game phase, and its callback removes the card from the shared card
 * stack. The removability checks read the bloc's current state and the current match. `container`
 * is assigned from outside, so scrolling and container-based dismissal only work once it is set.
 */
package com.obledex.app.game.gamecard.viewmodel

import com.obledex.app.core.Settings
import com.obledex.app.core.bloc.BlocViewModel
import com.obledex.app.core.business.cardstack.CardModel
import com.obledex.app.core.business.cardstack.CardState
import com.obledex.app.core.business.chat.ChatMessage
import com.obledex.app.core.business.game.GameContext
import com.obledex.app.core.business.game.model.isInvitationFrom
import com.obledex.app.core.components.cardstack.viewmodel.CardContainerViewModel
import com.obledex.app.core.components.cardstack.viewmodel.CardStack
import com.obledex.app.game.gamecard.bloc.GameCardBloc
import com.obledex.app.game.gamecard.bloc.GameCardState
import com.obledex.app.game.gamecard.model.GameCardModel
import com.obledex.app.game.impl.MatchBehavior
import com.obledex.app.voicechat.domain.model.VoiceChat
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch
import org.koin.core.component.KoinComponent
import org.koin.core.component.get

class GameCardViewModel(
    override val gameContext: GameContext,
    private val onRemovedFromStack: ((GameCardModel) -> Unit)?
) : GameCardModel, BlocViewModel<GameCardState, Any>, KoinComponent {

    override var container: CardContainerViewModel? = null

    /**
     * Settings and the card stack are resolved through Koin at construction, so Koin must be
     * started before this is created.
     */
    private val matchBehavior = MatchBehavior(get<Settings>())

    private val cardStack: CardStack = get()

    /**
     * `container` is read when the callback fires, not at construction, so the attached container
     * is dismissed in place of this card if one exists by then.
     */
    override val bloc = GameCardBloc(gameContext) {
        cardStack.dismissCard((container ?: this) as CardModel)
    }

    /**
     * Each update copies the whole State, so fields set by other callbacks are kept.
     */
    private val stateChannel = MutableStateFlow(State())
    val state: Flow<State> get() = stateChannel

    fun onChatButtonClicked() {
        // Does nothing while no container is attached.
        container?.scrollTo(2)
    }

    fun onMenuButtonClicked() {
        container?.scrollTo(0)
    }

    override fun onStateChanged(state: CardState) = Unit

    override fun onHasUnreadMessages(hasUnreadMessages: Boolean) {
        stateChannel.value = stateChannel.value.copy(
            hasUnreadMessages = hasUnreadMessages
        )
    }

    override fun onNewMessage(chatMessage: ChatMessage) {
        stateChannel.value = stateChannel.value.copy(
            message = chatMessage
        )
        // Hide the message after two seconds unless a newer one has replaced it
        bloc.coroutineScope.launch {
            delay(2000)
            stateChannel.value.run {
                // Uses identity, not equality. With message A at 0s and B at 1s, A's job at 2s
                // finds B and keeps it, and B's job clears it at 3s.
                if (message === chatMessage) {
                    stateChannel.value = this.copy(message = null)
                }
            }
        }
    }

    override fun onVoiceChat(voiceChat: VoiceChat?) {
        stateChannel.value = stateChannel.value.copy(voiceChat = voiceChat)
    }

    /**
     * `onTopCardDown` is ignored. A missing actor user returns true early. Otherwise the card is
     * removable when surrendered, when it is an offer that is not startable, when it is an
     * invitation from the actor, or when the actor is not addable.
     */
    override fun isRemovable(onTopCardDown: Boolean): Boolean =
        bloc.currentState.let { currentState ->
            (currentState is GameCardState.Results && currentState.isSurrendered) ||
                    (currentState is GameCardState.Offer && !currentState.isStartable) ||
                    gameContext.currentMatchContext.let { matchContext ->
                        (currentState.actorUser?.userId ?: return true).let { userId ->
                            matchContext.match.value.isInvitationFrom(userId) ||
                                    matchBehavior.isAddableToCardStack(
                                        userId = userId,
                                        matchContext = matchContext
                                    ).not()
                        }
                    }
        }

    /**
     * Repeats the surrender and invitation checks from isRemovable, without the offer and
     * addability checks.
     */
    fun isActorInvitation(): Boolean =
        bloc.currentState.let { currentState ->
            (currentState is GameCardState.Results && currentState.isSurrendered) ||
                    gameContext.currentMatchContext.let { matchContext ->
                        val userId = bloc.currentState.actorUser?.userId ?: return true
                        matchContext.match.value.isInvitationFrom(userId)
                    }
        }

    override fun onRemovedFromStack() {
        // Nothing happens when no callback was given.
        onRemovedFromStack?.invoke(this)
    }

    override fun toString() = "GameCard{${gameContext.currentMatchContext}}"

    /**
     * Defaults show no unread badge, no message and no voice chat.
     */
    data class State(
        val hasUnreadMessages: Boolean = false,
        val message: ChatMessage? = null,
        val voiceChat: VoiceChat? = null
    )

}
