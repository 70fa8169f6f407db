package com.obledex.app.feature.user.chat.ui

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.viewinterop.AndroidView
import com.obledex.app.compose.ui.navigation.LocalViewModel
import com.obledex.app.core.components.navigator.EloNavigation
import com.obledex.app.core.components.navigator.NavigationViewModel
import com.obledex.app.feature.user.chat.bloc.UserChatBloc
import org.koin.core.context.GlobalContext

/**
 * The user chat screen: the current screen's UserChatBloc drawn by a UserChatView.
 */
@Composable
fun UserChat() {
    val navigation = GlobalContext.get().get<EloNavigation>()
    val localViewModel = LocalViewModel.current
    val bloc = remember {
        val current = localViewModel
            ?: navigation.navigatorController.state.value.currentScreen?.viewModel
        requireNotNull(current) {
            "no view model associated with screen ${navigation.navigatorController.state.value.currentScreen?.name}"
        }
        current as? UserChatBloc ?: (current as NavigationViewModel).getViewModel(UserChatBloc::class)
    }
    AndroidView(factory = { context -> UserChatView(context).apply { this.bloc = bloc } })
}
