/*
 * Delay value: zero for null or blank text, otherwise 500.
 */
package com.obledex.app.game.gamecard.view

internal object InfoTextDelay : (GameCardView.InfoText?) -> Long {
    override fun invoke(value: GameCardView.InfoText?): Long =
        if (value?.text.isNullOrBlank()) 0L else 500L
}
