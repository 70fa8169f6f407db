/*
 * Draws a tournament promotion card and turns card-stack signals and taps into view-model events.
 * The card reports its stack state through onCardState, and becoming active sends Consume.
 * CardContent renders from State: a loading indicator while loading, and once loaded a top-down
 * column. The column holds a banner with an overlapping logo, a headline carrying the start date,
 * an optional promotion in the device language, and a description that takes the leftover height
 * and fades out at its bottom. Below these come a row of friend avatars with an overflow count and
 * a button that sends GoToTournament. Both events leave through the inherited onEvent.
 */
package com.obledex.app.feature.tournament.ui.customcard

import android.content.Context
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.foundation.layout.BoxWithConstraintsScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.Icon
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import com.obledex.app.compose.ui.AbstractCardComposeView
import com.obledex.app.compose.ui.Avatar
import com.obledex.app.compose.ui.EloButton
import com.obledex.app.compose.ui.EloImage
import com.obledex.app.compose.ui.EloTheme
import com.obledex.app.compose.ui.Loading
import com.obledex.app.compose.ui.UserAvatar
import com.obledex.app.core.android.coil.CropTransformation
import com.obledex.app.core.business.cardstack.CardState
import com.obledex.app.core.utils.limit
import com.obledex.app.feature.tournament.R
import com.obledex.app.feature.tournament.ui.customcard.TournamentCustomCardViewModel.Event
import com.obledex.app.feature.tournament.ui.customcard.TournamentCustomCardViewModel.State
import java.util.Locale
import kotlin.math.max

/**
 * Card view typed by the view model's State and Event, so the base class supplies the state passed
 * to CardContent and carries onEvent calls.
 */
internal class TournamentCustomCardView(context: Context) : AbstractCardComposeView<State, Event>(context) {

    /**
     * Each report of the Active state sends one Consume. Every other card state is ignored, so
     * Consume is sent only when the card becomes active.
     */
    override fun onCardState(state: CardState) {
        if (state == CardState.Active) {
            onEvent(Event.Consume)
        }
    }

    /**
     * Runs with a BoxWithConstraintsScope receiver. It wraps everything in EloTheme so the
     * typography and colors read below come from that theme.
     */
    @Composable
    override fun BoxWithConstraintsScope.CardContent(state: State) {
        EloTheme {
            // This when has no else branch, so a state that is neither Loading nor Loaded draws
            // nothing inside the theme.
            when {
                // Loading is matched by equality, while Loaded is matched by type because it
                // carries the tournament, game package and friends read below.
                state == State.Loading -> {
                    Loading()
                }
                state is State.Loaded -> {
                    val typography = EloTheme.typography
                    val colors = EloTheme.colors
                    // Only the description box is weighted, so it absorbs whatever height is left
                    // after the banner, headline, promotion, friends and button take their natural
                    // sizes. Long descriptions are therefore cut by the box, and the gradient
                    // hides the cut edge.
                    Column(modifier = Modifier.fillMaxSize(), verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.CenterHorizontally) {
                        // Banner & Logo
                        Box(
                            modifier = Modifier.fillMaxWidth().aspectRatio(2 / 1f),
                            contentAlignment = Alignment.TopStart,
                        ) {
                            // Banner
                            EloImage(
                                data = state.gamePackage.url("marketing/banner/promo.png"),
                                modifier = Modifier.fillMaxSize(),
                                builder = { transformations(CropTransformation.TOP_CENTER) }
                            )
                            // Logo
                            Icon(
                                painter = painterResource(id = R.drawable.icon_challenge),
                                contentDescription = null,
                                tint = colors.contentColor,
                                modifier = Modifier
                                    .align(Alignment.BottomCenter)
                                    .offset(y = 15.dp)
                                    .size(64.dp)
                                    .background(colors.baseColor, CircleShape)
                                    .padding(16.dp)
                            )
                        }
                        // Headline
                        Text(
                            text = stringResource(R.string.tournament_cc_headline, state.tournament.startDate),
                            modifier = Modifier.fillMaxWidth().padding(start = 24.dp, top = 24.dp, end = 24.dp),
                            color = colors.contentColor,
                            style = typography.subtitle1,
                            textAlign = TextAlign.Center
                        )
                        // Promotion
                        state.tournament.localization(Locale.getDefault().language)?.promotion?.let { promotion ->
                            Text(
                                text = promotion,
                                modifier = Modifier.fillMaxWidth().padding(start = 24.dp, end = 24.dp),
                                color = colors.neutralDarkColor,
                                textAlign = TextAlign.Center,
                                style = typography.button
                            )
                        }
                        // Description
                        Box(
                            modifier = Modifier.fillMaxWidth().weight(1f),
                            contentAlignment = Alignment.TopStart,
                        ) {
                            // The text falls back from description to desktop to teasertext, and a
                            // missing localization or all three null yields an empty string, so
                            // the Text always gets a non-null value.
                            Text(
                                text = state.gamePackage.localization.let { localization ->
                                    localization?.description ?: localization?.desktop ?: localization?.teasertext ?: ""
                                },
                                modifier = Modifier.padding(start = 24.dp, top = 24.dp, end = 24.dp),
                                color = colors.neutralDarkColor,
                                style = typography.body2
                            )
                            // Gradient at the bottom of the description (to always fade out)
                            Box(
                                modifier = Modifier
                                    .align(Alignment.BottomCenter)
                                    .fillMaxWidth()
                                    .height(24.dp)
                                    .background(Brush.verticalGradient(listOf(Color.Transparent, colors.baseColor))),
                            )
                        }
                        // Friends
                        if (state.friends.isNotEmpty()) {
                            // The friends header and avatar row appear only when at least one
                            // friend is present. Otherwise the button follows the description
                            // directly.
                            Text(
                                text = stringResource(R.string.tournament_cc_participating_friends),
                                modifier = Modifier.fillMaxWidth().padding(start = 24.dp, top = 20.dp, end = 24.dp),
                                color = colors.neutralDarkColor,
                                style = typography.body2
                            )
                            // BoxWithConstraints exposes maxWidth measured inside this padded box,
                            // and the avatar count is computed from that width.
                            BoxWithConstraints(
                                modifier = Modifier.fillMaxWidth().padding(start = 24.dp, top = 4.dp, end = 24.dp)
                            ) {
                                // toInt truncates to whole 52dp slots. For example, a maxWidth of
                                // 360dp gives (360 - 48) / 52 = 6 slots. A width under 48dp gives
                                // zero or a negative count.
                                val avatarCount = ((maxWidth - 48.dp) / 52.dp).toInt()
                                // With 6 slots, 5 go to friends and the last is kept for the
                                // overflow bubble. One or zero slots make this 0 or negative.
                                val maxAvatarCount = avatarCount - 1 // Reserve 1 place for "+" avatar
                                Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.Start, verticalAlignment = Alignment.Top) {
                                    // The cap handed to limit is clamped to 0, because
                                    // maxAvatarCount can be negative on very narrow widths. Each
                                    // listed friend is drawn at the same 52dp as a slot.
                                    state.friends.limit(max(maxAvatarCount, 0)).forEach { user -> UserAvatar(user, Modifier.size(52.dp)) }
                                    // With 8 friends and maxAvatarCount 5, this is 3 and the
                                    // bubble reads "+3". With 3 friends it is -2, so no bubble is
                                    // drawn.
                                    val diffAvatarCount = state.friends.size - maxAvatarCount
                                    // The overflow bubble is drawn only when friends remain beyond
                                    // the capped list. When everyone fits, the reserved slot stays
                                    // empty.
                                    if (diffAvatarCount > 0) {
                                        // The bubble uses the same 52dp size as the friend
                                        // avatars, so it lines up in the row.
                                        Avatar(Modifier.size(52.dp), null, colors.neutralLightColor) {
                                            // integer_label formats the remaining count, and the
                                            // "+" is prepended outside the resource.
                                            Text(
                                                text = "+" + stringResource(R.string.integer_label, diffAvatarCount),
                                                modifier = Modifier.align(Alignment.Center),
                                                color = colors.neutralColor,
                                                style = typography.button
                                            )
                                        }
                                    }
                                }
                            }
                        }
                        // Button
                        EloButton(
                            label = stringResource(R.string.tournament_cc_button_label),
                            onClick = { onEvent(Event.GoToTournament) },
                            modifier = Modifier.padding(top = 20.dp, bottom = 20.dp)
                        )
                    }
                }
            }
        }
    }

}
