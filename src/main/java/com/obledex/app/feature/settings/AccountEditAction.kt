/*
 * Defines the closed set of edit actions for account settings.
 */
package com.obledex.app.feature.settings

sealed class AccountEditAction {
    object EditImage: AccountEditAction()
    object EditEmailAddress: AccountEditAction()
}
