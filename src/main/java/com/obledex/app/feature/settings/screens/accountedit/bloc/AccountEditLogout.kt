/*
 * Disables push notifications, then logs out; if disabling throws, logout never runs.
 */
package com.obledex.app.feature.settings.screens.accountedit.bloc

private class AccountEditLogout(private val bloc: AccountEditBloc) {

    suspend fun run() {
        bloc.disablePushNotifications()
        bloc.logout.invoke()
    }
}
