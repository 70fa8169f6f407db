/*
 * Describes one animated emoji with its sender and text size, plus Animatable states for offset,
 * opacity and scale.
 */
package com.obledex.app.feature.tournament.ui.match.ui

import androidx.compose.animation.core.Animatable
import androidx.compose.animation.core.VectorConverter
import androidx.compose.ui.unit.DpOffset
import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.unit.sp

internal data class EmojiParticle(
    val emoji: String,
    val sender: String,
    val size: TextUnit = 20.sp
) {
    /**
     * These Animatables sit outside the constructor, so equals, hashCode and copy ignore them, and
     * a copy gets fresh ones.
     */
    var position = Animatable(DpOffset.Zero, DpOffset.VectorConverter)
    var alpha = Animatable(0f)
    var scale = Animatable(0f)
}
