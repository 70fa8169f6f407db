/*
 * Returns a copy of a loaded state with loadingAction set to null, leaving other fields unchanged.
 */
package com.obledex.app.feature.settings.screens.accountedit.bloc

import com.obledex.app.feature.settings.ui.accountedit.bloc.AccountEditState

internal class LoadedStateCopy {

    suspend fun invoke(loaded: AccountEditState.Loaded): AccountEditState =
        loaded.copy(loadingAction = null)
}
