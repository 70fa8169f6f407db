/*
 * Builds the Compose pieces of a user profile header: the avatar with its preview dialog, the
 * overflow action button and its dropdown menu, the name and status block, the member-since line,
 * the relationship buttons and a statistics row. Every composable reads a snapshot such as
 * UserProfileState.Loaded and reports user actions by passing UserProfileEvent values to an
 * onEvent callback. The only state is local: remembered flags for the avatar dialog and the menu,
 * plus two dialog flags that UserActionButton creates and hands to UserDropdownMenu. Koin supplies
 * SnackbarManager, EloBuildConfig and EloNavigation where they are needed.
 */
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
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.DpOffset
import com.obledex.app.compose.ui.EloIconButton
import com.obledex.app.compose.ui.dialog.showDialog
import com.obledex.app.core.business.user.isDeleted
import com.obledex.app.ui.assets.R as AssetsR
import java.util.NoSuchElementException
import android.text.format.DateUtils
import androidx.compose.foundation.ExperimentalFoundationApi
import androidx.compose.foundation.combinedClickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material.Text
import androidx.compose.ui.platform.LocalClipboardManager
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.font.FontWeight
import com.obledex.app.compose.ui.LocalOnlineStatus
import com.obledex.app.compose.ui.UsernameRow
import com.obledex.app.core.application.EloBuildConfig
import com.obledex.app.core.business.user.OnlineStatus
import com.obledex.app.core.business.user.UserRole
import com.obledex.app.core.components.snackbar.SnackbarManager
import com.obledex.app.core.utils.EloClock
import com.obledex.app.core.utils.capitalize
import com.obledex.app.core.utils.decapitalize
import com.obledex.app.feature.user.R
import com.obledex.app.ui.foundation.R as FoundationR
import org.koin.compose.koinInject
import java.util.Locale
import com.obledex.app.core.android.utils.TimeResolution
import com.obledex.app.core.android.utils.formatElapsedTime
import com.obledex.app.core.business.user.User
import kotlin.time.DurationUnit
import kotlin.time.toDuration
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.height
import androidx.compose.material.ButtonDefaults
import com.obledex.app.compose.ui.EloButton
import com.obledex.app.compose.ui.EloButtonDefaults
import com.obledex.app.compose.ui.EloTextButton
import com.obledex.app.compose.ui.LoadingIndicator
import com.obledex.app.core.business.group.Relationship
import com.obledex.app.core.business.user.ChatPreference
import com.obledex.app.core.business.user.GameChallengePreference
import com.obledex.app.core.business.user.UserStatus
import androidx.compose.material.Divider
import androidx.compose.runtime.MutableState
import com.obledex.app.compose.ui.dropdownmenu.DropdownMenu
import com.obledex.app.core.components.navigator.ShareInvitationLinkArgs
import com.obledex.app.core.components.screen.ScreenName
import com.obledex.app.core.components.navigator.EloNavigation
import com.obledex.app.feature.user.R as UserR
import androidx.annotation.DrawableRes
import androidx.annotation.PluralsRes
import androidx.compose.material.Icon
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.withStyle
import com.obledex.app.compose.ui.quantityStringResource
import com.obledex.app.compose.ui.toSpanStyle
import com.obledex.app.compose.ui.dropdownmenu.DropdownMenuItem

// Avatar with a status badge; tapping it opens a preview dialog of the avatar image.
@Composable
internal fun UserProfileAvatar(
	state: UserProfileState.Loaded,
	onEvent: (UserProfileEvent) -> Unit,
	modifier: Modifier = Modifier,
) {
	// The remembered flag lives only as long as this Box stays in composition, so the preview
	// dialog starts closed each time the header is composed anew.
	Box(modifier, contentAlignment = Alignment.Center) {
		var isDialogVisible by remember { mutableStateOf(false) }

		// A null indication with a dedicated interaction source makes the avatar clickable without
		// drawing a ripple over the round image.
		UserAvatar(
			user = state.user,
			modifier = Modifier
				.size(108.dp)
				.clickable(
					interactionSource = remember { MutableInteractionSource() },
					indication = null,
				) {
					// Only flips the flag; the dialog itself is composed further down when the
					// flag is read.
					isDialogVisible = true
				},
			true,
			borderWidth = 3.dp,
			borderColor = EloTheme.colors.baseColor,
			outerContent = {
				UserStatusAvatarIcon(
					status = state.user.status,
					modifier = Modifier
						.align(Alignment.TopEnd)
						.size(27.dp)
				)
			},
		)

		// The dialog exists only while the flag is true, and dismissing it sets the flag back to
		// false, which removes it from composition.
		if (isDialogVisible) {
			UserProfileAvatarDialog(
				avatarUrl = state.user.avatarURL,
				onDismissRequest = { isDialogVisible = false },
			)
		}
	}
}

// The action menu is only offered for other, still active users when actions are enabled.
@Composable
internal fun UserActionButton(
    loaded: UserProfileState.Loaded,
    modifier: Modifier = Modifier,
    onEvent: (UserProfileEvent) -> Unit
) {
    // The return comes before any remember call, so the overflow button and its dialogs are never
    // composed for Elo accounts, for screens without call-to-action, or for deleted or suspended
    // users.
    if (loaded.isEloAccount || !loaded.withCTA || loaded.user.isDeleted || loaded.user.isSuspended()) {
        return
    }

    // Controls whether UserDropdownMenu composes its menu; the icon button sets it and the menu's
    // dismiss callback clears it.
    var expanded by remember { mutableStateOf(false) }

    // showDialog yields a MutableState<Boolean> flag that UserDropdownMenu sets to open the
    // dialog; confirming emits ReportUser with the dialog's value, and the trailing lambda closes
    // the dialog by clearing the same flag.
    val isReportDialogVisible = showDialog { dialog ->
        ReportUserDialogContent(
            loaded.user,
            { onEvent(UserProfileEvent.ReportUser(it)) },
        ) { dialog.value = false }
    }

    // Reuses the same dialog content, but confirming emits SuspendUser instead of ReportUser.
    val isSuspendDialogVisible = showDialog { dialog ->
        ReportUserDialogContent(
            loaded.user,
            { onEvent(UserProfileEvent.SuspendUser(it)) },
        ) { dialog.value = false }
    }

    // Tapping the icon only opens the menu; every action is handled inside UserDropdownMenu.
    EloIconButton(
        painterResource(AssetsR.drawable.icon_more),
        EloTheme.colors.baseColor,
        { expanded = true },
        modifier = modifier,
        tint = EloTheme.colors.contentColor,
    )

    // The 36 dp vertical offset places the menu below the button, and both dialog flags are passed
    // so that menu entries can open the report and suspend dialogs composed above.
    UserDropdownMenu(
        expanded,
        loaded,
        isReportDialogVisible,
        isSuspendDialogVisible,
        onEvent,
        DpOffset(x = 0.dp, y = 36.dp),
        { expanded = false },
    )
}

/**
 * Linear scan that keeps the largest value seen, for example max(3, 9, 4) returns 9; with no
 * arguments it throws NoSuchElementException rather than returning a default.
 */
private fun max(vararg values: Long): Long {
    if (values.isEmpty()) throw NoSuchElementException()
    var max = values[0]
    // Starts at index 1 because index 0 already seeded the running maximum; with a single value
    // the range is empty and that value is returned.
    for (i in 1..values.lastIndex) {
        if (max < values[i]) max = values[i]
    }
    return max
}

// Shows a loaded user's username, nickname, online state, last activity, about text,
// member-since line and spoken languages.
@OptIn(ExperimentalFoundationApi::class)
@Suppress("DEPRECATION")
@Composable
internal fun UserProfileName(loaded: UserProfileState.Loaded, modifier: Modifier = Modifier) {
    // These values are read here because the long-click lambdas below are not composable, so
    // stringResource cannot be called inside them and the resources object is used instead.
    val clipboardManager = LocalClipboardManager.current
    val snackbarManager  = koinInject<SnackbarManager>()
    val resources        = LocalContext.current.resources

    // Looks up the status by userId in the map held by the composition local; a missing entry
    // gives null, which later falls into the offline branch.
    val onlineStatus = LocalOnlineStatus.current.value[loaded.user.userId]
    // Deleted or suspended users only get the username row; every later part of the function
    // depends on this flag.
    val showDetails  = !loaded.user.isDeleted && !loaded.user.isSuspended()

    // combinedClickable requires an onClick, so a no-op is given; only a long press copies the
    // plain username and confirms it with a snackbar.
    Row(
        verticalAlignment     = Alignment.CenterVertically,
        horizontalArrangement = Arrangement.Start,
        modifier = modifier.combinedClickable(
            onClick = { /* rien */ },
            onLongClick = {
                clipboardManager.setText(
                    AnnotatedString.Builder()
                        .apply { append(loaded.user.username) }
                        .toAnnotatedString()
                )
                snackbarManager.show(resources.getString(R.string.user_profile_copied_username_to_clipboard))
            }
        )
    ) {
        // The username row receives the same online status that drives the online or last-online
        // line below.
        UsernameRow(
            user                = loaded.user,
            title               = loaded.user.title,
            onlineStatus        = onlineStatus,
            textStyle           = EloTheme.typography.subtitle1
        )
    }

    // Returning here skips the nickname, status line, about text, member-since line and languages
    // for deleted or suspended users.
    if (!showDetails) return

    // The nickname is shown with an "@" prefix, and a long press copies it with that prefix
    // included.
    Text(
        text = "@${loaded.user.nickname}",
        color = EloTheme.colors.neutralColor,
        style = EloTheme.typography.caption,
        modifier = Modifier
            .fillMaxWidth()
            .combinedClickable(
                onClick = { /* rien */ },
                onLongClick = {
                    clipboardManager.setText(AnnotatedString.Builder()
                        .apply {
                            append("@")
                            append(loaded.user.nickname)
                        }
                        .toAnnotatedString())
                    snackbarManager.show(resources.getString(R.string.user_profile_copied_nickname_to_clipboard))
                })
    )

    // A null clientLabel leaves out the parenthesised client suffix on both status lines below.
    val buildConfig = koinInject<EloBuildConfig>()
    // Dans l'app live, l'info "client" n'est visible que pour les Team/Mentor
    val clientLabel = loaded.user.client?.takeIf {
        !buildConfig.isLiveApp ||
                loaded.actor.role == UserRole.TeamMember ||
                loaded.actor.role == UserRole.Mentor
    }

    // Only the Online subtype counts as online; an offline status or a missing one shows the
    // last-online text instead.
    if (onlineStatus is OnlineStatus.Online) {
        Text(
            text = buildString {
                append(stringResource(FoundationR.string.user_item_is_online))
                clientLabel?.let { append(" ($it)") }
            },
            color = EloTheme.colors.onlineColor,
            fontWeight = FontWeight.Bold,
            style = EloTheme.typography.caption,
            modifier = Modifier.padding(top = 2.dp)
        )
    } else { // Offline (ou statut inconnu)
        // Takes the latest of the status timestamp, last activity, last login, creation date and a
        // floor of now minus 180 days (6 × 30 days), with missing values counted as 0 so they
        // never win; for example, if every date is a year old the line reports 180 days ago.
        val timestamp = listOf(
            onlineStatus?.timestamp ?: 0L,
            loaded.user.lastActivityDate?.time ?: 0L,
            loaded.user.lastLoginDate?.time ?: 0L,
            loaded.user.creationDate?.time ?: 0L,
            EloClock.currentTimeMillis() - 6 * 30 * DateUtils.DAY_IN_MILLIS
        ).max()

        // A difference of one minute or less, which also covers a timestamp in the future, shows
        // the just-now string; otherwise the platform relative span with minute resolution and
        // abbreviated units is lowercased in its first letter so it reads inside the surrounding
        // sentence.
        val relativeTime = EloClock.currentTimeMillis().let { nowMs ->
            val diff = nowMs - timestamp
            if (diff <= DateUtils.MINUTE_IN_MILLIS) {
                stringResource(FoundationR.string.just_now)
            } else {
                DateUtils.getRelativeTimeSpanString(
                    timestamp, nowMs,
                    DateUtils.MINUTE_IN_MILLIS,
                    DateUtils.FORMAT_ABBREV_RELATIVE
                ).decapitalize(Locale.getDefault())
            }
        }

        Text(
            text = buildString {
                // The relative time is inserted into the last-online template and the optional
                // client suffix is added after it.
                append(stringResource(R.string.user_profile_last_online, relativeTime))
                clientLabel?.let { append(" ($it)") }
            },
            color = EloTheme.colors.warningColor,
            style = EloTheme.typography.caption,
            modifier = Modifier.padding(top = 2.dp)
        )
    }

    // The about text is only drawn when normalizedAboutMe is non-null; there is no placeholder.
    loaded.user.normalizedAboutMe?.let {
        Text(
            text = it,
            modifier = Modifier.padding(vertical = 6.dp),
            color = EloTheme.colors.contentColor,
            style = EloTheme.typography.caption
        )
    }

    // The member-since line is always shown for active users, even when the creation date is
    // missing.
    UserProfileMemberSince(loaded.user)

    // Affichage des langues : seulement si plusieurs ou si la langue par défaut diffère de celle de l'acteur
    val showLanguages = loaded.actor.defaultLanguage != loaded.user.defaultLanguage ||
            loaded.actor.languages.size > 1 ||
            loaded.user.languages.size > 1
    // For example, actor and user both defaulting to the same language with a single language each
    // hides the line; the listed names come from loaded.languages, not from user.languages.
    if (showLanguages) {
        // Each language name is rendered in the device locale and capitalised with that locale,
        // then joined with the default ", " separator.
        val defaultLocale = Locale.getDefault()
        Text(
            text = stringResource(
                R.string.user_profile_speaks,
                loaded.languages.joinToString {
                    it.locale.getDisplayLanguage(defaultLocale).capitalize(defaultLocale)
                }
            ),
            color = EloTheme.colors.neutralColor,
            style = EloTheme.typography.caption,
            modifier = Modifier.fillMaxWidth()
        )
    }
}

// Renders the "member since" line of the user profile header.
@Composable
internal fun UserProfileMemberSince(user: User, modifier: Modifier = Modifier) {
    // A missing creationDate falls back to the current time, giving a zero duration and therefore
    // the new-member text.
    val context = LocalContext.current
    val currentTime = EloClock.currentTimeMillis()

    // Whole days are truncated, so an account created 36 hours ago has inWholeDays = 1 and still
    // counts as new; from 48 hours on, the elapsed time is formatted to day resolution.
    val textContent = (currentTime - ((user.creationDate?.time) ?: currentTime))
        .toDuration(DurationUnit.MILLISECONDS).let { duration ->
            if (duration.inWholeDays < 2) {
                stringResource(R.string.user_profile_footer_headline_new_to_elo, user.username)
            } else {
                stringResource(R.string.user_profile_member_since_header, context.formatElapsedTime(duration, TimeResolution.Days))
            }
        }
    Text(text = textContent, modifier = modifier, style = EloTheme.typography.caption, color = EloTheme.colors.neutralColor)
}

// Lays out the relationship actions (befriend, unblock, chat, match and related actions)
// for a loaded profile.
@Composable
internal fun UserProfileRelationship(
    state: UserProfileState.Loaded,
    onEvent: (UserProfileEvent) -> Unit,
    modifier: Modifier = Modifier
) {
    // Vacation status does not hide the match buttons below; it only disables them through enabled
    // = !isVacation.
    val isVacation = state.user.status == UserStatus.Vacation
    // Without call-to-action, or for deleted or suspended users, nothing is composed, not even the
    // loading indicator.
    if (!state.withCTA || state.user.isDeleted || state.user.isSuspended()) return
    // While a relationship update is running, a loading indicator replaces all buttons, and the
    // row keeps the minimum button height so the header does not jump.
    if (state.isBusy is UserProfileState.Busy.UpdatingRelationship) {
        Row(
            horizontalArrangement = Arrangement.Center,
            verticalAlignment = Alignment.CenterVertically,
            modifier = modifier.height(ButtonDefaults.MinHeight),
        ) {
            LoadingIndicator()
        }
    } else if (state.isEloAccount) {
        // Elo accounts get feedback and news actions instead of any relationship actions; this is
        // checked before the relationship type.
        Column(
            verticalArrangement = Arrangement.spacedBy(12.dp),
            horizontalAlignment = Alignment.CenterHorizontally,
            modifier = modifier.fillMaxWidth()
        ) {
            EloButton(
                text = stringResource(R.string.user_profile_feedback),
                onClick = {
                    onEvent(UserProfileEvent.Feedback)
                },
            )

            EloTextButton(
                onClick = {
                    onEvent(UserProfileEvent.EloNews)
                },
                text = stringResource(R.string.user_profile_elo_news),
                color = EloTheme.colors.secondaryColor,
            )
        }
    } else if (state.relationship is Relationship.Blocked) {
        // A user blocked by the actor only gets an unblock button labelled with their username.
        EloTextButton(
            onClick = {
                onEvent(UserProfileEvent.UnblockUser)
            },
            text = stringResource(R.string.user_profile_unblock_user, state.user.username),
            color = EloTheme.colors.secondaryColor,
            modifier = modifier,
        )
    } else if (state.relationship is Relationship.InverseBlocked || state.relationship is Relationship.DeniedFriendRequest) {
        // no relationship actions are offered in these cases
    } else if (state.relationship is Relationship.InverseFriendRequest) {
        // For an incoming friend request, befriending accepts it, and the deny button sends
        // RemoveFriend.
        Column(
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.CenterHorizontally,
            modifier = modifier.fillMaxWidth()
        ) {
            EloButton(
                text = stringResource(R.string.user_profile_befriend),
                onClick = {
                    onEvent(UserProfileEvent.Befriend)
                },
            )

            // deny
            EloTextButton(
                onClick = {
                    onEvent(UserProfileEvent.RemoveFriend)
                },
                text = stringResource(R.string.user_profile_deny_friend_request),
                color = EloTheme.colors.secondaryColor,
                modifier = Modifier.padding(top = 12.dp),
            )
        }
    } else if (state.relationship !is Relationship.FriendRequest && state.relationship !is Relationship.Friend) {
        // Reached for any relationship not handled above other than a friendship or an outgoing
        // request, such as no relationship at all; it offers befriend and match side by side.
        Row(
            horizontalArrangement = Arrangement.spacedBy(12.dp, Alignment.CenterHorizontally),
            verticalAlignment = Alignment.Top,
            modifier = modifier
        ) {
            EloButton(
                text = stringResource(R.string.user_profile_befriend),
                onClick = {
                    onEvent(UserProfileEvent.Befriend)
                },
            )

            EloButton(
                text = stringResource(R.string.user_profile_start_a_match),
                onClick = {
                    onEvent(UserProfileEvent.StartMatch)
                },
                enabled = !isVacation,
            )
        }
    } else {
        // This branch covers Friend and outgoing FriendRequest, the only types left after the
        // checks above.
        val chatPreference = state.user.chatPreference
        // Disabled hides chat, FriendsOnly shows it only for actual friends, so an outgoing
        // request hides it, and any other preference shows it.
        val showChat = when (chatPreference) {
            ChatPreference.Disabled -> false
            ChatPreference.FriendsOnly -> {
                state.relationship is Relationship.Friend
            }

            else -> true
        }
        Column(
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.CenterHorizontally,
            modifier = modifier.fillMaxWidth(),
        ) {
            if (showChat) {
                Row(
                    horizontalArrangement = Arrangement.Start,
                    verticalAlignment = Alignment.Top,
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(horizontal = 30.dp)
                ) {
                    // && binds tighter than ||, so the match button appears for the Default
                    // preference, or for FriendsOnly when the users are friends; otherwise chat
                    // fills the row alone.
                    if (state.user.gameChallengePreference == GameChallengePreference.Default ||
                        state.user.gameChallengePreference == GameChallengePreference.FriendsOnly && state.relationship is Relationship.Friend
                    ) {
                        EloButton(
                            text = stringResource(R.string.user_profile_start_a_match),
                            onClick = {
                                onEvent(UserProfileEvent.StartMatch)
                            },
                            enabled = !isVacation,
                            modifier = Modifier
                                .weight(1f)
                        )
                    }

                    // Both buttons use weight 1, so they share the row equally when both are
                    // present.
                    EloButton(
                        text = stringResource(R.string.user_profile_chat),
                        onClick = {
                            onEvent(UserProfileEvent.Chat)
                        },
                        colors = EloButtonDefaults.tertiaryButtonColors(),
                        modifier = Modifier
                            .padding(start = 12.dp)
                            .weight(1f)
                    )
                }
            } else {
                // When chat is hidden, the match button is shown without consulting
                // gameChallengePreference.
                EloButton(
                    text = stringResource(R.string.user_profile_start_a_match),
                    onClick = {
                        onEvent(UserProfileEvent.StartMatch)
                    },
                    modifier = modifier,
                    enabled = !isVacation,
                )
            }

            // An outgoing request can be withdrawn from here, which sends CancelFriendRequest.
            if (state.relationship is Relationship.FriendRequest) {
                // withdrawal
                EloTextButton(
                    onClick = {
                        onEvent(UserProfileEvent.CancelFriendRequest)
                    },
                    text = stringResource(R.string.user_profile_withdraw_request),
                    color = EloTheme.colors.secondaryColor,
                    modifier = Modifier.padding(top = 12.dp),
                )
            }
        }
    }
}

/**
 * Composes nothing while collapsed; once expanded, it lists share and invitation entries, a
 * friendship action, the block toggle and, when allowed, the report and suspend entries, and each
 * entry closes the menu through onDismissRequest.
 */
@Composable
internal fun UserDropdownMenu(
    expanded: Boolean,
    state: UserProfileState.Loaded,
    reportUser: MutableState<Boolean>,
    suspendUser: MutableState<Boolean>,
    onEvent: (UserProfileEvent) -> Unit,
    offset: DpOffset = DpOffset.Zero,
    onDismissRequest: () -> Unit,
) {
    // The early return keeps the menu and its Koin lookups out of composition until the overflow
    // button opens it.
    if (!expanded) return
    // Computed once so that the block entry's label and its emitted event always agree.
    val isBlocked = state.relationship is Relationship.Blocked

    DropdownMenu(
        onDismissRequest = onDismissRequest,
        offset = offset,
    ) {
        // EloNavigation is injected only when a link exists; the click closes the menu first, then
        // navigates to the share screen with the link.
        if (state.userLink != null) {
            val navigation: EloNavigation = koinInject()
            DropdownMenuTextEntry(
                icon = AssetsR.drawable.icon_share,
                label = stringResource(UserR.string.user_profile_share_invitation_link),
                onClick = {
                    onDismissRequest()
                    state.userLink?.let { navigation.navigate(ScreenName.ShareInvitationLink, ShareInvitationLinkArgs(it)) }
                },
            )
        }

        // Lets the actor withdraw an existing invited-by attribution, which sends
        // RemoveInvitedByActor.
        if (state.isInvitedByActor)
            DropdownMenuTextEntry(
                icon = AssetsR.drawable.icon_gift,
                label = stringResource(UserR.string.user_profile_not_invited_by_me),
                onClick = {
                    onDismissRequest()
                    onEvent(UserProfileEvent.RemoveInvitedByActor)
                },
            )

        // The "invited me" entry needs no block in either direction, an actor whose invitedBy is
        // null or empty, and the feature flag on the state.
        if (!isBlocked && state.relationship !is Relationship.InverseBlocked)
            if (state.actor.invitedBy.orEmpty().isEmpty() && state.isInvitedMeToEloEnabled) {
                val snackbarManager: SnackbarManager = koinInject()
                DropdownMenuTextEntry(
                    icon = AssetsR.drawable.icon_gift,
                    label = stringResource(UserR.string.user_profile_invited_me_to_elo),
                    onClick = {
                        onEvent(UserProfileEvent.InvitedMeToElo)
                        onDismissRequest()
                    },
                )
            }

        // The divider separates the invitation entries from the relationship and moderation
        // entries, and it is drawn even when no entry sits above it.
        Divider(color = EloTheme.colors.neutralDarkColor)

        // Friends get a cancel-friendship entry that sends RemoveFriend, while an incoming request
        // gets a deny entry that sends CancelFriendRequest; other relationships add nothing here.
        when (state.relationship) {
            is Relationship.Friend -> DropdownMenuTextEntry(
                icon = AssetsR.drawable.icon_person_remove,
                label = stringResource(UserR.string.user_profile_cancel_friendship),
                color = EloTheme.colors.warningColor2,
                onClick = {
                    onEvent(UserProfileEvent.RemoveFriend)
                    onDismissRequest()
                },
            )
            is Relationship.InverseFriendRequest -> DropdownMenuTextEntry(
                icon = AssetsR.drawable.icon_person_remove,
                label = stringResource(UserR.string.user_profile_deny_friend_request),
                color = EloTheme.colors.warningColor2,
                onClick = {
                    onEvent(UserProfileEvent.CancelFriendRequest)
                    onDismissRequest()
                },
            )
            else -> Unit
        }

        // One entry toggles blocking: if the user is blocked, both its label and its event switch
        // to unblocking.
        DropdownMenuTextEntry(
            icon = AssetsR.drawable.icon_block,
            label = blockUserLabel(isBlocked, state.user),
            color = EloTheme.colors.warningColor2,
            onClick = {
                onEvent(if (isBlocked) UserProfileEvent.UnblockUser else UserProfileEvent.BlockUser)
                onDismissRequest()
            },
        )

        // Setting reportUser opens the report dialog owned by UserActionButton; the menu closes
        // right after, and the dialog stays open because its flag lives outside the menu.
        if (state.canBeReported) {
            Divider(color = EloTheme.colors.neutralDarkColor)

            DropdownMenuTextEntry(
                icon = AssetsR.drawable.icon_warning,
                label = stringResource(UserR.string.user_profile_report),
                color = EloTheme.colors.warningColor2,
                onClick = {
                    reportUser.value = true
                    onDismissRequest()
                },
            )
            // Suspension is offered only to TeamMember and Mentor actors, and only inside the
            // canBeReported block.
            if (state.actor.role == UserRole.TeamMember || state.actor.role == UserRole.Mentor)
                DropdownMenuTextEntry(
                    icon = AssetsR.drawable.icon_warning,
                    label = stringResource(UserR.string.user_profile_suspend),
                    color = EloTheme.colors.warningColor2,
                    onClick = {
                        suspendUser.value = true
                        onDismissRequest()
                    },
                )
        }
    }
}

// Composables for the user profile header: a dropdown entry, a block/unblock
// label and the statistics row with its single items.

@Composable
internal fun DropdownMenuTextEntry(
    @DrawableRes icon: Int,
    label: String,
    color: Color = EloTheme.colors.contentColor,
    isLink: Boolean = false,
    onClick: () -> Unit
) = DropdownMenuItem(onClick = onClick) {
    // The icon and label share the entry colour, and the label's weight of 1 pushes the optional
    // chevron to the trailing edge.
    Icon(painterResource(icon), null, Modifier.size(24.dp), color)
    Text(label, Modifier
        .padding(start = 15.dp)
        .weight(1f), color)

    // Only entries created with isLink = true show a trailing chevron; every entry in
    // UserDropdownMenu uses the default of false.
    if (isLink) {
        Icon(
            painterResource(AssetsR.drawable.icon_chevron_right),
            null,
            Modifier.size(24.dp),
            color
        )
    }
}

/**
 * The unblock label names the user, while the block label is a fixed string without the username.
 */
@Composable
internal fun blockUserLabel(
    isBlocked: Boolean,
    user: User
) = if (isBlocked) stringResource(R.string.user_profile_unblock_user, user.username)
else stringResource(R.string.user_profile_block_user)

/**
 * Three equally weighted columns show trophies, puzzles and total matches, in that order.
 */
@Composable
fun UserProfileStatistics(
    trophyCount: Int,
    puzzleCount: Int,
    totalMatchCount: Int,
    modifier: Modifier = Modifier
) = Row(
    modifier = modifier,
    horizontalArrangement = Arrangement.Start,
    verticalAlignment = Alignment.Top
) {
    UserProfileStatistic(R.plurals.user_profile_statistic_trophy, trophyCount, Modifier.weight(1f))
    UserProfileStatistic(R.plurals.user_profile_statistic_puzzle, puzzleCount, Modifier.weight(1f))
    UserProfileStatistic(R.plurals.user_profile_statistic_total_match_count, totalMatchCount, Modifier.weight(1f))
}

/**
 * Each statistic is one centred text of two lines: the number, formatted with integer_label, in
 * the subtitle style, then the plural label in a darker caption span.
 */
@Composable
private fun UserProfileStatistic(
    @PluralsRes resId: Int,
    quantity: Int,
    modifier: Modifier = Modifier
) = Text(
    text = buildAnnotatedString {
        append(stringResource(FoundationR.string.integer_label, quantity))
        append("\n")
        withStyle(EloTheme.typography.caption.toSpanStyle(EloTheme.colors.neutralDarkColor)) {
            // The quantity picks the plural form, for example the singular label for a count of 1
            // and the plural label for 5.
            append(quantityStringResource(resId, quantity))
        }
    },
    modifier = modifier,
    color = EloTheme.colors.contentColor,
    textAlign = TextAlign.Center,
    style = EloTheme.typography.subtitle1
)
