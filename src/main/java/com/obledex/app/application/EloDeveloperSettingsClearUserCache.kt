/*
 * Clears the user cache through the UserManager resolved from Koin.
 */
package com.obledex.app.application

import com.obledex.app.core.business.user.UserManager
import org.koin.core.component.get

internal suspend fun EloDeveloperSettings.clearUserCache() {
    get<UserManager>().clearUserCache()
}
