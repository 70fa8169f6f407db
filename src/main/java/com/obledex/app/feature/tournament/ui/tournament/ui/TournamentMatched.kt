/*
 * Draws the tournament "matched" view, where the current user (the actor) is placed against one or
 * more opponents around a challenge icon. The list-based TournamentMatched chooses a fixed
 * arrangement based on how many opponents there are. Each arrangement draws every participant
 * through the short Player overload. That overload turns a TournamentParticipantUser into display
 * values (the "you" label for the actor, avatar, rank, on-fire flag, top-ten-percent flag, and
 * isNew for the given batchIndex) and passes them to the full Player, which draws them. The duel
 * overload takes nullable users and works out those values itself. batchIndex is used only to
 * compute isNew.
 */
package com.obledex.app.feature.tournament.ui.tournament.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.material.Icon
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp

import com.obledex.app.compose.ui.Avatar
import com.obledex.app.compose.ui.EloTheme
import com.obledex.app.compose.ui.avatarUrl
import com.obledex.app.compose.ui.username
import com.obledex.app.feature.tournament.domain.models.TournamentParticipantUser
import com.obledex.app.feature.tournament.ui.common.OnFire
import com.obledex.app.ui.assets.R

/**
 * The opponents list must not be empty: with zero opponents the fallback branch calls first(),
 * which throws NoSuchElementException. With one opponent, or six or more, only opponents[0] is
 * shown, using the duel overload with its default modifier; the caller's modifier applies only to
 * the surrounding Box.
 */
@Composable
fun TournamentMatched(
    batchIndex: Int,
    actor: TournamentParticipantUser,
    opponents: List<TournamentParticipantUser>,
    modifier: Modifier,
) {
    Box(
        modifier = modifier,
        contentAlignment = Alignment.Center,
    ) {
        // Dedicated layouts for 2 to 5 opponents; any other count shows a duel with the first opponent.
        when (opponents.size) {
            2 -> {
                Matched2(batchIndex, opponents, actor)
            }

            3 -> {
                Matched3(batchIndex, opponents, actor)
            }

            4 -> {
                Matched4(batchIndex, opponents, actor)
            }

            5 -> {
                Matched5(batchIndex, opponents, actor)
            }

            else -> {
                Column(
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.CenterHorizontally,
                ) {
                    val opponent = opponents.first()
                    TournamentMatched(
                        batchIndex = batchIndex,
                        actor = actor,
                        opponent = opponent,
                    )
                }
            }
        }
    }
}

/**
 * Needs at least five opponents, since it reads indices 0 to 4. The top row holds opponents 1, 2
 * and 3. The bottom row holds opponent 0, then the icon stacked over the actor, then opponent 4.
 * In reading order the opponents run from bottom left, across the top, to bottom right, around the
 * actor.
 */
@Composable
private fun Matched5(
    batchIndex: Int,
    opponents: List<TournamentParticipantUser>,
    actor: TournamentParticipantUser,
) {
    Column(
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        Row(
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.Top,
        ) {
            // Only the two outer players of the top row get 12dp of top padding, so the middle
            // player (opponent 2) sits higher and the row forms an arc.
            Player(
                batchIndex = batchIndex,
                user = opponents[1],
                modifier = Modifier
                    .padding(top = 12.dp)
                    .width(80.dp),
            )
            Player(
                batchIndex = batchIndex,
                user = opponents[2],
                modifier = Modifier
                    .padding(horizontal = 12.dp)
                    .width(80.dp),
            )
            Player(
                batchIndex = batchIndex,
                user = opponents[3],
                modifier = Modifier
                    .padding(top = 12.dp)
                    .width(80.dp),
            )
        }
        Row(
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.Top,
        ) {
            // The 12dp top padding on both bottom-row opponents drops them slightly below the top
            // of the central column, which starts with the icon.
            Player(
                batchIndex = batchIndex,
                user = opponents[0],
                modifier = Modifier
                    .padding(top = 12.dp)
                    .width(80.dp),
            )
            // The actor column is wider than the opponent slots: 100dp plus 12dp on each side,
            // against 80dp. The actor also gets the 94dp avatar because isActor turns off the
            // small layout.
            Column(
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.CenterHorizontally,
            ) {
                Icon(
                    painterResource(R.drawable.icon_challenge),
                    null,
                    modifier = Modifier
                        .padding(start = 12.dp, top = 6.dp, end = 12.dp)
                        .size(32.dp),
                )
                Player(
                    batchIndex = batchIndex,
                    user = actor,
                    isActor = true,
                    modifier = Modifier
                        .padding(start = 12.dp, top = 15.dp, end = 12.dp)
                        .width(100.dp),
                )
            }
            Player(
                batchIndex = batchIndex,
                user = opponents[4],
                modifier = Modifier
                    .padding(top = 12.dp)
                    .width(80.dp),
            )
        }
    }
}

/**
 * Needs at least four opponents. Opponents 1 and 2 sit side by side on top, with a 24dp gap and no
 * top offsets. The bottom row is opponent 0, the icon and actor column, then opponent 3.
 */
@Composable
private fun Matched4(
    batchIndex: Int,
    opponents: List<TournamentParticipantUser>,
    actor: TournamentParticipantUser,
) {
    Column(
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        Row(
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.Top,
        ) {
            Player(
                batchIndex = batchIndex,
                user = opponents[1],
                modifier = Modifier.width(80.dp),
            )
            Player(
                batchIndex = batchIndex,
                user = opponents[2],
                modifier = Modifier
                    .padding(start = 24.dp)
                    .width(80.dp),
            )
        }
        Row(
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.Top,
        ) {
            Player(
                batchIndex = batchIndex,
                user = opponents[0],
                modifier = Modifier.width(80.dp),
            )
            Column(
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.CenterHorizontally,
            ) {
                Icon(
                    painterResource(R.drawable.icon_challenge),
                    null,
                    modifier = Modifier
                        .padding(start = 12.dp, top = 6.dp, end = 12.dp)
                        .size(32.dp),
                )
                Player(
                    batchIndex = batchIndex,
                    user = actor,
                    isActor = true,
                    modifier = Modifier
                        .padding(start = 12.dp, top = 15.dp, end = 12.dp)
                        .width(100.dp),
                )
            }
            Player(
                batchIndex = batchIndex,
                user = opponents[3],
                modifier = Modifier
                    .width(80.dp),
            )
        }
    }
}

/**
 * Needs at least three opponents. A single row holds opponent 0, a column with opponent 1 above
 * the icon, and opponent 2. The actor is drawn alone beneath that row.
 */
@Composable
private fun Matched3(
    batchIndex: Int,
    opponents: List<TournamentParticipantUser>,
    actor: TournamentParticipantUser,
) {
    Column(
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        // Bottom alignment lines the outer players up with the bottom of the middle column.
        // Because that column is taller (player plus 20dp gap plus 32dp icon), opponent 1 is
        // raised above the other two.
        Row(
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.Bottom,
        ) {
            Player(
                batchIndex = batchIndex,
                user = opponents[0],
                modifier = Modifier
                    .width(80.dp),
            )
            Column(
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.CenterHorizontally,
            ) {
                Player(
                    batchIndex = batchIndex,
                    user = opponents[1],
                    modifier = Modifier.padding(horizontal = 12.dp).width(80.dp),
                )
                Icon(
                    painterResource(R.drawable.icon_challenge),
                    null,
                    modifier = Modifier
                        .padding(start = 12.dp, top = 20.dp, end = 12.dp)
                        .size(32.dp),
                )
            }
            Player(
                batchIndex = batchIndex,
                user = opponents[2],
                modifier = Modifier
                    .width(80.dp),
            )
        }
        Player(
            batchIndex = batchIndex,
            user = actor,
            isActor = true,
            modifier = Modifier
                .padding(top = 15.dp)
                .width(100.dp),
        )
    }
}

/**
 * Needs at least two opponents: opponent 0, the icon and opponent 1 share one bottom-aligned row,
 * with the actor 15dp below it.
 */
@Composable
private fun Matched2(
    batchIndex: Int,
    opponents: List<TournamentParticipantUser>,
    actor: TournamentParticipantUser,
) {
    Column(
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        Row(
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.Bottom,
        ) {
            Player(
                batchIndex = batchIndex,
                user = opponents[0],
                modifier = Modifier
                    .width(80.dp),
            )
            Icon(
                painterResource(R.drawable.icon_challenge),
                null,
                modifier = Modifier
                    .padding(horizontal = 12.dp)
                    .size(32.dp),
            )
            Player(
                batchIndex = batchIndex,
                user = opponents[1],
                modifier = Modifier
                    .width(80.dp),
            )
        }
        Player(
            batchIndex = batchIndex,
            user = actor,
            isActor = true,
            modifier = Modifier
                .padding(top = 15.dp)
                .width(100.dp),
        )
    }
}

/**
 * Two-person view where both sides may be null. A null opponent, or one without a user, shows the
 * unknown-username string. The actor is always labelled with the "you" string, even when actor is
 * null. Null flags become false and a null rank is passed through as null. Both sides use the
 * non-small layout (94dp avatars) at 100dp wide; only the name style differs, subtitle1 for the
 * actor and body1 for the opponent.
 */
@Composable
fun TournamentMatched(
    batchIndex: Int,
    actor: TournamentParticipantUser?,
    opponent: TournamentParticipantUser?,
    modifier: Modifier = Modifier,
) {
    val opponentUsername = opponent?.user?.username
        ?: stringResource(id = com.obledex.app.ui.foundation.R.string.default_username_unknown)

    Row(
        horizontalArrangement = Arrangement.Center,
        verticalAlignment = Alignment.Top,
        modifier = modifier,
    ) {
        val actorUsername = stringResource(id = com.obledex.app.ui.foundation.R.string.default_username_you)
        Player(
            actorUsername,
            actor?.user?.avatarURL,
            actor?.ranking?.rank,
            actor?.onFire == true,
            EloTheme.typography.subtitle1,
            modifier = Modifier.width(100.dp),
            topTenPercent = actor?.topTenPercent == true,
            isNew = actor?.isNew(batchIndex) ?: false,
        )
        // The Row is top-aligned, so the 35dp top padding moves the 38dp icon down beside the
        // avatars instead of leaving it level with their top edges.
        Icon(
            painterResource(R.drawable.icon_challenge),
            null,
            modifier = Modifier
                .padding(top = 35.dp)
                .size(38.dp),
        )
        Player(
            opponentUsername,
            opponent?.user?.avatarURL,
            opponent?.ranking?.rank,
            opponent?.onFire == true,
            EloTheme.typography.body1,
            modifier = Modifier.width(100.dp),
            topTenPercent = opponent?.topTenPercent == true,
            isNew = opponent?.isNew(batchIndex) ?: false,
        )
    }
}

/**
 * Maps a non-null participant to display values. When isActor is true it uses the "you" label,
 * subtitle1, and the full layout (94dp avatar, subtitle1 badge text). Otherwise it uses
 * username(user.user), overline, and smallLayout (74dp avatar, overlineBold badge text). isNew is
 * computed against batchIndex here, so every arrangement shares the same rule.
 */
@Composable
private fun Player(
    batchIndex: Int,
    user: TournamentParticipantUser,
    modifier: Modifier = Modifier,
    isActor: Boolean = false,
) = Player(
    username = if (isActor) stringResource(id = com.obledex.app.ui.foundation.R.string.default_username_you) else username(user.user),
    avatarUrl = avatarUrl(user.user),
    ranking = user.ranking?.rank,
    onFire = user.onFire,
    textStyle = if (isActor) EloTheme.typography.subtitle1 else EloTheme.typography.overline,
    modifier = modifier,
    smallLayout = !isActor,
    topTenPercent = user.topTenPercent,
    isNew = user.isNew(batchIndex),
)

/**
 * Stacks the avatar, a one-line name and the ranking badge, centred horizontally. The width given
 * by the caller's modifier limits the name, which is cut off with an ellipsis: for example, an
 * opponent slot is 80dp, wrapping a 74dp avatar.
 */
@Composable
private fun Player(
    username: String,
    avatarUrl: String?,
    ranking: Int?,
    onFire: Boolean,
    textStyle: TextStyle,
    modifier: Modifier = Modifier,
    smallLayout: Boolean = false,
    topTenPercent: Boolean = false,
    isNew: Boolean = false,
) {
    Column(
        modifier = modifier,
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.CenterHorizontally,
    ) {
        Avatar(avatarUrl, Modifier.size(if (smallLayout) 74.dp else 94.dp)) {
            if (onFire) {
                // Modifier.align with an Alignment only resolves inside a box scope, so Avatar's
                // trailing content runs as one. The 34dp on-fire badge is pinned to the avatar's
                // top-end corner.
                OnFire(Modifier.align(Alignment.TopEnd).size(34.dp))
            }
        }
        Text(
            text = username,
            style = textStyle,
            overflow = TextOverflow.Ellipsis,
            maxLines = 1,
        )
        // ranking can be null, for instance when a participant has no ranking object, and is
        // passed on unchanged. The badge text style follows the same smallLayout switch as the
        // avatar size.
        UserRankingBadge(
            ranking,
            topTenPercent = topTenPercent,
            isNew = isNew,
            textStyle = if (smallLayout) EloTheme.typography.overlineBold else EloTheme.typography.subtitle1,
        )
    }
}
