/*
 * Renders a column of ways to share an invitation link, where each row sends a Share event
 * carrying its ShareItemType to a ShareInvitationLinkViewModel. ShareInvitationLink finds that
 * view model, collects its state and passes a remembered reference to its add method into every
 * row. Share chooses the icon, tint and label for a row from its type. The WhatsApp row appears
 * only when the package manager reports that app as installed.
 */
package com.obledex.app.ui.shareinvitationlink

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.Icon
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.obledex.app.compose.ui.EloTheme
import com.obledex.app.compose.ui.dropdownmenu.DropdownMenuItem
import com.obledex.app.compose.ui.navigation.LocalViewModel
import com.obledex.app.core.application.isAppInstalled
import com.obledex.app.core.components.navigator.EloNavigation
import com.obledex.app.core.components.navigator.NavigationViewModel
import com.obledex.app.core.models.list.ShareItemType
import com.obledex.app.feature.legacy.R
import com.obledex.app.ui.assets.R as AssetsR
import org.koin.core.context.GlobalContext

@Composable
fun ShareInvitationLink() {
    val parameters = emptyArray<Any?>()
    // Resolved from the Koin root scope; its navigator state supplies the current screen when no
    // local view model is provided.
    val navigation = GlobalContext.get().scopeRegistry.rootScope.get<EloNavigation>()
    val current = LocalViewModel.current
    // Uses the local view model, falling back to the one of the current screen.
    val viewModel = remember(parameters) {
        // requireNotNull throws IllegalArgumentException, naming the current screen, when neither
        // source yields a view model.
        val owner = current ?: navigation.navigatorController.state.value.currentScreen?.viewModel
        requireNotNull(owner) {
            "no view model associated with screen ${navigation.navigatorController.state.value.currentScreen?.name}"
        }
        // An owner that is already the share view model is used as is; any other owner is cast to
        // NavigationViewModel, which throws ClassCastException if it is not one, and asked for a
        // child of this class.
        if (owner is ShareInvitationLinkViewModel) {
            owner
        } else {
            (owner as NavigationViewModel).getViewModel(ShareInvitationLinkViewModel::class, *parameters)
        }
    }
    // Seeding with currentState gives the first frame a value before the flow emits.
    val state = viewModel.collectAsState(viewModel.currentState).value
    // Remembered per view model so every row receives the same lambda instance across
    // recompositions.
    val onEvent = remember(viewModel) { viewModel::add }

    Column(
        modifier = Modifier.padding(top = 50.dp, bottom = 15.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        Share(type = ShareItemType.Clipboard, onEvent = onEvent)
        val context = LocalContext.current
        // The check runs during composition, so the WhatsApp row appears or disappears whenever
        // this recomposes.
        if (context.packageManager.isAppInstalled("com.whatsapp")) {
            Share(type = ShareItemType.WhatsApp, onEvent = onEvent)
        }
        Share(type = ShareItemType.Link, onEvent = onEvent)
        Share(type = ShareItemType.QRCode, onEvent = onEvent)
    }
}

@Composable
private fun Share(
    type: ShareItemType,
    onEvent: (ShareInvitationLinkViewModel.Event) -> Unit,
    modifier: Modifier = Modifier
) {
    DropdownMenuItem(
        onClick = { onEvent(ShareInvitationLinkViewModel.Event.Share(type)) },
        modifier = modifier
    ) {
        // Only WhatsApp uses Color.Unspecified, which makes Icon draw the drawable's own colors
        // without tinting.
        val (drawableRes, color) = when (type) {
            ShareItemType.Clipboard -> Pair(
                AssetsR.drawable.icon_card,
                EloTheme.colors.contentColor
            )

            ShareItemType.WhatsApp -> Pair(
                AssetsR.drawable.icon_whatsapp,
                Color.Unspecified
            )

            ShareItemType.Link -> Pair(
                AssetsR.drawable.icon_share,
                EloTheme.colors.contentColor
            )

            ShareItemType.QRCode -> Pair(
                AssetsR.drawable.icon_qrcode,
                EloTheme.colors.contentColor
            )
        }
        // No content description is given; the label Text beside the icon names the action.
        Icon(
            painter = painterResource(drawableRes),
            contentDescription = null,
            modifier = Modifier.size(24.dp),
            tint = color
        )
        // These when expressions have no else branch, so a new ShareItemType value needs a case
        // here and in the icon choice above to compile.
        Text(
            text = stringResource(
                id = when (type) {
                    ShareItemType.Clipboard -> R.string.share_invitation_link_copy
                    ShareItemType.WhatsApp -> R.string.share_invitation_link_whatsapp
                    ShareItemType.Link -> R.string.share_invitation_link_share_link
                    ShareItemType.QRCode -> R.string.share_invitation_link_show_qrcode
                }
            ),
            modifier = Modifier.padding(start = 20.dp),
            color = EloTheme.colors.contentColor,
            style = EloTheme.typography.body1
        )
    }
}
