/*
 * Wraps a single game id in a data class compared by value.
 */
package com.obledex.app.core.components.navigator

data class InviteWithGameArgs(val gameId: String)
