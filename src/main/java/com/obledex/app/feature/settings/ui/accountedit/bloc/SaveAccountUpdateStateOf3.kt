/*
 * Applies the callback to a loaded account-edit state and returns its result; otherwise returns
 * null uncalled.
 */
package com.obledex.app.feature.settings.ui.accountedit.bloc

class SaveAccountUpdateStateOf3(private val callback:(suspend (AccountEditState.Loaded) -> Any)) :
    suspend (Any?) -> Any?
{
    override suspend fun invoke(state: Any?): Any?
    {
        return (state as? AccountEditState.Loaded)?.let { callback(it) }
    }
}
