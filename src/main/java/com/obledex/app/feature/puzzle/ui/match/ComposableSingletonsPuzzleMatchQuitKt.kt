package com.obledex.app.feature.puzzle.ui.match

import androidx.compose.foundation.layout.BoxScope
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource
import com.obledex.app.feature.events.R

/** Label of the retry button in the quit puzzle match dialog. */
object ComposableSingletonsPuzzleMatchQuitKt {
    /**
     * The BoxScope receiver fits the button's content slot. The label comes from the events
     * feature's resources.
     */
    internal var lambda_1: @Composable BoxScope.() -> Unit = {
        Text(text = stringResource(id = R.string.quit_puzzle_match_retry))
    }
}
