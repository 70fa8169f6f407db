/*
 * Shows the loaded account-edit content inside a lazy list item, fading it in and out as the
 * state's save flag changes. Events from that content go back through onEvent.
 */
package com.obledex.app.feature.settings.screens.accountedit.ui

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable

import com.obledex.app.feature.settings.ui.accountedit.bloc.AccountEditEvent
import com.obledex.app.feature.settings.ui.accountedit.bloc.AccountEditState

fun interface LoadedItem {
    @Composable
    operator fun LazyItemScope.invoke()
}

class LoadedItemImpl(
    private val state: AccountEditState.Loaded,
    private val onEvent: (AccountEditEvent) -> Unit,
) : LoadedItem {

    @Composable
    override fun LazyItemScope.invoke() {
        AnimatedVisibility(
            visible = !state.isSaveEnabled,
            enter = fadeIn(),
            exit = fadeOut(),
        ) {
            AccountEditLoadedItemContent(state, onEvent)
        }
    }
}
