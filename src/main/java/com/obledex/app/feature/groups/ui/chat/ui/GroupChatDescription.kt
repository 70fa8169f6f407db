/*
 * Shows a dismissible strip with the group description centred between a fixed leading gap and a
 * trailing close button. It keeps no state: tapping close only calls onDismiss, so the caller
 * decides whether the strip goes away.
 */
package com.obledex.app.feature.groups.ui.chat.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.width
import androidx.compose.material.Icon
import androidx.compose.material.Text
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp

import com.obledex.app.compose.ui.EloTheme
import com.obledex.app.compose.ui.buttons.EloIconButton

@Composable
internal fun GroupChatDescription(
    description: String,
    modifier: Modifier = Modifier,
    onDismiss: () -> Unit,
) {
    Row(
        modifier = modifier,
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // The fixed 36dp gap keeps the text off the leading edge, on the side opposite the close
        // button.
        Spacer(modifier = Modifier.width(36.dp))
        // weight(1f) gives the text whatever width is left after the gap and the button, so a long
        // description wraps here rather than pushing the button out of the row.
        Text(
            text = description,
            style = EloTheme.typography.caption,
            modifier = Modifier.weight(1f),
            textAlign = TextAlign.Center,
        )
        EloIconButton(
            onClick = onDismiss,
        ) {
            Icon(
                imageVector = Icons.Default.Close,
                contentDescription = null,
            )
        }
    }
}
