/*
 * Carries an opponent and a user together as one argument value.
 */
package com.obledex.app.core.components.navigator

import com.obledex.app.core.business.user.User

data class OpponentProfileTitlesArgs(val opponent: User, val user: User)
