/*
 * Exposes ChatCard as a stored composable lambda, invokable only inside composition.
 */
package com.obledex.app.game

import androidx.compose.runtime.Composable

import com.obledex.app.game.chatcard.ui.ChatCard

val chatCardLambda = @Composable {
    ChatCard()
}
