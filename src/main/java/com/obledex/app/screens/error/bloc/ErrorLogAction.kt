/*
 * Start, the only action, loads current logs, then subscribes to later entries.
 */
package com.obledex.app.screens.error.bloc

sealed class ErrorLogAction {
    object Start : ErrorLogAction()
}
