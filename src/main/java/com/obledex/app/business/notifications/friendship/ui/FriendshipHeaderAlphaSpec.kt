/*
 * Supplies a fixed one-second tween for a Float alpha animation across a Transition over User
 * values, whichever users the segment connects.
 */
package com.obledex.app.business.notifications.friendship.ui

import androidx.compose.animation.core.FiniteAnimationSpec
import androidx.compose.animation.core.Transition
import androidx.compose.animation.core.tween
import androidx.compose.runtime.Composable
import com.obledex.app.core.business.user.User

internal val friendshipHeaderAlphaSpec: @Composable Transition.Segment<User>.() -> FiniteAnimationSpec<Float> =
    { tween<Float>(durationMillis = 1000) }
