/*
 * Drives a fullscreen, non-swipeable popup that presents newly reached titles one at a time. Its
 * store starts on the first title at index 0 with nothing equipped. reduce handles only
 * TitleEquipped and ShowTitle, copying their fields into the state. Clicks and flings are
 * dispatched as actions for TitleReachedModel, which receives this popup, onFinished and an
 * AchievementManager resolved through Koin. Dismissing the popup passes it to onFinished.
 */
package com.obledex.app.achievement.viewmodel

import com.obledex.app.core.Settings
import com.obledex.app.core.business.achievement.AchievementManager
import com.obledex.app.core.business.user.User
import com.obledex.app.core.components.notification.DismissAction
import com.obledex.app.core.components.popup.PopupViewModel
import com.obledex.app.core.drawable.AvatarImage
import com.obledex.app.core.mvi.MviViewModel
import com.obledex.app.core.mvi.Store
import org.koin.core.component.KoinComponent
import org.koin.core.component.get

/**
 * Popup displayed when a user reaches one or more new titles.
 */
class TitleReachedPopup(
    val titles: List<TitleData>,
    val user: User,
    private val onFinished: (TitleReachedPopup) -> Unit,
) : MviViewModel<TitleReachedState, TitleReachedAction>(), PopupViewModel, KoinComponent {

    override val isSwipeable: Boolean = false
    override val isFullscreen: Boolean = true

    /**
     * True only with at least two titles: three titles show a count, one does not.
     */
    val isTitleCountVisible: Boolean = titles.size > 1

    override val store: Store<TitleReachedState, TitleReachedAction> = run {
        // titles must hold at least one entry, because titles.first() throws
        // NoSuchElementException on an empty list.
        val settings: Settings = get()

        // The equip button is locked for users without premium
        val state = TitleReachedState(titles.first(), 0, titles, null, AvatarImage(user.avatarURL), !settings.isPremium)

        createStore(
            "AchievementLevelReachedPopup",
            state,
            listOf(TitleReachedModel(this, onFinished, get<AchievementManager>()))
        )
    }

    /**
     * Any action other than these two makes reduce return null.
     */
    override fun reduce(currentState: TitleReachedState, action: TitleReachedAction): TitleReachedState? {
        return when (action) {
            is TitleReachedAction.TitleEquipped -> currentState.copy(equippedTitleId = action.titleId)
            is TitleReachedAction.ShowTitle -> currentState.copy(title = action.title, titleIndex = action.titleIndex)
            else -> null
        }
    }

    /**
     * Triggered when the equip button is clicked
     */
    fun onButtonClicked() = dispatch(TitleReachedAction.ButtonClicked)

    /**
     * Triggered when the "Continue" button is clicked
     */
    fun onContinueClicked() = dispatch(TitleReachedAction.ContinueClicked)

    /**
     * A negative X velocity (a leftward fling) sends ShowNext(true); zero or a rightward velocity
     * sends ShowNext(false).
     */
    fun onFling(velocityX: Float) = dispatch(TitleReachedAction.ShowNext(velocityX < 0f))

    override fun onDismissed(action: DismissAction) = onFinished(this)

    override fun handleBack(): PopupViewModel.BackAction = PopupViewModel.BackAction.Dismiss
}
