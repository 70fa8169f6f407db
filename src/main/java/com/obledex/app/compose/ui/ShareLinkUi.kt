/*
 * Draws a centered row of equal round share buttons for clipboard, WhatsApp, link and QR code, and
 * sends the chosen ShareItemType to a single onClick callback. The row only decides which buttons
 * appear and how they look; the caller decides what each type does.
 */
package com.obledex.app.compose.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.material.LocalContentColor
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp
import com.obledex.app.core.application.isAppInstalled
import com.obledex.app.core.models.list.ShareItemType
import com.obledex.app.ui.assets.R

/**
 * contentColor tints every icon except WhatsApp's, and buttonColor fills every button's
 * background.
 */
@Composable
fun ShareLinkButtons(
    onClick: (ShareItemType) -> Unit,
    modifier: Modifier = Modifier,
    contentColor: Color = LocalContentColor.current,
    buttonColor: Color = EloTheme.colors.baseColor,
) {
    // Center arrangement keeps the group centered whether three or four buttons are shown.
    Row(
        modifier = modifier,
        horizontalArrangement = Arrangement.Center,
        verticalAlignment = Alignment.Top
    ) {
        // Only this first button has no start padding, and each later button adds 12.dp before
        // itself, so the gaps stay even when the WhatsApp button is left out.
        EloIconButton(
            painter = painterResource(id = R.drawable.icon_card),
            background = buttonColor,
            tint = contentColor,
            size = 44.dp,
            iconSize = 22.dp,
            elevation = EloButtonDefaults.iconButtonElevation,
            onClick = { onClick(ShareItemType.Clipboard) }
        )

        // The WhatsApp button is only offered when the app is installed
        if (LocalContext.current.packageManager.isAppInstalled("com.whatsapp")) {
            // Color.Unspecified leaves the WhatsApp icon in its own colors rather than
            // contentColor.
            EloIconButton(
                painter = painterResource(id = R.drawable.icon_whatsapp),
                background = buttonColor,
                modifier = Modifier.padding(start = 12.dp),
                tint = Color.Unspecified,
                size = 44.dp,
                iconSize = 22.dp,
                elevation = EloButtonDefaults.iconButtonElevation,
                onClick = { onClick(ShareItemType.WhatsApp) }
            )
        }

        // Link reports ShareItemType.Link and goes to the caller like the other types.
        EloIconButton(
            painter = painterResource(id = R.drawable.icon_share),
            background = buttonColor,
            modifier = Modifier.padding(start = 12.dp),
            tint = contentColor,
            size = 44.dp,
            iconSize = 22.dp,
            elevation = EloButtonDefaults.iconButtonElevation,
            onClick = { onClick(ShareItemType.Link) }
        )

        // The last button reports ShareItemType.QRCode.
        EloIconButton(
            painter = painterResource(id = R.drawable.icon_qrcode),
            background = buttonColor,
            modifier = Modifier.padding(start = 12.dp),
            tint = contentColor,
            size = 44.dp,
            iconSize = 22.dp,
            elevation = EloButtonDefaults.iconButtonElevation,
            onClick = { onClick(ShareItemType.QRCode) }
        )
    }
}
