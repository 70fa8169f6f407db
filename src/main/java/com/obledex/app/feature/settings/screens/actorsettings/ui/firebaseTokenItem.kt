/*
 * Renders a settings row showing the loaded state's Firebase token on one line, and copies that
 * token to the clipboard with a snackbar notice when the row is tapped. The clipboard manager
 * comes from the composition local and the snackbar manager from Koin, both resolved inside the
 * returned composable lambda, so it has to run during composition as a lazy item body. A null
 * token is both shown and copied as the literal text "<null>".
 */
package com.obledex.app.feature.settings.screens.actorsettings.ui

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalClipboardManager
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.obledex.app.compose.ui.EloTheme
import com.obledex.app.core.components.snackbar.SnackbarManager
import com.obledex.app.feature.settings.ui.actorsettings.bloc.ActorSettingsState
import org.koin.compose.koinInject

internal fun firebaseTokenItem(
    state: ActorSettingsState.Loaded,
): @Composable LazyItemScope.() -> Unit = {
    val clipboardManager = LocalClipboardManager.current
    val snackbarManager = koinInject<SnackbarManager>()

    Row(
        modifier = Modifier
            .fillMaxWidth()
            .clickable(onClick = {
                clipboardManager.setText(AnnotatedString(state.firebaseToken ?: "<null>"))
                snackbarManager.show("Token copied to clipboard")
            })
            .padding(horizontal = ActorSettingsDefaults.horizontalItemPadding, vertical = 12.dp),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.Top,
    ) {
        // Fixed label on the left, at its natural width.
        Text(
            text = "Firebase Token: ",
            color = EloTheme.colors.contentColor,
            style = EloTheme.typography.body2,
        )

        // weight(1f) gives the value whatever width the label and the 40dp start gap leave. End
        // alignment with Ellipsis and maxLines 1 keeps a long token to one line that is cut off at
        // its end. The click handler still copies the full token.
        Text(
            text = state.firebaseToken ?: "<null>",
            modifier = Modifier.padding(start = 40.dp).weight(1f),
            color = EloTheme.colors.contentColor,
            textAlign = TextAlign.End,
            overflow = TextOverflow.Ellipsis,
            maxLines = 1,
            style = EloTheme.typography.subtitle2,
        )
    }
}
