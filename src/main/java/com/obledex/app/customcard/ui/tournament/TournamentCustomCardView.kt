/*
 * Renders a tournament promotion card inside DefaultCustomCard, driven by the state flow of
 * TournamentCustomCardViewModel. The composable finds its view model, collects its state, and
 * sends user actions back as Event values through handleEvent. While the state is Loading it shows
 * a spinner. Once Loaded it shows a banner with an icon, a headline with the start date, an
 * optional localized promotion, a faded game description, a row of participating friends sized to
 * the available width, and an action button. Consuming the card sends Event.Consume, and the
 * button sends Event.GoToTournament.
 */
package com.obledex.app.customcard.ui.tournament

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxWithConstraints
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
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp

import com.obledex.app.compose.ui.Avatar
import com.obledex.app.compose.ui.EloButton
import com.obledex.app.compose.ui.EloImage
import com.obledex.app.compose.ui.EloTheme
import com.obledex.app.compose.ui.Loading
import com.obledex.app.compose.ui.UserAvatar
import com.obledex.app.compose.ui.navigation.LocalViewModel
import com.obledex.app.core.android.coil.CropTransformation
import com.obledex.app.core.components.navigator.EloNavigation
import com.obledex.app.core.components.navigator.NavigationViewModel
import com.obledex.app.core.utils.epochMillis
import com.obledex.app.core.utils.limit
import com.obledex.app.customcard.ui.common.DefaultCustomCard
import com.obledex.app.customcard.ui.tournament.TournamentCustomCardViewModel.Event
import com.obledex.app.customcard.ui.tournament.TournamentCustomCardViewModel.State
import com.obledex.app.feature.events.R as EventsR
import com.obledex.app.ui.assets.R as AssetsR
import com.obledex.app.ui.foundation.R as FoundationR

import org.koin.core.context.GlobalContext

import java.util.Locale
import kotlin.math.max

@Composable
internal fun TournamentCustomCard() {
    // Resolves the view model from the composition or from the current screen
    val parameters = emptyArray<Any?>()
    // Looks up EloNavigation from the global Koin container rather than through composition,
    // because the current screen is needed as a fallback source.
    val navigation = GlobalContext.get().get<EloNavigation>()
    val localViewModel = LocalViewModel.current
    val viewModel = remember(parameters) {
        // A view model provided through LocalViewModel takes precedence; the current screen's view
        // model is used only when the composition provides none.
        val current = localViewModel ?: navigation.navigatorController.state.value.currentScreen?.viewModel
        // If neither source yields a view model, this throws IllegalArgumentException, and the
        // message names the current screen (or null).
        requireNotNull(current) {
            "no view model associated with screen ${navigation.navigatorController.state.value.currentScreen?.name}"
        }
        // The found object is used directly when it already has the right type; otherwise it must
        // be a NavigationViewModel, which is asked for the child view model, and any other type
        // throws ClassCastException.
        if (current is TournamentCustomCardViewModel) current
        else (current as NavigationViewModel).getViewModel(TournamentCustomCardViewModel::class, *parameters)
    }
    // Each new emission of the state flow recomposes the card.
    val state by viewModel.state.collectAsState()

    // Remembered per view model, so the callback passed to children keeps the same identity across
    // recompositions.
    val onEvent = remember(viewModel) { viewModel::handleEvent }

    // The game package colour is used only in the Loaded state; during Loading the theme base
    // colour is the background.
    val backgroundColor = ((state as? State.Loaded)?.gamePackage?.backgroundColor?.let { Color(it) }) ?: EloTheme.colors.baseColor
    DefaultCustomCard(
        backgroundColor = backgroundColor,
        onConsumed = { onEvent(Event.Consume) }
    ) {
        // Rebinding the delegated state to a local val allows the smart cast to State.Loaded in
        // the branches below.
        when (val state = state) {
            State.Loading -> Loading()
            is State.Loaded -> {
                val typography = EloTheme.typography
                val colors = EloTheme.colors
                Column(
                    modifier = Modifier.fillMaxSize(),
                    horizontalAlignment = Alignment.CenterHorizontally
                ) {
                    // An aspect ratio of 2 makes the banner half as tall as it is wide, for
                    // example 180dp for a 360dp card; the crop keeps the top centre of the image.
                    Box(modifier = Modifier.fillMaxWidth().aspectRatio(2f)) {
                        EloImage(
                            data = state.gamePackage.url("marketing/banner/promo.png"),
                            modifier = Modifier.fillMaxSize(),
                            requestBuilder = { transformations(CropTransformation.TOP_CENTER) }
                        )
                        // Shifted 15dp down so the circle overlaps the banner's bottom edge; a
                        // 64dp circle with 16dp padding leaves a 32dp glyph.
                        Icon(
                            painter = painterResource(AssetsR.drawable.icon_challenge),
                            contentDescription = null,
                            modifier = Modifier
                                .align(Alignment.BottomCenter)
                                .offset(y = 15.dp)
                                .size(64.dp)
                                .background(colors.baseColor, shape = CircleShape)
                                .padding(16.dp),
                            tint = colors.contentColor,
                        )
                    }
                    // The start date is passed to the headline string resource as epoch
                    // milliseconds.
                    Text(
                        text = stringResource(EventsR.string.tournament_cc_headline, state.tournament.startDate.epochMillis),
                        modifier = Modifier.fillMaxWidth().padding(start = 24.dp, end = 24.dp, top = 24.dp),
                        color = colors.contentColor,
                        textAlign = TextAlign.Center,
                        style = typography.subtitle1
                    )
                    // Shown only when the tournament has a localization for the device language
                    // and that localization has a promotion.
                    state.tournament.localization(Locale.getDefault().language)?.promotion?.let {
                        Text(
                            text = it,
                            modifier = Modifier.fillMaxWidth().padding(start = 24.dp, end = 24.dp),
                            color = colors.neutralDarkColor,
                            textAlign = TextAlign.Center,
                            style = typography.button
                        )
                    }
                    // weight(1f) gives the description all height left over by the fixed elements,
                    // which keeps the friends row and the button at the bottom.
                    Box(modifier = Modifier.fillMaxWidth().weight(1f)) {
                        // Falls back from description to desktop to teasertext, and shows an empty
                        // string when the localization or all three fields are null.
                        Text(
                            text = state.gamePackage.localization?.description
                                ?: state.gamePackage.localization?.desktop
                                ?: state.gamePackage.localization?.teasertext
                                ?: "",
                            modifier = Modifier.padding(start = 24.dp, top = 24.dp, end = 24.dp),
                            color = colors.neutralDarkColor,
                            style = typography.body2
                        )
                        // A 24dp gradient from transparent to the base colour fades out
                        // description text that is cut off at the bottom.
                        Box(
                            modifier = Modifier.align(Alignment.BottomCenter).fillMaxWidth().height(24.dp).background(
                                brush = Brush.verticalGradient(
                                    listOf(
                                        Color.Transparent,
                                        colors.baseColor,
                                    )
                                )
                            ),
                        )
                    }
                    // The whole friends section, heading included, is left out when there are no
                    // friends.
                    if (state.friends.isNotEmpty()) {
                        Text(
                            stringResource(EventsR.string.tournament_cc_participating_friends),
                            modifier = Modifier.fillMaxWidth().padding(start = 24.dp, end = 24.dp, top = 20.dp),
                            color = colors.neutralDarkColor,
                            style = typography.body2
                        )
                        BoxWithConstraints(modifier = Modifier.fillMaxWidth().padding(start = 24.dp, end = 24.dp, top = 4.dp)) {
                            val itemSize = 52.dp
                            // The width is already reduced by the 24dp side padding, and 48dp more
                            // is subtracted; for example, maxWidth 320dp gives 272 / 52 = 5.23,
                            // which truncates to 5 slots.
                            val itemsPerRow = ((maxWidth - 48.dp) / itemSize).toInt()
                            Row(
                                modifier = Modifier.fillMaxWidth(),
                                horizontalArrangement = Arrangement.Start,
                                verticalAlignment = Alignment.Top,
                            ) {
                                // One slot is reserved for the surplus badge, so itemsPerRow - 1
                                // is passed, clamped at 0 for very narrow widths.
                                state.friends.limit(max(itemsPerRow - 1, 0)).forEach { user ->
                                    UserAvatar(
                                        user = user,
                                        modifier = Modifier.size(itemSize)
                                    )
                                }
                                // With 8 friends and 5 slots, surplus is 8 - 5 + 1 = 4, so four
                                // avatars and a "+4" badge appear; with 4 friends, surplus is 0
                                // and no badge is drawn.
                                val surplus = state.friends.size - itemsPerRow + 1
                                if (surplus > 0) {
                                    Avatar(
                                        modifier = Modifier.size(itemSize),
                                        color = colors.neutralLightColor
                                    ) {
                                        // The count is formatted through the integer_label
                                        // resource and prefixed with a plus sign.
                                        Text(
                                            text = "+${stringResource(FoundationR.string.integer_label, surplus)}",
                                            modifier = Modifier.align(Alignment.Center),
                                            color = colors.neutralColor,
                                            style = typography.button
                                        )
                                    }
                                }
                            }
                        }
                    }
                    // Opens the tournament by sending Event.GoToTournament; the vertical padding
                    // separates the button from the friends row and the card's bottom edge.
                    EloButton(
                        stringResource(EventsR.string.tournament_cc_button_label),
                        onClick = { onEvent(Event.GoToTournament) },
                        modifier = Modifier.padding(top = 20.dp, bottom = 20.dp)
                    )
                }
            }
        }
    }
}
