/*
 * Renders a user's identity in Compose: avatars, online-status dots, title badges, names with
 * optional nicknames and badges, and a one-line information subline, plus row layouts that combine
 * them. Null, deleted and suspended users are detected first and mapped to fixed asset images,
 * fallback name strings and no title, nickname or badge. UserRowItem chains UserAvatar,
 * UsernameRow (through username and the private UsernameWithTitle) and UserInformation.
 * UserInformation derives a last-activity time and delegates to the private userInformationText,
 * which picks one line by priority. Relative times come from EloClock and DateUtils, and anything
 * within one minute counts as "just now".
 */
package com.obledex.app.compose.ui

import android.content.Context
import android.text.format.DateUtils
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.defaultMinSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.text.InlineTextContent
import androidx.compose.foundation.text.appendInlineContent
import androidx.compose.material.Icon
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.Placeholder
import androidx.compose.ui.text.PlaceholderVerticalAlign
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.text.withStyle
import androidx.compose.ui.tooling.preview.Preview
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.TextUnit
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.em
import com.obledex.app.core.application.DecorationAssetUrls
import com.obledex.app.core.business.chat.Chat
import com.obledex.app.core.business.chat.MessageType
import com.obledex.app.core.business.chat.hideContent
import com.obledex.app.core.business.friends.UserInfo
import com.obledex.app.core.business.gamepackage.GamePackage
import com.obledex.app.core.business.group.Member
import com.obledex.app.core.business.group.MemberRole
import com.obledex.app.core.business.group.Relationship
import com.obledex.app.core.business.user.OnlineStatus
import com.obledex.app.core.business.user.User
import com.obledex.app.core.business.user.UserExperienceLevel
import com.obledex.app.core.business.user.UserTitle
import com.obledex.app.core.business.user.isDeleted
import com.obledex.app.core.utils.EloClock
import com.obledex.app.core.utils.decapitalize
import com.obledex.app.ui.foundation.R
import java.util.Locale

/**
 * Passed as inlineContent to the Text in UserTitle. The id that appendInlineContent writes for
 * EloSupport must equal the ":heart:" key, or nothing is drawn in that slot. The placeholder is a
 * 0.8em square, centred vertically on the text line.
 */
private val userTitleInlineContent =
    mapOf(
        ":heart:" to
            InlineTextContent(
                Placeholder(0.8.em, 0.8.em, PlaceholderVerticalAlign.TextCenter),
                ComposableSingletonsUserUiKt.lambda1674223643,
            ),
    )

/**
 * Offline yields Color.Unspecified, for which material Icon applies no tint filter. The SpanStyle
 * callers in this file filter Offline out before calling, so they only ever receive the Active or
 * Online colours.
 */
@Composable
fun onlineStatusColor(onlineStatus: OnlineStatus): Color =
    when (onlineStatus) {
        is OnlineStatus.Offline -> Color.Unspecified
        is OnlineStatus.Active -> EloTheme.colors.warningColor
        is OnlineStatus.Online -> EloTheme.colors.onlineColor
    }

/**
 * Null or deleted is tested before suspension, so a user who is both gets the deleted image here.
 * UserAvatar tests suspension first. A null avatarURL falls back to the bundled placeholder asset.
 */
fun avatarUrl(user: com.obledex.app.core.business.user.User?): String =
    when {
        user == null || user.isDeleted -> "file:///android_asset/avatars/avatardeleted.png"
        user.isSuspended() -> "file:///android_asset/avatars/avatarfrozen.png"
        else -> user.avatarURL ?: "file:///android_asset/avatars/placeholder.png"
    }

@Composable
fun UserAvatar(
    user: com.obledex.app.core.business.user.User?,
    modifier: Modifier = Modifier,
    withDecoration: Boolean = true,
    borderWidth: Dp = 0.dp,
    borderColor: Color = Color.Unspecified,
    alpha: Float = 1f,
    title: @Composable (BoxScope.() -> Unit)? = null,
    outerContent: @Composable (BoxScope.() -> Unit)? = null,
) {
    // Each branch of the when below assigns all three vals exactly once, which Kotlin's
    // definite-assignment check requires before they are passed to Avatar.
    val url: String?
    val decorationUrl: String?
    val avatarTitle: @Composable (BoxScope.() -> Unit)?
    // Suspended and deleted users get a placeholder image without decoration or title
    when {
        // The null check is needed here because a null user must fall through to the deleted
        // branch. A user both suspended and deleted gets the frozen image.
        user != null && user.isSuspended() -> {
            url = "file:///android_asset/avatars/avatarfrozen.png"
            decorationUrl = null
            avatarTitle = null
        }

        user == null || user.isDeleted -> {
            url = "file:///android_asset/avatars/avatardeleted.png"
            decorationUrl = null
            avatarTitle = null
        }

        // From here on, user is smart-cast to non-null because the previous branch caught null.
        // avatarURL may still be null and is passed on unchanged, without the placeholder that
        // avatarUrl substitutes.
        withDecoration -> {
            url = user.avatarURL
            decorationUrl = DecorationAssetUrls.avatarDecorationUrl(user.avatarDecorationAsset)
            avatarTitle = title
        }

        else -> {
            url = user.avatarURL
            decorationUrl = null
            avatarTitle = title
        }
    }
    // All styling parameters pass through untouched. Only url, decorationUrl and title depend on
    // the user's state.
    Avatar(
        url = url,
        decorationUrl = decorationUrl,
        modifier = modifier,
        borderWidth = borderWidth,
        borderColor = borderColor,
        alpha = alpha,
        title = avatarTitle,
        outerContent = outerContent,
    )
}

@Composable
fun UserOnlineStatus(
    onlineStatus: OnlineStatus,
    modifier: Modifier = Modifier,
    borderColor: Color? = null,
    borderWidth: Dp? = null,
) {
    // contentDescription is null, so the dot is not announced on its own. The tint from
    // onlineStatusColor carries the status.
    Icon(
        painter = CirclePainter(Color.White),
        contentDescription = null,
        modifier =
            modifier.run {
                // A border is added only when both colour and width are given. If only one is set,
                // the incoming modifier is returned unchanged.
                if (borderColor != null && borderWidth != null) {
                    border(borderWidth, borderColor, CircleShape)
                } else {
                    this
                }
            },
        tint = onlineStatusColor(onlineStatus),
    )
}

@Composable
fun UserTitle(
    title: UserTitle,
    modifier: Modifier = Modifier,
    textStyle: TextStyle = EloTheme.typography.overlineBold,
    fontSize: TextUnit = TextUnit.Unspecified,
) {
    val label =
        buildAnnotatedString {
            // The when is exhaustive over UserTitle, so each title produces exactly one label.
            when (title) {
                UserTitle.EloSupport -> {
                    // The label marks the heart icon as a "#"-separated ":heart:" token
                    val stringArray = stringResource(R.string.elo_supporter_label).split("#")
                    // Example: a resource "A#:heart:#B" splits into ["A", ":heart:", "B"], which
                    // yields the text A, the inline heart placeholder, then B. The "#" separators
                    // themselves are never shown.
                    stringArray.forEach {
                        if (it == ":heart:") {
                            appendInlineContent(it)
                        } else {
                            append(it)
                        }
                    }
                }

                UserTitle.EloPlus -> {
                    append(stringResource(R.string.elo_plus_label))
                }

                UserTitle.Vacation -> {
                    append(stringResource(R.string.on_vacation_label))
                }
            }
        }

    // EloSupport and EloPlus share the premium theme colours. Vacation uses fixed literal colours
    // that ignore the theme.
    val backgroundColor =
        when (title) {
            UserTitle.EloSupport, UserTitle.EloPlus -> EloTheme.colors.premiumColor1
            UserTitle.Vacation -> Color(0xFF8DE0FB)
        }

    val contentColor =
        when (title) {
            UserTitle.EloSupport, UserTitle.EloPlus -> EloTheme.colors.premiumContentColor
            UserTitle.Vacation -> Color(0xFF3A3A3A)
        }
    Box(
        modifier =
            modifier
                .badge(backgroundColor, shape = TitleShape)
                .padding(horizontal = 8.dp),
        contentAlignment = Alignment.Center,
    ) {
        // The label is forced onto one line and ellipsized. inlineContent supplies the composable
        // for the ":heart:" placeholder.
        Text(
            text = label,
            color = contentColor,
            textAlign = TextAlign.Center,
            maxLines = 1,
            overflow = TextOverflow.Ellipsis,
            softWrap = false,
            style = textStyle,
            inlineContent = userTitleInlineContent,
            fontSize = fontSize,
        )
    }
}

/**
 * Variant taking a ready label and explicit colours. It paints the background with TitleShape
 * directly and puts the 8dp horizontal padding on the Text rather than on the Box.
 */
@Composable
private fun UserTitle(
    label: String,
    backgroundColor: Color,
    textColor: Color,
    modifier: Modifier = Modifier,
    textStyle: TextStyle = EloTheme.typography.overlineBold,
    fontSize: TextUnit = TextUnit.Unspecified,
) {
    Box(
        modifier = modifier.background(backgroundColor, TitleShape),
        contentAlignment = Alignment.Center,
    ) {
        Text(
            text = label,
            modifier =
                Modifier
                    .align(Alignment.Center)
                    .padding(horizontal = 8.dp),
            color = textColor,
            textAlign = TextAlign.Center,
            maxLines = 1,
            overflow = TextOverflow.Ellipsis,
            softWrap = false,
            style = textStyle,
            fontSize = fontSize,
        )
    }
}

/**
 * Precedence is actor, deleted, suspended, then the real name. "You" needs a non-null actorUserId
 * equal to the user's id. A null user therefore never matches and reaches the else branch, where
 * the missing username gives the deleted label.
 */
@Composable
fun username(
    user: User?,
    actorUserId: String? = null,
): String =
    when {
        actorUserId != null && actorUserId == user?.userId ->
            stringResource(R.string.default_username_you)

        user?.isDeleted == true -> stringResource(R.string.default_username_deleted)

        user?.isSuspended() == true -> stringResource(R.string.default_username_suspended)

        else -> user?.username ?: stringResource(R.string.default_username_deleted)
    }

/**
 * Here the caller decides actorship, and isActor wins even for deleted or suspended users. A null
 * user or a null username yields the unknown label rather than the deleted one.
 */
@Composable
fun username(
    user: User?,
    isActor: Boolean,
): String =
    when {
        isActor -> stringResource(R.string.default_username_you)

        user?.isDeleted == true -> stringResource(R.string.default_username_deleted)

        user?.isSuspended() == true -> stringResource(R.string.default_username_suspended)

        else -> user?.username ?: stringResource(R.string.default_username_unknown)
    }

/**
 * The name is already resolved by the caller, so no nickname or new-user badge is shown. isActor
 * still makes UsernameWithTitle show the "you" string in place of the given name.
 */
@Composable
fun UsernameRow(
    username: String,
    modifier: Modifier = Modifier,
    title: UserTitle? = null,
    onlineStatus: OnlineStatus? = null,
    isActor: Boolean = false,
    contentColor: Color = EloTheme.colors.contentColor,
    textStyle: TextStyle = EloTheme.typography.subtitle1,
) {
    Row(
        modifier = modifier,
        horizontalArrangement = Arrangement.Center,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        UsernameWithTitle(
            isActor = isActor,
            username = username,
            title = title,
            nickname = null,
            onlineStatus = onlineStatus,
            contentColor = contentColor,
            textStyle = textStyle,
        )
    }
}

@Composable
fun UsernameRow(
    user: User?,
    modifier: Modifier = Modifier,
    title: UserTitle? = null,
    onlineStatus: OnlineStatus? = null,
    isActor: Boolean = false,
    withNickname: Boolean = false,
    withNewOnEloBadge: Boolean = false,
    contentColor: Color = EloTheme.colors.contentColor,
    textStyle: TextStyle = EloTheme.typography.subtitle1,
) {
    // Deleted and suspended users show no title, nickname, online status or badge
    val ignoreTitle = (user == null || user.isDeleted || user.isSuspended())
    Row(
        modifier = modifier,
        horizontalArrangement = Arrangement.Center,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // isActor reaches UsernameWithTitle as well, where it again swaps the name for the "you"
        // string. This matches what username(user, isActor) already returned.
        UsernameWithTitle(
            isActor = isActor,
            username = username(user, isActor),
            title = title.takeIf { !ignoreTitle },
            nickname = user?.nickname.takeIf { !ignoreTitle && withNickname },
            onlineStatus = onlineStatus.takeIf { !ignoreTitle },
            newOnEloBadge =
                !ignoreTitle && withNewOnEloBadge &&
                    (user?.experienceLevel == UserExperienceLevel.Rookie || user?.experienceLevel == UserExperienceLevel.Newbie),
            contentColor = contentColor,
            textStyle = textStyle,
        )
    }
}

@Composable
fun UsernameColumn(
    user: User?,
    modifier: Modifier = Modifier,
    title: UserTitle? = null,
    onlineStatus: OnlineStatus? = null,
    isActor: Boolean = false,
    withNickname: Boolean = false,
    withNewOnEloBadge: Boolean = false,
    contentColor: Color = EloTheme.colors.contentColor,
    textStyle: TextStyle = EloTheme.typography.subtitle1,
    nicknameTextStyle: TextStyle = EloTheme.typography.caption,
    horizontalAlignment: Alignment.Horizontal = Alignment.Start,
) {
    val username = username(user, isActor)
    // Deleted and suspended users show no title, nickname or badge
    val ignoreTitle = (user == null || user.isDeleted || user.isSuspended())
    val title = title.takeIf { !ignoreTitle }
    val newOnEloBadge =
        !ignoreTitle && withNewOnEloBadge &&
            (user?.experienceLevel == UserExperienceLevel.Rookie || user?.experienceLevel == UserExperienceLevel.Newbie)
    val nickname = user?.nickname.takeIf { !ignoreTitle && withNickname }

    Column(
        modifier = modifier,
        verticalArrangement = Arrangement.Center,
        horizontalAlignment = horizontalAlignment,
    ) {
        Row(
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.CenterVertically,
        ) {
            val usernameWithOnlineStatus =
                buildAnnotatedString {
                    // Null and Offline both give no dot. Active and Online prefix a "● " span
                    // coloured by onlineStatusColor, while the name keeps contentColor.
                    val onlineStatusToDisplay =
                        when (onlineStatus) {
                            null, is OnlineStatus.Offline -> null
                            is OnlineStatus.Active, is OnlineStatus.Online -> onlineStatus
                        }
                    if (onlineStatusToDisplay != null) {
                        withStyle(SpanStyle(color = onlineStatusColor(onlineStatusToDisplay))) {
                            append("● ")
                        }
                    }
                    append(username)
                }

            Text(
                text = usernameWithOnlineStatus,
                color = contentColor,
                overflow = TextOverflow.Ellipsis,
                maxLines = 1,
                softWrap = false,
                style = textStyle,
            )

            // The title badge is fixed at 16dp high with at least 30dp width and a 4dp gap after
            // the name.
            if (title != null) {
                UserTitle(
                    title,
                    modifier =
                        Modifier
                            .height(16.dp)
                            .padding(start = 4.dp)
                            .defaultMinSize(minWidth = 30.dp),
                    textStyle = EloTheme.typography.overlineBold,
                )
            }

            // The new-user badge only shows when there is no title, so at most one badge follows
            // the name.
            if (title == null && newOnEloBadge) {
                NewOnEloBadge(
                    modifier =
                        Modifier.padding(start = 4.dp),
                )
            }
        }
        if (nickname != null) {
            Text(
                text = "@$nickname",
                color = EloTheme.colors.neutralDarkColor,
                overflow = TextOverflow.Ellipsis,
                maxLines = 1,
                softWrap = false,
                style = nicknameTextStyle,
            )
        }
    }
}

/**
 * Declared on RowScope so the name Text can use weight(1f, fill = false). The name shrinks and
 * ellipsizes before the trailing badge is squeezed, but does not stretch when it is short.
 */
@Composable
private fun RowScope.UsernameWithTitle(
    isActor: Boolean,
    username: String,
    title: UserTitle?,
    nickname: String? = null,
    onlineStatus: OnlineStatus? = null,
    newOnEloBadge: Boolean = false,
    contentColor: Color = EloTheme.colors.contentColor,
    textStyle: TextStyle = EloTheme.typography.subtitle1,
    nicknameTextStyle: TextStyle = EloTheme.typography.caption,
) {
    val usernameWithOnlineStatus =
        buildAnnotatedString {
            val onlineStatusToDisplay =
                when (onlineStatus) {
                    null, is OnlineStatus.Offline -> null
                    is OnlineStatus.Active, is OnlineStatus.Online -> onlineStatus
                }
            if (onlineStatusToDisplay != null) {
                withStyle(SpanStyle(color = onlineStatusColor(onlineStatusToDisplay))) {
                    append("● ")
                }
            }
            // isActor overrides the passed username, so callers may pass any name for the actor.
            append(
                if (isActor) {
                    stringResource(R.string.default_username_you)
                } else {
                    username
                },
            )
            // The nickname stays on the same line after " - @", in the nickname text style with
            // neutralDarkColor. It is part of the same ellipsized Text, so it is cut first when
            // space runs out.
            if (nickname != null) {
                val style = nicknameTextStyle.toSpanStyle(EloTheme.colors.neutralDarkColor)
                withStyle(style) {
                    append(" - @")
                    append(nickname)
                }
            }
        }
    Text(
        text = usernameWithOnlineStatus,
        modifier = Modifier.weight(1f, fill = false),
        color = contentColor,
        overflow = TextOverflow.Ellipsis,
        maxLines = 1,
        softWrap = false,
        style = textStyle,
    )
    if (title != null) {
        UserTitle(
            title,
            modifier =
                Modifier
                    .height(16.dp)
                    .padding(start = 4.dp)
                    .defaultMinSize(minWidth = 30.dp),
            textStyle = EloTheme.typography.overlineBold,
        )
    }
    if (title == null && newOnEloBadge) {
        NewOnEloBadge(
            modifier =
                Modifier.padding(start = 4.dp),
        )
    }
}

@Composable
fun userInformationText(
    user: User,
    info: UserInfo,
    onlineStatus: OnlineStatus? = null,
    actorUserId: String? = null,
): AnnotatedString {
    val relationship = info.relationship
    val chat = info.chat
    val lastGame = info.lastGame
    // The last-activity time is the latest of the online-status timestamp, last activity and last
    // login, and each missing value counts as 0. Example: status 1000, activity null, login 3000
    // gives max(max(1000, 0), 3000) = 3000.
    val maxTime = maxOf(onlineStatus?.timestamp ?: 0L, user.lastActivityDate?.time ?: 0L)
    val lastActivityTime = maxOf(maxTime, user.lastLoginDate?.time ?: 0L)
    return userInformationText(
        user = user,
        relationship = relationship,
        chat = chat,
        lastGame = lastGame,
        lastActivityTime = lastActivityTime,
        isOnline = onlineStatus is OnlineStatus.Online,
        actorUserId = actorUserId,
    )
}

/**
 * Exactly one branch of the when fills the text, in this priority: deleted, suspended, the actor's
 * own join date, an outgoing friend request without unread chat, the last message, an incoming
 * request, about-me, last game, online, then the last-activity time.
 */
@Composable
private fun userInformationText(
    user: User,
    relationship: Relationship?,
    chat: Chat?,
    lastGame: GamePackage?,
    lastActivityTime: Long,
    isOnline: Boolean = false,
    actorUserId: String? = null,
): AnnotatedString {
    val context = LocalContext.current
    return buildAnnotatedString {
        // The clock is read once, so every comparison in this pass uses the same instant.
        val currentTime = EloClock.currentTimeMillis()
        when {
            user.isDeleted -> {
                append(stringResource(R.string.user_deleted_info_text))
            }

            user.isSuspended() -> {
                append(stringResource(R.string.user_suspended_info_text))
            }

            relationship == Relationship.Actor -> {
                // A missing creation date is formatted as time 0. FORMAT_SHOW_DATE gives a date
                // without a time of day.
                val date = user.creationDate?.time ?: 0L
                val time = DateUtils.formatDateTime(context, date, DateUtils.FORMAT_SHOW_DATE)
                val dateTimeStr = time.decapitalize(Locale.getDefault())
                append(stringResource(R.string.group_item_entry_date, dateTimeStr))
            }

            // A null chat counts as having no unread messages. With unread messages, a friend
            // request gives way to the last-message branch.
            relationship is Relationship.FriendRequest &&
                (!(chat?.hasUnreadMessages ?: false))
            -> {
                val entryDate = relationship.member.entryDate
                val entryDateInstant = entryDate?.time
                // If entryDate is null, this branch still matched, so the line stays empty and no
                // later branch is tried.
                if (entryDateInstant != null) {
                    // The boundary is inclusive. Example: now 100,000 and entry 40,000 gives a
                    // difference of 60,000, which is at most MINUTE_IN_MILLIS, so the "sent" label
                    // is shown in primary colour.
                    if (currentTime - entryDateInstant <=
                        DateUtils.MINUTE_IN_MILLIS
                    ) {
                        pushStyle(SpanStyle(color = EloTheme.colors.primaryColor))
                        append(context.getString(R.string.user_item_friend_request_sent_label))
                        pop()
                    } else {
                        pushStyle(SpanStyle(color = EloTheme.colors.neutralDarkColor))
                        val timeSince =
                            DateUtils
                                .getRelativeTimeSpanString(
                                    entryDateInstant,
                                    currentTime,
                                    DateUtils.MINUTE_IN_MILLIS,
                                    DateUtils.FORMAT_ABBREV_RELATIVE,
                                ).let { message ->
                                    message.decapitalize(Locale.getDefault())
                                }
                        // The pending text is appended only when requestPendingLabel returns
                        // non-null, which needs the Invitee role and an entry date. Its own string
                        // is not used; the timeSince computed above fills the resource. Otherwise
                        // only an empty styled span is pushed and popped.
                        requestPendingLabel(
                            relationship.member,
                            context,
                        )?.let {
                            append(context.getString(R.string.user_item_friend_request_pending_label, timeSince))
                        }
                        pop()
                    }
                }
            }

            // chat is smart-cast to non-null by this test, but lastMessage is re-read with !! each
            // time rather than smart-cast.
            chat?.lastMessage != null -> {
                // When the listed user is the actor, the message text is always shown as is.
                // Otherwise hideContent can replace it with the removed-post label.
                val text =
                    if (user.userId != actorUserId) {
                        if (hideContent(chat.lastMessage!!, user)) {
                            context.getString(R.string.user_information_post_removed)
                        } else {
                            chat.lastMessage!!.trimmedText
                        }
                    } else {
                        chat.lastMessage!!.trimmedText
                    }
                // Blank text gets a fallback. A LastRound message chooses the actor or non-actor
                // wording by its sender; any other type gets the URL-attachment label.
                val lastMessageText =
                    text.ifBlank {
                        if (chat.lastMessage!!.type == MessageType.LastRound) {
                            if (chat.lastMessage!!.senderUserId == actorUserId) {
                                context.getString(R.string.user_item_last_round_actor)
                            } else {
                                context.getString(R.string.user_item_last_round)
                            }
                        } else {
                            context.getString(R.string.user_item_message_with_url_attachment)
                        }
                    }
                // Both cases use contentColor, and unread chats are additionally bold.
                if (chat.hasUnreadMessages) {
                    pushStyle(
                        SpanStyle(
                            color = EloTheme.colors.contentColor,
                            fontWeight = FontWeight.Bold,
                        ),
                    )
                    append(lastMessageText)
                    pop()
                } else {
                    pushStyle(SpanStyle(color = EloTheme.colors.contentColor))
                    append(lastMessageText)
                    pop()
                }
            }

            relationship is Relationship.InverseFriendRequest -> {
                append(context.getString(R.string.user_item_inverse_friend_request_pending_label))
            }

            user.normalizedAboutMe != null -> {
                append(user.normalizedAboutMe!!)
            }

            lastGame != null -> {
                append(context.getString(R.string.user_item_last_game, lastGame.name))
            }

            isOnline -> {
                append(context.getString(R.string.user_item_is_online_now))
            }

            else -> {
                // Uses the same inclusive one-minute threshold as lastActivityTimeString. A
                // lastActivityTime of 0, meaning no data at all, is formatted relative to time 0.
                val lastActivityString =
                    if (currentTime - lastActivityTime <= DateUtils.MINUTE_IN_MILLIS) {
                        context.getString(R.string.just_now)
                    } else {
                        DateUtils
                            .getRelativeTimeSpanString(
                                lastActivityTime,
                                currentTime,
                                DateUtils.MINUTE_IN_MILLIS,
                                DateUtils.FORMAT_ABBREV_RELATIVE,
                            ).let { message ->
                                message.decapitalize(Locale.getDefault())
                            }
                    }
                append(context.getString(R.string.user_item_last_activity, lastActivityString))
            }
        }
    }
}

/**
 * The default clock value is taken at each call. Example: current 100,000 and last 50,000 gives a
 * difference of 50,000, at most 60,000, so the result wraps the "just now" string in the
 * last-activity resource.
 */
@Composable
fun lastActivityTimeString(
    lastActivityTime: Long,
    currentTimeMillis: Long = EloClock.currentTimeMillis(),
): String {
    val lastActivityString =
        if (currentTimeMillis - lastActivityTime <= DateUtils.MINUTE_IN_MILLIS) {
            stringResource(R.string.just_now)
        } else {
            DateUtils
                .getRelativeTimeSpanString(
                    lastActivityTime,
                    currentTimeMillis,
                    DateUtils.MINUTE_IN_MILLIS,
                    DateUtils.FORMAT_ABBREV_RELATIVE,
                ).let { message ->
                    message.decapitalize(Locale.getDefault())
                }
        }
    return stringResource(R.string.user_item_last_activity, lastActivityString)
}

/**
 * A non-null infoText replaces the computed line entirely; userInformationText is composed only
 * when infoText is null.
 */
@Composable
fun UserInformation(
    user: User,
    relationship: Relationship?,
    chat: Chat?,
    lastGame: GamePackage?,
    modifier: Modifier = Modifier,
    infoText: AnnotatedString? = null,
    onlineStatus: OnlineStatus? = null,
    actorUserId: String? = null,
) {
    // Unlike the UserInfo overload, this also counts the member entry date and the last message's
    // sent time, and uses the last login only when lastActivityDate is null. Example: status null,
    // entry 5000, message 8000, activity null, login 2000 gives 8000.
    val lastActivityTime =
        maxOf(
            onlineStatus?.timestamp ?: 0L,
            maxOf(
                relationship?.member?.entryDate?.time ?: 0L,
                maxOf(
                    chat?.lastMessage?.sentTime?.time ?: 0L,
                    user.lastActivityDate?.time ?: user.lastLoginDate?.time ?: 0L,
                ),
            ),
        )
    val text =
        infoText ?: userInformationText(
            user = user,
            relationship = relationship,
            chat = chat,
            lastGame = lastGame,
            lastActivityTime = lastActivityTime,
            isOnline = onlineStatus is OnlineStatus.Online,
            actorUserId = actorUserId,
        )
    // One line, ellipsized, in caption style with neutralDarkColor. Any per-span colours set
    // inside the text override this base colour.
    Text(
        text = text,
        modifier = modifier,
        color = EloTheme.colors.neutralDarkColor,
        overflow = TextOverflow.Ellipsis,
        maxLines = 1,
        softWrap = false,
        style = EloTheme.typography.caption,
    )
}

/**
 * Slot version of UserRowItem's geometry. The 12dp vertical padding sits on the 58dp avatar box
 * rather than on the row, so the row's height comes from the avatar slot unless the content is
 * taller.
 */
@Composable
fun UserRowItemLayout(
    avatar: @Composable () -> Unit,
    content: @Composable (ColumnScope.() -> Unit),
    modifier: Modifier = Modifier,
    trailing: @Composable (() -> Unit)? = null,
) {
    Row(
        modifier =
            modifier
                .padding(horizontal = 15.dp),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        Box(
            modifier =
                Modifier
                    .padding(vertical = 12.dp)
                    .size(58.dp),
            contentAlignment = Alignment.Center,
        ) {
            avatar()
        }
        // The content column takes the remaining width through weight(1f). Its 6dp end gap is
        // added only when a trailing slot exists.
        Column(
            modifier =
                Modifier.weight(1f).padding(
                    start = 15.dp,
                    end = if (trailing != null) 6.dp else 0.dp,
                ),
            verticalArrangement = Arrangement.Center,
            horizontalAlignment = Alignment.Start,
            content = content,
        )
        if (trailing != null) {
            trailing()
        }
    }
}

@Composable
fun UserRowHeadline(
    text: String,
    modifier: Modifier = Modifier,
) {
    Text(
        modifier = modifier,
        text = text,
        color = EloTheme.colors.contentColor,
        style = EloTheme.typography.subtitle1,
    )
}

@Composable
fun UserRowSubline(
    text: String,
    modifier: Modifier = Modifier,
) {
    // Unlike UserInformation, neither headline nor subline limits lines or ellipsizes, so long
    // text wraps.
    Text(
        modifier = modifier,
        text = text,
        color = EloTheme.colors.neutralDarkColor,
        style = EloTheme.typography.caption,
    )
}

@Composable
fun UserRowItem(
    user: User,
    info: UserInfo,
    modifier: Modifier = Modifier,
    actorUserId: String? = null,
    withNickname: Boolean = false,
    onlineStatus: OnlineStatus? = null,
    infoText: AnnotatedString? = null,
    trailing: @Composable (() -> Unit)? = null,
) {
    // Here the 12dp vertical padding is on the whole row, not on the avatar.
    Row(
        modifier =
            modifier
                .padding(horizontal = 15.dp, vertical = 12.dp),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // withDecoration keeps its default, so an active user's avatar decoration is drawn.
        UserAvatar(
            user = user,
            modifier = Modifier.size(58.dp),
        )
        Column(
            modifier =
                Modifier.weight(1f).padding(
                    start = 15.dp,
                    end = if (trailing != null) 6.dp else 0.dp,
                ),
            verticalArrangement = Arrangement.Center,
            horizontalAlignment = Alignment.Start,
        ) {
            // Actorship is decided by matching the row's user id against actorUserId. The same
            // flag drives the "you" name in UsernameRow.
            val isActor = user.userId == actorUserId
            UsernameRow(
                user = user,
                title = user.title,
                onlineStatus = onlineStatus,
                isActor = isActor,
                withNickname = withNickname,
            )
            // UserInformation receives actorUserId too, so the actor's own last message is never
            // hidden.
            UserInformation(
                user = user,
                relationship = info.relationship,
                chat = info.chat,
                lastGame = info.lastGame,
                infoText = infoText,
                onlineStatus = onlineStatus,
                actorUserId = actorUserId,
            )
        }
        if (trailing != null) {
            trailing()
        }
    }
}

// region Previews

@Preview(name = "Title")
@Composable
fun UserTitlePreview() {
    // Preview only; it renders the Vacation badge with default style and size.
    UserTitle(
        title = UserTitle.Vacation,
    )
}

// endregion

private fun requestPendingLabel(
    member: Member,
    context: Context,
): CharSequence? =
    if (member.role == MemberRole.Invitee) {
        // Returns null unless the member is an Invitee with an entry date. Within one minute, the
        // pending label wraps "just now"; otherwise it wraps the abbreviated relative span.
        if (member.entryDate != null) {
            val entryDateInstant = member.entryDate!!.time
            if (EloClock.currentTimeMillis() - entryDateInstant <=
                DateUtils.MINUTE_IN_MILLIS
            ) {
                context.getString(
                    R.string.user_item_friend_request_pending_label,
                    context.getString(R.string.just_now),
                )
            } else {
                // The clock is read again here, separately from the caller's currentTime, so the
                // two can differ slightly.
                val timeSince =
                    DateUtils.getRelativeTimeSpanString(
                        entryDateInstant,
                        EloClock.currentTimeMillis(),
                        DateUtils.MINUTE_IN_MILLIS,
                        DateUtils.FORMAT_ABBREV_RELATIVE,
                    ).let { message ->
                        message.decapitalize(Locale.getDefault())
                    }
                context.getString(R.string.user_item_friend_request_pending_label, timeSince)
            }
        } else {
            null
        }
    } else {
        null
    }
