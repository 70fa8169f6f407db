/*
 * Renders a profile's invitation section: an optional row naming who invited the profile's user,
 * then a row summarising the users that user invited. Navigation comes from the Koin-injected
 * EloNavigation. Tapping the inviter row opens the inviter's profile. Tapping the invited row
 * either opens the InvitedUsers screen for the profile's user or, when the viewer may not see the
 * full list, shows InvitedUsersDialog. That dialog stays visible while the remembered invitedUser
 * holds a value and closes when it is cleared.
 */
package com.obledex.app.feature.user.ui.profile.ui

import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.times
import com.obledex.app.compose.ui.Avatar
import com.obledex.app.compose.ui.EloTheme
import com.obledex.app.compose.ui.UserAvatar
import com.obledex.app.compose.ui.showUserProfileClickable
import com.obledex.app.compose.ui.username
import com.obledex.app.compose.ui.dialog.DialogContent
import com.obledex.app.compose.ui.dialog.EloDialog
import com.obledex.app.core.business.group.Relationship
import com.obledex.app.core.business.user.User
import com.obledex.app.core.components.navigator.EloNavigation
import com.obledex.app.core.components.screen.ScreenName
import com.obledex.app.core.utils.limit
import com.obledex.app.feature.user.R
import org.koin.compose.koinInject

@Composable
fun UserProfileInvitation(
	actor: User,
	user: User,
	invitedBy: User?,
	invited: List<User>,
	modifier: Modifier = Modifier,
	relationship: Relationship? = null
) {
	// True when the viewer is looking at their own profile; it selects the actor wording and
	// always allows the full invited list.
	val isActor = user.userId == actor.userId

	val typography = EloTheme.typography
	val colors = EloTheme.colors
	val navigation = koinInject<EloNavigation>()

	Column(
		modifier = modifier,
		horizontalAlignment = Alignment.CenterHorizontally
	) {
		if (invitedBy != null) {
			Row(
				modifier = Modifier
					.showUserProfileClickable(
						userId = invitedBy.userId,
						isActor = invitedBy.userId == actor.userId,
						navigator = navigation
					)
					.fillMaxWidth(),
				verticalAlignment = Alignment.CenterVertically
			) {
				// When the viewer is the inviter, only the actor headline is shown without a
				// username; the inviter's avatar follows in both branches.
				if (invitedBy.userId == actor.userId) {
					Text(
						modifier = Modifier.weight(1f),
						text = stringResource(R.string.user_profile_invited_by_headline_actor),
						color = colors.contentColor,
						style = typography.body2
					)
				} else {
					Text(
						modifier = Modifier.weight(1f),
						text = stringResource(R.string.user_profile_invited_by_headline),
						color = colors.contentColor,
						style = typography.body2
					)
					Text(
						text = invitedBy.username,
						color = colors.contentColor,
						style = typography.subtitle2
					)
				}
				UserAvatar(
					user = invitedBy,
					modifier = Modifier
							.padding(start = 6.dp)
							.size(32.dp)
				)
			}
		}

		if (invited.isNotEmpty()) {
			// The full list (avatars plus navigation) is allowed only for friends or the profile
			// owner; other viewers get a count bubble and the dialog.
			val showCompleteUploadList =
				relationship is Relationship.Friend || isActor

			var invitedUser: User? by remember { mutableStateOf(null) }
			// Copying the delegated var into a local val lets the null check smart-cast it for the
			// dialog call.
			val invitedUserCopy = invitedUser
			if (invitedUserCopy != null) {
				InvitedUsersDialog(
					user = invitedUserCopy,
					onDismissRequest = { invitedUser = null }
				)
			}

			Row(
				modifier = Modifier
					.fillMaxWidth()
					.clickable {
						if (showCompleteUploadList) {
							navigation.navigate(
								screenName = ScreenName.InvitedUsers,
								args = user.userId
							)
						} else {
							// The profile's user is stored, not an invited user, so the dialog
							// text names the profile owner.
							invitedUser = user
						}
					},
				verticalAlignment = Alignment.CenterVertically
			) {
				Text(
					modifier = Modifier.weight(1f),
					text = stringResource(
						if (isActor) {
							R.string.user_profile_invited_headline_actor
						} else {
							R.string.user_profile_invited_headline
						}
					),
					color = colors.contentColor,
					style = typography.body2
				)
				val borderThickness = 2.dp
				Box(
					contentAlignment = Alignment.TopStart
				) {
					if (showCompleteUploadList) {
						// Each avatar is 32dp wide and starts 28dp after the previous one, so
						// neighbours overlap by 4dp; indices 0 to 3 start at 0, 28, 56 and 84dp.
						invited.limit(4).forEachIndexed { index, user ->
							UserAvatar(
								user = user,
								modifier = Modifier
									.padding(start = (28 * index).dp)
									.size(32.dp)
									.border(
										width = borderThickness,
										color = colors.baseColor,
										shape = CircleShape
									)
							)
						}
					}
					// Invited users not shown as an avatar of their own
					val remainingInvitedCount = invited.size - (if (showCompleteUploadList) 4 else 0)
					// For example, with the full list and 6 invited users this shows 2; without
					// the full list and 3 invited it shows 3, so there the bubble counts everyone.
					if (remainingInvitedCount > 0) {
						// Placed at 4 × 28 = 112dp, the slot after a fourth avatar, even when no
						// avatars are drawn before it.
						Avatar(
							modifier = Modifier
								.padding(start = 4 * 28.dp)
								.size(32.dp)
								.border(
									width = borderThickness,
									color = colors.baseColor,
									shape = CircleShape
								),
							color = colors.neutralLightColor
						) {
							Text(
								text = stringResource(com.obledex.app.ui.foundation.R.string.integer_label, remainingInvitedCount),
								color = colors.neutralDarkColor,
								style = typography.caption
							)
						}
					}
				}
			}
		}
	}
}

/**
 * Both the dialog's dismiss request and its OK button call onDismissRequest, which in the caller
 * clears invitedUser and so removes the dialog on the next recomposition.
 */
@Composable
private fun InvitedUsersDialog(
	user: User,
	onDismissRequest: () -> Unit
) {
	EloDialog(onDismissRequest = onDismissRequest) {
		DialogContent(
			title = stringResource(R.string.user_profile_invited_users_dialog_title, user.username),
			message = stringResource(R.string.user_profile_invited_users_dialog_message, user.username),
			positiveButton = stringResource(com.obledex.app.ui.foundation.R.string.button_label_ok),
			onClick = { onDismissRequest() }
		)
	}
}
