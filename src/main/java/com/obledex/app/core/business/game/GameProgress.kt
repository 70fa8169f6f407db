/*
 * Records one user's progress value for one game as plain data.
 */
package com.obledex.app.core.business.game

data class GameProgress(val userId: String, val gameId: String, val progress: Float)
