/*
 * Shared singleton callback that ignores every call and returns Unit.
 */
package com.obledex.app.feature.user.ui.profile.ui

private object UserProfileNameSecondNoOp : () -> Unit {
    override fun invoke() {}
}
