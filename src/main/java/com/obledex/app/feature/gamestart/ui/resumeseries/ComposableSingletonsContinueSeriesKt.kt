/*
 * Supplies the content slots of the continue-series dialog: a title passed through DialogTitle and
 * a cancel label shown as plain Text, each reading its string resource when composed.
 */
package com.obledex.app.feature.gamestart.ui.resumeseries

import androidx.compose.foundation.layout.BoxScope
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.res.stringResource

import com.obledex.app.compose.ui.dialog.DialogTitle
import com.obledex.app.feature.gamestart.R

internal val continueSeriesTitleLambda: @Composable (() -> Unit) = {
    DialogTitle(
        stringResource(R.string.continue_series_title)
    )
}

internal val continueSeriesCancelLambda: @Composable (BoxScope.() -> Unit) = {
    Text(
        text = stringResource(R.string.continue_series_message_cancel)
    )
}
