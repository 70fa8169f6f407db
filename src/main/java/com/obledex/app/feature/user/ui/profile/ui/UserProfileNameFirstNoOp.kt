/*
 * Singleton callback with no arguments whose invoke does nothing.
 */
package com.obledex.app.feature.user.ui.profile.ui

private object UserProfileNameFirstNoOp : () -> Unit {
    override fun invoke() {}
}
