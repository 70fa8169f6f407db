/*
 * Exposes one stored composable lambda that renders Friendship with no arguments.
 */
package com.obledex.app.feature.inappnotifications

import androidx.compose.runtime.Composable
import com.obledex.app.feature.inappnotifications.ui.friendship.ui.Friendship

public val friendshipLambda: @Composable () -> Unit = {
    Friendship()
}
