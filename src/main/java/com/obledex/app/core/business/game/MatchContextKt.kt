/*
 * Builds an identifier string from the game id, match key and package version.
 */
package com.obledex.app.core.business.game

val MatchContext.id: String get() = "$gameId[$key]:${gamePackage.version}"
