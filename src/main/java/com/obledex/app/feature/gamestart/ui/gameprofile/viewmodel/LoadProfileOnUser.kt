/*
 * Suspending view-model extension that handles a user by calling load().
 */
package com.obledex.app.feature.gamestart.ui.gameprofile.viewmodel

import com.obledex.app.core.business.user.User

internal suspend fun GameProfileViewModel.loadProfileOnUser(user: User) {
    load()
}
