/*
 * Holds two composable lambdas, each drawing one 24dp asset icon with no content description, kept
 * as fields of a single object so callers reuse the same lambda instance.
 */
package com.obledex.app.feature.puzzle.ui.finisheddailypuzzles

import androidx.compose.foundation.layout.size
import androidx.compose.material.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp
import com.obledex.app.ui.assets.R

/** Shared icon contents for the forward and back buttons of the finished daily puzzles view. */
object `ComposableSingletons$FinishedDailyPuzzlesViewKt` {
    /**
     * A null contentDescription leaves the icon unannounced by accessibility services, so the
     * surrounding button must supply any label.
     */
    internal var lambda_1: @Composable () -> Unit = {
        Icon(painter = painterResource(id = R.drawable.icon_forward),
            contentDescription = null,
            modifier = Modifier.size(24.dp))
    }

    /**
     * Same 24dp, unlabeled form as lambda_1, drawing the back icon instead.
     */
    internal var lambda_2: @Composable () -> Unit = {
        Icon(painter = painterResource(id = R.drawable.icon_back),
            contentDescription = null,
            modifier = Modifier.size(24.dp))
    }
}
