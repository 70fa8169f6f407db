package com.obledex.app.feature.user.ui.invitedusers

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.viewinterop.AndroidView
import com.obledex.app.compose.ui.navigation.LocalViewModel
import com.obledex.app.core.components.navigator.EloNavigation
import com.obledex.app.core.components.navigator.NavigationViewModel
import org.koin.core.context.GlobalContext

/**
 * The invited users screen: the current screen's InvitedUsersViewModel drawn by an
 * InvitedUsersView.
 */
@Composable
fun InvitedUsers() {
    val navigation = GlobalContext.get().get<EloNavigation>()
    val localViewModel = LocalViewModel.current
    val viewModel = remember {
        val current = localViewModel
            ?: navigation.navigatorController.state.value.currentScreen?.viewModel
        requireNotNull(current) {
            "no view model associated with screen ${navigation.navigatorController.state.value.currentScreen?.name}"
        }
        current as? InvitedUsersViewModel ?: (current as NavigationViewModel).getViewModel(InvitedUsersViewModel::class)
    }
    AndroidView(factory = { context -> InvitedUsersView(context).apply { bloc = viewModel } })
}
