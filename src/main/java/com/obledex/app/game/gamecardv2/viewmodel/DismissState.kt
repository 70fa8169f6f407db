/*
 * Moves any card state to Dismissed, keeping only its match context.
 */
package com.obledex.app.game.gamecardv2.viewmodel

internal suspend fun GameCardState.dismissState() = GameCardState.Dismissed(matchContext)
