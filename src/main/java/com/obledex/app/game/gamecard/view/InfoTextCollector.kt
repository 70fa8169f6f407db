/*
 * Applies each emitted info text to the card binding. The background shows only for active,
 * non-blank text. The label fades out, takes the new text, and fades back in unless that text is
 * blank.
 */
package com.obledex.app.game.gamecard.view

import android.view.Gravity
import android.view.View
import com.obledex.app.core.android.view.animateVisibility
import com.obledex.app.game.databinding.GameCardViewBinding
import kotlinx.coroutines.flow.FlowCollector

internal class InfoTextCollector(
    private val binding: GameCardViewBinding
) : FlowCollector<GameCardView.InfoText?> {
    override suspend fun emit(value: GameCardView.InfoText?) {
        val isBlank = value?.text.isNullOrBlank()
        binding.infoTextBackground.animateVisibility(
            if (value?.active == true && !isBlank) View.VISIBLE else View.INVISIBLE,
            150L
        )
        binding.infoText.animateVisibility(View.INVISIBLE, 150L) {
            binding.infoText.text = value?.text
            // Blank or null text leaves the label invisible, though its text was still replaced
            // above.
            if (isBlank) return@animateVisibility
            // Starts at the left edge beside a visible game button; otherwise centered.
            binding.infoText.gravity = if (binding.gameButton.visibility == View.VISIBLE)
                Gravity.START or Gravity.CENTER_VERTICAL else Gravity.CENTER
            binding.infoText.animateVisibility(View.VISIBLE)
        }
    }
}
