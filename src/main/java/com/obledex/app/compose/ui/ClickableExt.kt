/*
 * Compose modifier helpers for clicks and taps that draw no press indication.
 * clickableNoIndication wraps clickable, and ReceiveClicks puts it on an empty Spacer to take
 * clicks over an area. detectTap and maybeDetectTap run their own gesture loop: wait for a down,
 * then an up within the long-press timeout, and pass the down position to the callback.
 * detectLongPress hands off to detectTapGestures. Each keeps its latest callback in
 * rememberUpdatedState, so the pointer coroutine calls the current lambda without restarting when
 * only the lambda changes.
 */
package com.obledex.app.compose.ui

import androidx.compose.foundation.clickable
import androidx.compose.foundation.gestures.awaitFirstDown
import androidx.compose.foundation.gestures.detectTapGestures
import androidx.compose.foundation.gestures.forEachGesture
import androidx.compose.foundation.gestures.waitForUpOrCancellation
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Spacer
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberUpdatedState
import androidx.compose.ui.Modifier
import androidx.compose.ui.composed
import androidx.compose.ui.geometry.Offset
import androidx.compose.ui.input.pointer.PointerInputScope
import androidx.compose.ui.input.pointer.pointerInput
import androidx.compose.ui.platform.debugInspectorInfo
import androidx.compose.ui.semantics.Role
import kotlinx.coroutines.coroutineScope

@Composable
inline fun ReceiveClicks(modifier: Modifier = Modifier, enabled: Boolean = true, noinline onClick: () -> Unit = {}) {
	// enabled is passed as receiveClicks, so when it is false no clickable is added at all and the
	// Spacer does not take clicks.
	Spacer(modifier = modifier.clickableNoIndication(receiveClicks = enabled, onClick = onClick))
}

/**
 * receiveClicks false returns the modifier with nothing added, while enabled false still adds
 * clickable, just disabled.
 */
fun Modifier.clickableNoIndication(enabled: Boolean = true, receiveClicks: Boolean = true, onClickLabel: String? = null, role: Role? = null, onClick: () -> Unit): Modifier = composed(
	inspectorInfo = debugInspectorInfo {
		name = "clickable"
		properties["enabled"] = enabled
		properties["onClickLabel"] = onClickLabel
		properties["role"] = role
		properties["onClick"] = onClick
	},
	factory = {
		val mod = if (receiveClicks) {
			val interactionSource = remember { MutableInteractionSource() }
			// A null indication means no ripple or highlight is drawn. The remembered interaction
			// source keeps the same instance across recompositions.
			Modifier.clickable(interactionSource, null, enabled, onClickLabel, role, onClick)
		}
		else Modifier
		then(mod)
	}
)

fun Modifier.detectTap(key1: Any?, enabled: Boolean = true, onTap: (Offset) -> Unit): Modifier {
	return composed(
		inspectorInfo = debugInspectorInfo {
			name = "detectTap"
			properties["enabled"] = enabled
			properties["onTap"] = onTap
		}
	) {
		// The gesture lambda reads state.value when a tap ends, so a new onTap takes effect
		// without rebuilding the lambda.
		val state = rememberUpdatedState(onTap)
		val behaviour = remember<suspend PointerInputScope.() -> Unit>(enabled, state) {
			{
				if (enabled) {
					coroutineScope {
						forEachGesture {
							awaitPointerEventScope {
								val down = awaitFirstDown()
								// A press held past the long-press timeout does not count as a tap
								when (val up = try {
									// withTimeout throws once the long-press timeout passes. The
									// catch turns that into null, the same value
									// waitForUpOrCancellation returns for a cancelled gesture, so
									// both skip the callback.
									withTimeout(viewConfiguration.longPressTimeoutMillis) {
										waitForUpOrCancellation()
									}
								} catch (e: Throwable) {
									null
								}) {
									null -> {}
									else -> {
										// Both changes are consumed before the callback runs, so
										// other pointer handlers see the tap as already handled.
										down.consume()
										up.consume()
										state.value.invoke(down.position)
									}
								}
							}
						}
					}
				}
			}
		}
		// The pointer coroutine restarts when key1 or enabled changes. When enabled is false the
		// block returns at once and no taps are read.
		Modifier.pointerInput(key1, enabled, behaviour)
	}
}

fun Modifier.detectLongPress(key1: Any?, enabled: Boolean = true, onLongPress: (Offset) -> Unit): Modifier {
	return composed(
		inspectorInfo = debugInspectorInfo {
			name = "detectLongPress"
			properties["enabled"] = enabled
			properties["onLongPress"] = onLongPress
		}
	) {
		val state = rememberUpdatedState(onLongPress)
		val behaviour = remember<suspend PointerInputScope.() -> Unit>(enabled, state) {
			{
				detectTapGestures(
					onLongPress = {
						if (enabled) {
							// When enabled is false the detector still runs, but the callback is
							// not called.
							state.value.invoke(it)
						}
					}
				)
			}
		}
		Modifier.pointerInput(key1, enabled, behaviour)
	}
}

fun Modifier.maybeDetectTap(key1: Any?, enabled: Boolean = true, onTap: (Offset) -> Boolean): Modifier {
	return composed(
		inspectorInfo = debugInspectorInfo {
			name = "detectTap"
			properties["enabled"] = enabled
			properties["onTap"] = onTap
		}
	) {
		val state = rememberUpdatedState(onTap)
		val behaviour = remember<suspend PointerInputScope.() -> Unit>(enabled, state) {
			{
				if (enabled) {
					coroutineScope {
						forEachGesture {
							awaitPointerEventScope {
								val down = awaitFirstDown()
								// A press held past the long-press timeout does not count as a tap
								when (val up = try {
									withTimeout(viewConfiguration.longPressTimeoutMillis) {
										waitForUpOrCancellation()
									}
								} catch (e: Throwable) {
									null
								}) {
									null -> {}
									else -> {
										// The changes are consumed only if the callback returns
										// true. If it returns false, other handlers can still act
										// on the tap.
										if (state.value.invoke(down.position)) {
											down.consume()
											up.consume()
										}
									}
								}
							}
						}
					}
				}
			}
		}
		Modifier.pointerInput(key1, enabled, behaviour)
	}
}
