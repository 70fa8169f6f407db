/*
 * Disables push, then logs out; if disabling throws, logout is skipped.
 */
package com.obledex.app.feature.settings.ui.accountedit.bloc

private suspend fun AccountEditBloc.disablePushAndLogout() {
    disablePushNotifications()
    logout()
}
