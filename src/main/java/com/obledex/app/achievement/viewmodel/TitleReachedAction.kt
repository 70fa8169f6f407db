/*
 * Defines the actions that a title-reached popup's model and state pass to each other, covering
 * the shown title, equipping and clicks.
 */
package com.obledex.app.achievement.viewmodel

sealed class TitleReachedAction {
    data class ShowTitle(val title: TitleData, val titleIndex: Int) : TitleReachedAction()
    data class TitleEquipped(val titleId: String?) : TitleReachedAction()
    object ButtonClicked : TitleReachedAction()
    object ContinueClicked : TitleReachedAction()
    data class ShowNext(val forward: Boolean) : TitleReachedAction()
}
