/*
 * Adds a tournament's participants to a lazy list as centred rows of four fixed-width slots.
 * tournamentParticipants cuts the list into rows, adds an optional spacer above and below, and
 * places a "+N" slot for participants beyond the limit. TournamentParticipantsRow draws one row
 * and fills the empty slots with spacers, so a short row keeps the same column positions as a full
 * one. Participant draws one user, while ParticipantOverflow, ParticipantFill and
 * ParticipantSlotCountdown draw placeholder slots. All slot kinds use the same width, avatar size
 * and AvatarTopPadding, so they line up when mixed in one row.
 */
package com.obledex.app.feature.tournament.ui.tournament.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Icon
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.produceState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp

import com.obledex.app.compose.ui.Avatar
import com.obledex.app.compose.ui.EloShapes
import com.obledex.app.compose.ui.EloTheme
import com.obledex.app.compose.ui.UserAvatar
import com.obledex.app.compose.ui.UserTitle
import com.obledex.app.compose.ui.showUserProfileClickable
import com.obledex.app.compose.ui.username
import com.obledex.app.core.business.user.User
import com.obledex.app.feature.tournament.domain.models.TournamentParticipantUser
import com.obledex.app.feature.tournament.ui.common.OnFire
import com.obledex.app.ui.foundation.R

import kotlin.math.min
import kotlin.time.Duration.Companion.seconds
import kotlinx.coroutines.delay

/**
 * Must be called from a lazy list's content block, because it only adds items through
 * LazyListScope. At most limit entries of participants are shown. participantCount is the full
 * total and is used only to work out the overflow number.
 */
fun LazyListScope.tournamentParticipants(
    actorUser: User,
    participants: List<TournamentParticipantUser>,
    participantCount: Int,
    padding: PaddingValues = PaddingValues(),
    alpha: Float = 1f,
    limit: Int = 50
) {
    // The count of shown participants is the smaller of limit and the list size, so a shorter list
    // just gives fewer rows.
    val limitedParticipantsCount = min(limit, participants.count())
    // Becomes null unless the total passes the limit. For example, participantCount 75 with limit
    // 50 gives 25, while 50 or fewer gives null, and then no "+N" slot appears.
    val overflowParticipantsCount = (participantCount - limit).takeIf { it > 0 }

    val topPaddingDp = padding.calculateTopPadding()
    val bottomPaddingDp = padding.calculateBottomPadding()

    // The padding is added as spacer items rather than as content padding, so it scrolls with
    // these rows. A zero value adds no item.
    if (topPaddingDp > 0.dp) {
        item(
            key = "tournament_participants_top_padding"
        ) {
            Spacer(
                modifier = Modifier.height(topPaddingDp)
            )
        }
    }

    // Steps through the shown participants four at a time. Each pass builds one row from a subList
    // whose end is clamped to the shown count.
    for (currentParticipantStartIndex in 0 until limitedParticipantsCount step 4) {
        val currentParticipants =
            participants.subList(
                currentParticipantStartIndex,
                min(limitedParticipantsCount, currentParticipantStartIndex + 4)
            )
        // An incomplete last row shows the overflow count in its free slot
        val isOverflowParticipantsCountRow =
            currentParticipantStartIndex + 4 >= limitedParticipantsCount
                && limitedParticipantsCount % 4 != 0

        // Keys come from each row's start index, so a row keeps its identity while the list stays
        // the same length.
        item(
            key = "tournament_participants_row_${currentParticipantStartIndex}"
        ) {
            TournamentParticipantsRow(
                actorUser = actorUser,
                participants = currentParticipants,
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(
                        top = 6.dp
                    ),
                alpha = alpha,
                overflow =
                if (isOverflowParticipantsCountRow) {
                    // Example: 50 shown gives start indexes 0, 4, …, 48. The row at 48 holds 2
                    // users, and because 50 % 4 = 2, that row gets the count 25 in its third slot.
                    overflowParticipantsCount
                } else null
            )
        }
    }

    // Full rows leave no free slot, so the overflow count gets a row of its own
    if (overflowParticipantsCount != null && limitedParticipantsCount % 4 == 0) {
        // Reached only when every row is full, for example 48 shown out of 75. The "+27" slot then
        // starts a new row of its own.
        item(
            key = "tournament_participants_overflow"
        ) {
            Row(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(
                        top = 6.dp
                    ),
                horizontalArrangement = Arrangement.spacedBy(
                    2.dp,
                    Alignment.CenterHorizontally
                ),
                verticalAlignment = Alignment.Top
            ) {
                ParticipantOverflow(
                    alpha = alpha,
                    count = overflowParticipantsCount
                )

                // The three spacers fill this row out to four slot widths. Without them, the
                // centred arrangement would put the lone "+N" slot in the middle instead of under
                // the first column.
                Spacer(
                    modifier = Modifier.width(
                        width = TournamentDefaults.participantWidth
                    )
                )
                Spacer(
                    modifier = Modifier.width(
                        width = TournamentDefaults.participantWidth
                    )
                )
                Spacer(
                    modifier = Modifier.width(
                        width = TournamentDefaults.participantWidth
                    )
                )
            }
        }
    }

    // Mirrors the top spacer and is added only for a positive bottom padding.
    if (bottomPaddingDp > 0.dp) {
        item(
            key = "tournament_participants_bottom_padding"
        ) {
            Spacer(
                modifier = Modifier.height(bottomPaddingDp)
            )
        }
    }
}

/**
 * Expects at most four participants, or at most three when overflow is non-null, since the caller
 * always passes rows like that.
 */
@Composable
fun TournamentParticipantsRow(
    actorUser: User,
    participants: List<TournamentParticipantUser>,
    modifier: Modifier = Modifier,
    alpha: Float = 1f,
    overflow: Int? = null
) {
    Row(
        modifier = modifier,
        horizontalArrangement = Arrangement.spacedBy(
            2.dp,
            Alignment.CenterHorizontally
        ),
        verticalAlignment = Alignment.Top
    ) {
        // A participant is marked as the actor by comparing user ids. The alpha is applied per
        // slot, not on the Row.
        participants.forEach { participant ->
            Participant(
                user = participant.user,
                isActor = participant.userId == actorUser.userId,
                isFriend = participant.isFriend,
                ranking = participant.ranking?.rank,
                topTenPercent = participant.topTenPercent,
                onFire = participant.onFire,
                modifier = Modifier
                    .width(
                        width = TournamentDefaults.participantWidth
                    )
                    .alpha(
                        alpha = alpha
                    )
            )
        }

        // The overflow slot takes the place after the last participant. Spacers then fill whatever
        // remains of the four slots.
        if (overflow != null) {
            ParticipantOverflow(
                alpha = alpha,
                count = overflow
            )

            // Example: 2 participants plus the overflow slot leave 3 - 2 = 1 spacer. If the count
            // is 3 or more, repeat runs zero times.
            repeat(3 - participants.count()) {
                Spacer(
                    modifier = Modifier.width(
                        width = TournamentDefaults.participantWidth
                    )
                )
            }
        } else {
            // With no overflow, 4 minus the number of participants spacers pad the row. A row with
            // 1 user gets 3 spacers and keeps its left-to-right alignment.
            repeat(4 - participants.count()) {
                Spacer(
                    modifier = Modifier.width(
                        width = TournamentDefaults.participantWidth
                    )
                )
            }
        }
    }
}

/**
 * Draws the "+count" label inside a plain neutral avatar. Width, avatar size and top padding match
 * a Participant slot, so it sits in line with the users beside it.
 */
@Composable
private fun ParticipantOverflow(
    alpha: Float,
    count: Int,
    modifier: Modifier = Modifier
) {
    Column(
        modifier = modifier
            .width(
                width = TournamentDefaults.participantWidth
            )
            .alpha(
                alpha = alpha
            ),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        Avatar(
            modifier = Modifier
                .padding(
                    top = AvatarTopPadding
                )
                .size(
                    size = TournamentDefaults.participantAvatarSize
                ),
            color = EloTheme.colors.neutralLightColor
        ) {
            // The count is shown as given, with no cap or formatting, so a large number depends on
            // the small horizontal padding and the overline style to fit.
            Text(
                text = "+${count}",
                modifier = Modifier.padding(
                    horizontal = 4.dp
                ),
                textAlign = TextAlign.Center,
                color = EloTheme.colors.contentColor,
                style = EloTheme.typography.overline
            )
        }
    }
}

/**
 * An empty, semi-transparent avatar slot. Width comes only from the caller's modifier.
 */
@Composable
fun ParticipantFill(
    modifier: Modifier = Modifier
) {
    Column(
        modifier = modifier,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        Avatar(
            modifier = Modifier
                .padding(
                    top = AvatarTopPadding
                )
                .size(
                    TournamentDefaults.participantAvatarSize
                ),
            color = EloTheme.colors.neutralLightColor.copy(
                alpha = 0.6f
            ),
            content = {}
        )

        // The blank texts in overline and overlineBold stand in for text lines below the avatar,
        // giving the placeholder some height beneath its circle.
        Text(
            text = " ",
            style = EloTheme.typography.overline
        )

        Text(
            text = " ",
            style = EloTheme.typography.overlineBold
        )
    }
}

/**
 * Shows a countdown from closingInterval in a tinted avatar slot. Its two blank texts follow the
 * same pattern as ParticipantFill.
 */
@Composable
fun ParticipantSlotCountdown(
    closingInterval: Int,
    modifier: Modifier = Modifier
) {
    val typography = EloTheme.typography
    val colors = EloTheme.colors

    Column(
        modifier = modifier,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        Avatar(
            modifier = Modifier
                .padding(
                    top = AvatarTopPadding
                )
                .size(
                    size = TournamentDefaults.participantAvatarSize
                ),
            color = colors.primaryLightColor.copy(
                alpha = 0.6f
            )
        ) {
            // produceState has no keys here, so the countdown loop starts once when the slot
            // enters composition. A later change to closingInterval does not restart it.
            val closingTimer by produceState(
                initialValue = closingInterval
            ) {
                // Each loop pass waits one second and then lowers the shown value. For example, 3
                // shows 3, 2, 1, then stays at 0 after three seconds. A value of zero or less
                // skips the loop and is shown unchanged.
                for (time in closingInterval downTo 1) {
                    delay(
                        duration = 1.seconds
                    )

                    value = time - 1
                }
            }

            Text(
                text = stringResource(
                    R.string.integer_label,
                    closingTimer
                ),
                color = colors.primaryDarkColor,
                style = typography.subtitle1
            )
        }

        Text(
            text = " ",
            style = typography.overline
        )

        Text(
            text = " ",
            style = typography.overlineBold
        )
    }
}

/**
 * user may be null. The avatar, the click handler and username each receive the null and decide
 * how to handle it.
 */
@Composable
fun Participant(
    user: User?,
    isActor: Boolean,
    isFriend: Boolean,
    ranking: Int?,
    topTenPercent: Boolean,
    onFire: Boolean,
    modifier: Modifier = Modifier,
    isNew: Boolean = false
) {
    val colors = EloTheme.colors

    // Modifier order matters here. The actor's rounded background is drawn before the clickable
    // and the bottom padding are applied, so both the tint and the click area cover the padded
    // space under the badge.
    Column(
        modifier = modifier
            .then(
                if (isActor) {
                    Modifier.background(
                        color = colors.primaryLightColor.copy(
                            alpha = 0.7f
                        ),
                        shape = RoundedCornerShape(
                            12.dp
                        )
                    )
                } else Modifier
            )
            .showUserProfileClickable(
                userId = user?.userId,
                isActor = isActor
            )
            .padding(
                bottom = 4.dp
            ),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        UserAvatar(
            user = user,
            modifier = Modifier
                .padding(
                    top = AvatarTopPadding
                )
                .size(
                    size = TournamentDefaults.participantAvatarSize
                )
        ) {
            // The title overlay appears only when the user exists and has a title. It is aligned
            // to the avatar's bottom centre, while the fire marker goes to the top end.
            user?.title?.let {
                UserTitle(
                    title = it,
                    modifier = Modifier.align(Alignment.BottomCenter)
                )
            }

            if (onFire) {
                OnFire(
                    modifier = Modifier
                        .align(Alignment.TopEnd)
                        .size(size = 21.dp)
                )
            }
        }

        Row(
            modifier = Modifier
                .padding(
                    top = 2.dp
                )
                .padding(
                    horizontal = 2.dp
                ),
            verticalAlignment = Alignment.CenterVertically
        ) {
            // The actor sees the "you" string instead of their own name. softWrap off with a
            // single-line ellipsis keeps long names within the fixed slot width.
            Text(
                text = if (isActor) {
                    stringResource(R.string.default_username_you)
                } else username(user),
                modifier = Modifier
                    .background(
                        EloTheme.colors.contentColor,
                        EloShapes.badge
                    )
                    .padding(
                        horizontal = 6.dp
                    ),
                color = colors.baseColor,
                overflow = TextOverflow.Ellipsis,
                softWrap = false,
                maxLines = 1,
                style = EloTheme.typography.overline
            )

            // The friend icon is never shown for the actor, even if the actor's isFriend is true.
            // It has no content description, so screen readers skip it.
            if (!isActor && isFriend) {
                Icon(
                    painter = painterResource(
                        com.obledex.app.ui.assets.R.drawable.icon_friends_filled
                    ),
                    contentDescription = null,
                    modifier = Modifier
                        .padding(
                            start = 2.dp
                        )
                        .size(
                            size = 11.dp
                        ),
                    tint = colors.contentColor
                )
            }
        }

        // isNew reaches the badge only through this parameter. Rows built by
        // TournamentParticipantsRow never set it, so they always pass false.
        UserRankingBadge(
            ranking = ranking,
            topTenPercent = topTenPercent,
            isNew = isNew,
            modifier = Modifier
                .padding(
                    top = 2.dp
                )
                .padding(
                    horizontal = 6.dp
                )
        )
    }
}

/**
 * This one top inset is shared by every slot kind. Changing it in only one place would push that
 * slot's avatar out of line with its neighbours.
 */
private val AvatarTopPadding = 20.dp
