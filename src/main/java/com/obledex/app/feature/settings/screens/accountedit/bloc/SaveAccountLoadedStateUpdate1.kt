package com.obledex.app.feature.settings.screens.accountedit.bloc

import com.obledex.app.feature.settings.ui.accountedit.bloc.AccountEditState

// Runs the callback only while the state is Loaded; any other state yields no update.
internal fun updateLoadedStateOnSave1(
    callback: suspend AccountEditState.Loaded.() -> AccountEditState
): suspend (AccountEditState) -> AccountEditState? = { state ->
    (state as? AccountEditState.Loaded)?.let { callback.invoke(it) }
}
