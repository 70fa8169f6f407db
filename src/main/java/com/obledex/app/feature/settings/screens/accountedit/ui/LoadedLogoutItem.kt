/*
 * Builds the logout list item, which fades in only while saving is not enabled, and hands the
 * nickname, authentication type and logout progress to Logout.
 */
package com.obledex.app.feature.settings.screens.accountedit.ui

import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.fadeIn
import androidx.compose.animation.fadeOut
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import com.obledex.app.feature.settings.ui.accountedit.bloc.AccountEditEvent
import com.obledex.app.feature.settings.ui.accountedit.bloc.AccountEditState

internal class LoadedLogoutItem(
    private val state: AccountEditState.Loaded,
    private val onEvent: (AccountEditEvent) -> Unit
) : @Composable LazyItemScope.() -> Unit {

    @Composable
    override fun invoke(scope: LazyItemScope) = with(scope) {
        // Visible exactly when isSaveEnabled is false, so a change in that flag plays a fade
        // rather than an abrupt switch.
        AnimatedVisibility(
            state.isSaveEnabled.not(),
            enter = fadeIn(),
            exit = fadeOut()
        ) {
            // Here scope is invoke's LazyItemScope parameter; progress shows only while busy is
            // LoggingOut.
            Logout(
                scope = scope,
                nickname = state.actorUser.nickname,
                accountType = state.authenticationType,
                inProgress = state.busy == AccountEditState.Busy.LoggingOut,
                onEvent = onEvent
            )
        }
    }
}
