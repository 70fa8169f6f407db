/*
 * Provides the pool matches section headline and a dialog body that takes the caller's visibility
 * state and closes the dialog by writing false to it.
 */
package com.obledex.app.feature.gamestart.ui.desktop

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource

import com.obledex.app.feature.gamestart.R

internal val poolMatchesHeadline: @Composable LazyItemScope.() -> Unit = {
    Headline(
        text = stringResource(id = R.string.pool_matches_headline),
        modifier = Modifier,
    )
}

internal val poolMatchesDialog: @Composable ((dialogState: MutableState<Boolean>) -> Unit) =
    { dialogState ->
        val onDismiss = remember(dialogState) { { dialogState.value = false } }

        LockedPoolMatchesDialogContent(onClick = onDismiss)
    }
