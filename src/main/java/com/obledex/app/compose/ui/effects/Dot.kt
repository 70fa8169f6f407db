/*
 * Drives a dot's offset and its two scales from one animation progress value, and keeps them in
 * Compose state so readers redraw after each update call. update eases the time through the
 * interpolator when one is set, and update2 then picks one of four phases: grow while moving out,
 * squash, recover, and shrink away.
 */
package com.obledex.app.compose.ui.effects

import android.view.Gravity
import android.view.animation.Interpolator
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.setValue
import com.obledex.app.core.utils.lerp

// Current state of an animated dot (offset, scaleX, scaleY) at a given animation progress.
internal data class Dot(
	val gravity: Int = Gravity.START,
	val interpolator: Interpolator? = null,
) {
	var offset by mutableStateOf(0f)

	var scaleX by mutableStateOf(0f)

	var scaleY by mutableStateOf(0f)

	fun update(time: Float): Boolean {
		// Without an interpolator the raw time is used as progress. The result is always true.
		update2(interpolator?.getInterpolation(time) ?: time)
		return true
	}

	private fun update2(progress: Float) {
		// In the first phase the dot moves and grows together, e.g. progress 0.4315 gives
		// progress1 0.5, offset 0.5 and both scales 0.525.
		if (progress < 0.863f) {
			val progress1 = progress / 0.863f
			offset = lerp(0f, 1f, progress1)
			scaleX = lerp(0.05f, 1.0f, progress1)
			scaleY = lerp(0.05f, 1.0f, progress1)
		} else if (progress < 0.902f) {
			val progress2 = (progress - 0.863f) / (0.902f - 0.863f)
			offset = 1f
			scaleX = lerp(1.0f, 0.7f, progress2)
			scaleY = lerp(1.0f, 1.3f, progress2)
		} else if (progress < 0.957f) {
			val progress3 = (progress - 0.902f) / (0.957f - 0.902f)
			offset = 1f
			scaleX = lerp(0.7f, 1.0f, progress3)
			scaleY = lerp(1.3f, 1.0f, progress3)
		} else {
			// The dot stays at offset 1 and shrinks to nothing by progress 1.
			val progress4 = (progress - 0.957f) / (1f - 0.957f)
			offset = 1f
			scaleX = lerp(1.0f, 0.0f, progress4)
			scaleY = lerp(1.0f, 0.0f, progress4)
		}
	}
}
