/*
 * Function object that maps a User to its userId string.
 */
package com.obledex.app.feature.opengames.ui.opengames

import com.obledex.app.core.business.user.User

internal data object UserIdSelector : (User) -> String {
  override fun invoke(it: User): String {
    return it.userId
  }
}
