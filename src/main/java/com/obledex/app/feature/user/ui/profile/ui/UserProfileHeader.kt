package com.obledex.app.feature.user.ui.profile.ui

import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.obledex.app.compose.ui.EloTheme
import com.obledex.app.compose.ui.UserAvatar
import com.obledex.app.feature.user.ui.UserStatusAvatarIcon
import com.obledex.app.feature.user.ui.profile.bloc.UserProfileEvent
import com.obledex.app.feature.user.ui.profile.bloc.UserProfileState

// Avatar with a status badge; tapping it opens a preview dialog of the avatar image.
@Composable
private fun UserProfileAvatar(
	state: UserProfileState.Loaded,
	onEvent: (UserProfileEvent) -> Unit,
	modifier: Modifier = Modifier,
) {
	Box(modifier, contentAlignment = Alignment.Center) {
		// Visibility is local UI state, not part of UserProfileState; plain remember resets it to
		// hidden after a configuration change or when the avatar leaves composition.
		var isDialogVisible by remember { mutableStateOf(false) }

		// indication = null draws no ripple on tap; the remembered interaction source stays the
		// same instance across recompositions.
		UserAvatar(
			user = state.user,
			modifier = Modifier
				.size(108.dp)
				.clickable(
					interactionSource = remember { MutableInteractionSource() },
					indication = null,
				) {
					isDialogVisible = true
				},
			true,
			border = 3.dp,
			borderColor = EloTheme.colors.baseColor,
			content = {
				UserStatusAvatarIcon(
					status = state.user.status,
					modifier = Modifier
						.align(Alignment.TopEnd)
						.size(27.dp)
				)
			},
		)

		// The dialog exists only while the flag is true; onDismiss clears it, which removes the
		// dialog.
		if (isDialogVisible) {
			UserProfileAvatarDialog(
				imageURL = state.user.avatarURL,
				onDismiss = { isDialogVisible = false },
			)
		}
	}
}
