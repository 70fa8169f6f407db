/*
 * Holds a composable lambda that takes a nullable annotated string and shows either a loading
 * indicator or the rendered text, depending on whether the argument has arrived yet.
 */
package com.obledex.app.customcard.ui.patchnotes.ui

import androidx.compose.foundation.layout.padding
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.unit.dp

import com.obledex.app.compose.ui.EloTheme
import com.obledex.app.compose.ui.Loading

internal object ComposableSingletons_PatchNotesViewKt {
    // Shows a loading indicator until the patch notes text is available
    internal var lambda_1: @Composable (AnnotatedString?) -> Unit = { s: AnnotatedString? ->
        if (s == null) {
            Loading()
        } else {
            Text(
                s,
                modifier = Modifier.padding(start = 15.dp, top = 30.dp, end = 15.dp),
                style = EloTheme.typography.body2
            )
        }
    }
}
