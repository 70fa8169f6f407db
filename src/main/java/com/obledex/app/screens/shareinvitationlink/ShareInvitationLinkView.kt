/*
 * Renders a menu of invitation-sharing options and forwards each pick to a view model.
 * ShareInvitationLink finds the view model, then lays out one DropdownMenuItem per ShareItemType.
 * Each click sends Event.Share(type) to the view model's add method. ShareContent picks the icon,
 * tint and label for a type.
 */
package com.obledex.app.screens.shareinvitationlink

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.RowScope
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
import org.koin.core.context.GlobalContext
import com.obledex.app.feature.legacy.R as LR
import com.obledex.app.ui.assets.R as UIR

@Composable
fun ShareInvitationLink() {
    val parameters = emptyArray<Any?>()
    // The navigation object comes from Koin's global container rather than from composition
    // locals.
    val navigation: EloNavigation = GlobalContext.get().get()
    val localViewModel = LocalViewModel.current
    // Resolve the view model from the local provider or the current screen's navigation view model
    val viewModel: ShareInvitationLinkViewModel = remember(parameters) {
        val current = localViewModel
            ?: navigation.navigatorController.state.value.currentScreen?.viewModel
        // If neither source yields a view model, this throws IllegalArgumentException naming the
        // current screen.
        requireNotNull(current) {
            "no view model associated with screen ${navigation.navigatorController.state.value.currentScreen?.name}"
        }
        // A screen view model of the exact type is used directly; otherwise it must be a
        // NavigationViewModel, or the cast throws, and it is asked for the child model with the
        // empty parameters.
        if (current is ShareInvitationLinkViewModel) {
            current
        } else {
            (current as NavigationViewModel).getViewModel(ShareInvitationLinkViewModel::class, *parameters)
        }
    }
    // Reading the collected value makes this composable recompose whenever the view model emits a
    // new state.
    val state = viewModel.collectAsState(viewModel.currentState).value

    Column(
        modifier = Modifier.padding(bottom = 15.dp, top = 50.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        // Rows appear in a fixed order: Clipboard, WhatsApp if present, Link, then QRCode.
        Share(type = ShareItemType.Clipboard, onEvent = viewModel::add)
        val context = LocalContext.current
        // The WhatsApp row is included only when that package is installed, so the menu shows
        // three or four rows.
        if (context.packageManager.isAppInstalled("com.whatsapp")) {
            Share(type = ShareItemType.WhatsApp, onEvent = viewModel::add)
        }
        Share(type = ShareItemType.Link, onEvent = viewModel::add)
        Share(type = ShareItemType.QRCode, onEvent = viewModel::add)
    }
}

@Composable
private fun Share(
    type: ShareItemType,
    onEvent: (ShareInvitationLinkViewModel.Event) -> Unit,
    modifier: Modifier = Modifier
) {
    // The click wraps the row's type in Event.Share, so one handler serves every option.
    DropdownMenuItem(
        modifier = modifier,
        onClick = { onEvent(ShareInvitationLinkViewModel.Event.Share(type)) }
    ) {
        ShareContent(type)
    }
}

@Composable
private fun RowScope.ShareContent(type: ShareItemType) {
    // On the WhatsApp row, Color.Unspecified leaves the icon's own colours untinted, while the
    // other three rows use the theme content colour.
    val (icon, tint) = when (type) {
        ShareItemType.Clipboard -> UIR.drawable.icon_card to EloTheme.colors.contentColor
        ShareItemType.WhatsApp -> UIR.drawable.icon_whatsapp to Color.Unspecified
        ShareItemType.Link -> UIR.drawable.icon_share to EloTheme.colors.contentColor
        ShareItemType.QRCode -> UIR.drawable.icon_qrcode to EloTheme.colors.contentColor
    }
    Icon(
        painter = painterResource(id = icon),
        contentDescription = null,
        modifier = Modifier.size(24.dp),
        tint = tint
    )
    val label = when (type) {
        ShareItemType.Clipboard -> LR.string.share_invitation_link_copy
        ShareItemType.WhatsApp -> LR.string.share_invitation_link_whatsapp
        ShareItemType.Link -> LR.string.share_invitation_link_share_link
        ShareItemType.QRCode -> LR.string.share_invitation_link_show_qrcode
    }
    // The 20dp start padding separates the label from the 24dp icon.
    Text(
        text = stringResource(id = label),
        modifier = Modifier.padding(start = 20.dp),
        style = EloTheme.typography.body1,
        color = EloTheme.colors.contentColor,
    )
}
