/*
 * isGameAvailable is false only for GameNotExistent and GameEnded. Every other outcome, including
 * GameIsPreview, counts as available.
 */
@file:JvmName("MatchStartableKt")

package com.obledex.app.core.business.game

val MatchStartable.isGameAvailable: Boolean
    get() {
        return this != MatchStartable.GameNotExistent && this != MatchStartable.GameEnded
    }
