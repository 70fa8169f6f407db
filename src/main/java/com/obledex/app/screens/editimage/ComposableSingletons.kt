/*
 * Provides two prebuilt icon contents for box-scoped slots, shared across compositions instead of
 * being rebuilt each time.
 */
package com.obledex.app.screens.editimage

import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.size
import androidx.compose.material.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp
import com.obledex.app.ui.assets.R

object ComposableSingletons {
    /**
     * A 24dp close icon with no content description, so accessibility services do not announce it.
     */
    val lambda1: @Composable BoxScope.() -> Unit = @Composable {
        Icon(
            painter = painterResource(R.drawable.icon_close),
            contentDescription = null,
            modifier = Modifier.size(24.dp),
        )
    }
    /**
     * A 24dp check icon, also without a content description.
     */
    val lambda2: @Composable BoxScope.() -> Unit = @Composable {
        Icon(
            painter = painterResource(R.drawable.icon_check),
            contentDescription = null,
            modifier = Modifier.size(24.dp),
        )
    }
}
