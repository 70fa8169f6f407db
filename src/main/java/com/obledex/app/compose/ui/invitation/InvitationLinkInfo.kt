/*
 * Shows a bordered card that offers one invitation link through three share actions: copy to the
 * clipboard, share as a link, or show as a QR code. Each action calls the injected Invitation's
 * inviteToApp with the same InvitationLink and a different ShareItemType. When both an info title
 * and an info message are given, a help button is drawn over the card. That button opens a dialog,
 * and the dialog closes itself through a visibility flag it shares with the card.
 */
package com.obledex.app.compose.ui.invitation

import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Icon
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp

import com.obledex.app.compose.ui.EloButton
import com.obledex.app.compose.ui.EloButtonDefaults
import com.obledex.app.compose.ui.EloIconButton
import com.obledex.app.compose.ui.EloSurface
import com.obledex.app.compose.ui.EloTheme
import com.obledex.app.compose.ui.withAlpha
import com.obledex.app.compose.ui.dialog.DialogContent
import com.obledex.app.compose.ui.dialog.EloDialog
import com.obledex.app.core.business.invitation.Invitation
import com.obledex.app.core.business.invitation.InvitationLink
import com.obledex.app.core.models.list.ShareItemType
import com.obledex.app.ui.assets.R

import org.koin.compose.koinInject

/**
 * The headline and button label come from the caller, as does the link. The two info strings only
 * take effect together.
 */
@Composable
fun InvitationLinkInfo(
    invitationLink: InvitationLink,
    headline: String,
    buttonLabel: String,
    modifier: Modifier = Modifier,
    infoDialogTitle: String? = null,
    infoDialogMessage: String? = null,
) {
    // The same shape is used for the border and for the surface's own shape, so the outline
    // follows the rounded corners of the background.
    val shape = RoundedCornerShape(6.dp)
    // Resolved through Koin on each composition. Every share action below goes through this one
    // instance.
    val invitation: Invitation = koinInject()
    EloSurface(
        background = SolidColor(EloTheme.colors.primaryLightColor.withAlpha(0.05f)),
        modifier = modifier
            .fillMaxWidth()
            .padding(start = 15.dp, end = 15.dp)
            .border(1.dp, EloTheme.colors.primaryLightColor, shape),
        shape = shape,
        contentColor = EloTheme.colors.contentColor,
    ) {
        Column(
            modifier = Modifier
                .padding(horizontal = 15.dp, vertical = 12.dp)
                .fillMaxWidth(),
            horizontalAlignment = Alignment.CenterHorizontally,
        ) {
            Text(
                headline,
                style = EloTheme.typography.subtitle1,
            )
            // The clickable modifier sits between two paddings. The 12dp top gap stays outside the
            // tap area, while the 6dp vertical padding after it enlarges the tap target around the
            // URL text and icon.
            Row(
                modifier =
                    Modifier
                        .padding(top = 12.dp)
                        .clickable {
                            invitation.inviteToApp(
                                ShareItemType.Clipboard,
                                invitationLink,
                            )
                        }.padding(vertical = 6.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                Text(
                    text = invitationLink.url.removePrefix("https://"),
                    color = EloTheme.colors.primaryColor,
                    textAlign = TextAlign.Center,
                    style = EloTheme.typography.body2,
                )
                Icon(
                    painter = painterResource(R.drawable.icon_card),
                    contentDescription = null,
                    modifier =
                        Modifier
                            .padding(start = 12.dp)
                            .size(16.dp),
                    tint = EloTheme.colors.primaryColor,
                )
            }
            Row(
                modifier = Modifier.padding(top = 15.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                // weight(1f) gives this button all the row width left after the QR icon button and
                // the paddings, so the icon button keeps its own size.
                EloButton(
                    text = buttonLabel,
                    onClick = { invitation.inviteToApp(ShareItemType.Link, invitationLink) },
                    modifier = Modifier.weight(1f).padding(start = 30.dp),
                )
                EloIconButton(
                    painter = painterResource(R.drawable.icon_qrcode),
                    onClick = { invitation.inviteToApp(ShareItemType.QRCode, invitationLink) },
                    modifier = Modifier.padding(start = 20.dp, end = 30.dp),
                    colors = EloButtonDefaults.gradientButtonColors(),
                )
            }
        }
        // If either string is null, neither the help button nor the dialog is composed.
        if (infoDialogTitle != null && infoDialogMessage != null) {
            // remember keeps the flag across recompositions. The flag lives only while this branch
            // is composed, so it starts again as false if the info strings are removed and later
            // come back.
            val isInfoDialogVisible =
                remember { mutableStateOf(false) }
            // Interactive info dialog
            if (isInfoDialogVisible.value) {
                // The dialog receives the same MutableState rather than a callback, so it can hide
                // itself by writing false into it.
                InvitationLinkInfoDialog(isInfoDialogVisible, infoDialogTitle, infoDialogMessage)
            }
            // Interactive info button
            EloIconButton(
                painter = painterResource(R.drawable.icon_help),
                tint = EloTheme.colors.contentColor,
                onClick = { isInfoDialogVisible.value = true },
                modifier =
                    Modifier
                        .align(Alignment.TopEnd)
                        .padding(
                            top = 6.dp,
                            end = 6.dp,
                        ).size(24.dp),
                elevation = 24.dp,
                iconSize = 18.dp,
                background = EloTheme.colors.baseColor,
            )
        }
    }
}

/**
 * Shows the info text with a single "got it" button.
 */
@Composable
private fun InvitationLinkInfoDialog(
    showDialog: MutableState<Boolean>,
    infoDialogTitle: String,
    infoDialogMessage: String,
) {
    // A dismiss request from EloDialog and a tap on the positive button both set the shared flag
    // to false. Either one removes this dialog from the caller's composition on the next
    // recomposition.
    EloDialog(
        onDismissRequest = { showDialog.value = false },
    ) {
        DialogContent(
            title = infoDialogTitle,
            message = infoDialogMessage,
            positiveButton = stringResource(com.obledex.app.ui.foundation.R.string.button_label_got_it),
            onClick = { showDialog.value = false },
        )
    }
}
