/*
 * Arguments naming a user by id, with an optional game id.
 */
package com.obledex.app.core.components.navigator

data class UserProfileTitlesArgs(val userId: String, val gameId: String? = null)
