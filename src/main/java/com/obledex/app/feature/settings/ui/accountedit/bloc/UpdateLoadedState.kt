/*
 * Applies the block only to a Loaded state; other states yield null.
 */
package com.obledex.app.feature.settings.ui.accountedit.bloc

internal suspend inline fun updateLoadedState(
    state: AccountEditState,
    block: AccountEditState.Loaded.() -> AccountEditState?,
): AccountEditState? = (state as? AccountEditState.Loaded)?.block()
