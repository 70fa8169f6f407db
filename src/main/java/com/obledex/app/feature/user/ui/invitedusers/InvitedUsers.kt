package com.obledex.app.feature.user.ui.invitedusers

import androidx.compose.runtime.Composable
import androidx.compose.ui.viewinterop.AndroidView
import com.obledex.app.compose.ui.navigation.viewModel

/**
 * The invited users screen: the current screen's InvitedUsersViewModel drawn by an
 * InvitedUsersView.
 */
@Composable
fun InvitedUsers() {
    val model = viewModel<InvitedUsersViewModel>()
    AndroidView(factory = { context -> InvitedUsersView(context).apply { bloc = model } })
}
