/*
 * Defines the events the replace-bookmark bloc accepts: two signals without data, an exchange
 * request that carries an index, and a suspend-callback state update.
 */
package com.obledex.app.feature.gamestart.ui.replacegamebookmark.bloc

import com.obledex.app.core.bloc.UpdateStateEvent

internal sealed class ReplaceGameBookmarkEvent {

    object Unlock : ReplaceGameBookmarkEvent()

    object Close : ReplaceGameBookmarkEvent()

    /**
     * The index is a plain Int and is not checked against any range here.
     */
    data class ExchangeWith(val index: Int) : ReplaceGameBookmarkEvent()

    data class UpdateState(
        override val callback: suspend (ReplaceGameBookmarkState) -> ReplaceGameBookmarkState?
    ) : ReplaceGameBookmarkEvent(), UpdateStateEvent<ReplaceGameBookmarkState>

}
