/*
 * Renders the delete-account section as a composable lambda with an AnimatedVisibilityScope
 * receiver, driven by the Loaded state and an event callback.
 */
package com.obledex.app.feature.settings.screens.accountedit.ui

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import com.obledex.app.feature.settings.ui.accountedit.bloc.AccountEditEvent
import com.obledex.app.feature.settings.ui.accountedit.bloc.AccountEditState

internal class LoadedDeleteAccountContent(
    private val scope: LazyItemScope,
    private val state: AccountEditState.Loaded,
    private val onEvent: (AccountEditEvent) -> Unit
) : @Composable AnimatedVisibilityScope.() -> Unit {

    /**
     * Ignores the animation scope argument and passes on the list item scope held since
     * construction; progress shows only while busy is DeletingAccount.
     */
    @Composable
    override fun invoke(scope: AnimatedVisibilityScope): Unit = DeleteAccount(
        scope = this.scope,
        inProgress = state.busy == AccountEditState.Busy.DeletingAccount,
        onEvent = onEvent
    )
}
