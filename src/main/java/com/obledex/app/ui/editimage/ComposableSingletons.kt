/*
 * Holds two reusable composable lambdas for a box scope, a close icon and a check icon. Each is
 * drawn at 24 dp with no content description.
 */
package com.obledex.app.ui.editimage

import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.size
import androidx.compose.material.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp

import com.obledex.app.ui.assets.R

object `ComposableSingletons$EditImageComposeViewKt` {
    /**
     * The null content description leaves the icon without an accessibility label.
     */
    internal val `lambda$-1474299470`: @Composable BoxScope.() -> Unit = {
        Icon(
            painterResource(R.drawable.icon_close),
            null,
            Modifier.size(24.dp),
        )
    }

    internal val `lambda$-767486117`: @Composable BoxScope.() -> Unit = {
        Icon(
            painterResource(R.drawable.icon_check),
            null,
            Modifier.size(24.dp),
        )
    }
}
