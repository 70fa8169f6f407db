/*
 * Shows a confirmation dialog for leaving a bug report. The "stay" button only runs the caller's
 * onCancel. The "discard" button navigates back to the given destination through the injected
 * EloNavigation, so the caller decides where the user lands.
 */
package com.obledex.app.feature.bugreport.ui.bugreport

import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.res.stringResource
import com.obledex.app.compose.ui.EloTextButton
import com.obledex.app.compose.ui.EloTheme
import com.obledex.app.compose.ui.dialog.DialogContent
import com.obledex.app.core.components.navigator.EloNavigation
import com.obledex.app.core.components.navigator.NavigationDestination
import com.obledex.app.feature.bugreport.R
import org.koin.compose.koinInject

@Composable
fun CancelReportDialog(destination: NavigationDestination, onCancel: () -> Unit) {
    // Resolved from Koin during composition, so an EloNavigation binding must be registered before
    // this dialog is shown.
    val navigation = koinInject<EloNavigation>()
    DialogContent(
        message = { Text(stringResource(R.string.bugreport_cancel_message)) },
        title = {
            Text(
                stringResource(R.string.bugreport_cancel_title),
                style = EloTheme.typography.h2,
            )
        },
        negativeButton = {
            EloTextButton(
                text = stringResource(R.string.bugreport_cancel_stay),
                onClick = onCancel,
                color = EloTheme.colors.secondaryColor,
            )
        },
        positiveButton = {
            val discardChanges = remember(navigation, destination) {
                {
                    // The enclosing remember is keyed on navigation and destination, so
                    // recompositions reuse the same click lambda until either of them changes.
                    navigation.goBack(destination)
                }
            }
            EloTextButton(
                text = stringResource(R.string.bugreport_cancel_discard),
                onClick = discardChanges,
                color = EloTheme.colors.warningColor2,
            )
        })
}
