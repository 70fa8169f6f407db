/*
 * Applies a callback to a state only when it is AccountEditState.Loaded; any other value,
 * including null, yields null.
 */
package com.obledex.app.feature.settings.screens.accountedit.bloc

import com.obledex.app.feature.settings.ui.accountedit.bloc.AccountEditState

internal class UpdateStateOf(private val callback: suspend AccountEditState.Loaded.() -> AccountEditState) {

    suspend fun invoke(state: Any?): AccountEditState? =
        (state as? AccountEditState.Loaded)?.let { callback(it) }
}
