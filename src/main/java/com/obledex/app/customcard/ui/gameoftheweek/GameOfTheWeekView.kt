/*
 * Renders the game-of-the-week card in Compose: a tutorial video with a screenshot slideshow while
 * it loads, a headline, the game name, a teaser text that fades out, a days-left line and a play
 * button. GameOfTheWeek finds its GameOfTheWeekViewModel, collects its State and passes that state
 * to CardContent together with the view model's add function, which receives the card's events.
 * Playback is held back until the surrounding card reaches the Resumed lifecycle state. When that
 * happens, a Consume event is also sent.
 */
package com.obledex.app.customcard.ui.gameoftheweek

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.LocalContentColor
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp

import com.obledex.app.compose.ui.EloButton
import com.obledex.app.compose.ui.EloTheme
import com.obledex.app.compose.ui.quantityStringResource
import com.obledex.app.compose.ui.Slideshow
import com.obledex.app.compose.ui.Video
import com.obledex.app.compose.ui.navigation.LocalViewModel
import com.obledex.app.core.android.lifecycle.EloLifecycle
import com.obledex.app.core.business.challenge.daysLeft
import com.obledex.app.core.components.navigator.EloNavigation
import com.obledex.app.core.components.navigator.NavigationViewModel
import com.obledex.app.feature.cardstack.ui.LocalCardState
import com.obledex.app.game.R

import java.util.Locale

import org.koin.core.context.GlobalContext

@Composable
fun GameOfTheWeek() {
    // Resolve the view model from the composition or from the current screen
    val parameters = emptyArray<Any?>()
    // The navigation object comes from the global Koin container rather than from the composition.
    val navigation = GlobalContext.get().get<EloNavigation>()
    val localViewModel = LocalViewModel.current
    val viewModel = remember(parameters) {
        // A view model provided through LocalViewModel takes precedence; otherwise the current
        // screen's view model is used, and if neither exists requireNotNull throws with the
        // screen's name in the message.
        val current = localViewModel
            ?: navigation.navigatorController.state.value.currentScreen?.viewModel
        requireNotNull(current) {
            "no view model associated with screen ${navigation.navigatorController.state.value.currentScreen?.name}"
        }
        // A direct GameOfTheWeekViewModel is used as is; any other object must be a
        // NavigationViewModel, or the cast throws, and that view model is asked for the child.
        current as? GameOfTheWeekViewModel
            ?: (current as NavigationViewModel).getViewModel(GameOfTheWeekViewModel::class, *parameters)
    }

    with(viewModel) {
        // The view model is collected as a state stream seeded with currentState, so every new
        // State recomposes the card.
        val state by this.collectAsState(this.currentState)
        val cardState = LocalCardState.current
        // The card counts as displayed only while its lifecycle is exactly Resumed.
        val isDisplayed = cardState.lifecycle == EloLifecycle.State.Resumed
        val playWhenReady = remember { mutableStateOf(false) }

        // The effect restarts on every change of isDisplayed. Each switch to displayed sends
        // Consume again, while a switch away returns early and leaves playWhenReady true once it
        // has been set.
        LaunchedEffect(isDisplayed) {
            if (!isDisplayed) return@LaunchedEffect

            add(GameOfTheWeekViewModel.Event.Consume)
            playWhenReady.value = true
        }

        val colors = EloTheme.colors

        // Apply the base color (card background)
        LaunchedEffect(this) {
            // Keyed on the view model, so the card's background color is set to the theme's base
            // color once per view model and matches this content.
            cardState.color.value = colors.baseColor
        }

        CompositionLocalProvider(LocalContentColor provides colors.contentColor) {
            Box(
                Modifier
                    .fillMaxSize()
                    .background(colors.baseColor)
            ) {
                // The add function is passed as the event sink, so the button's Play event reaches
                // the view model. The button's click lambda is remembered per callback.
                CardContent(state, playWhenReady.value, ::add)
            }
        }
    }
}

@Composable
private fun CardContent(state: GameOfTheWeekViewModel.State, playWhenReady: Boolean, onEvent: (GameOfTheWeekViewModel.Event) -> Unit) {
    // The default locale selects which localized tutorial video and screenshot list are used.
    val locale = Locale.getDefault()

    Column(
        Modifier.fillMaxSize(),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.CenterHorizontally
    ) {

        // Tutorial video
        Box(
            Modifier
                .padding(start = 72.dp, top = 24.dp, end = 72.dp)
                .aspectRatio(1f)
                .fillMaxWidth()
                .clip(RoundedCornerShape(14.dp))
        ) {
            // The package JSON maps the "tutorial" key and locale to a path, which the game
            // package turns into a URL. A missing entry leaves the URL null.
            val videoUrl = state.packageJson
                .videoUrl("tutorial", locale)
                ?.let(state.gamePackage::videoUrl)

            // The cache key joins id and version, for example "abc-3", so a new package version is
            // not served from the old cache entry.
            Video(
                url = videoUrl,
                cacheKey = state.gamePackage.id + "-" + state.gamePackage.version,
                playWhenReady = playWhenReady,
                loading = { Screenshots(state, locale) }
            )
        }

        // Texts
        Text(
            text = stringResource(R.string.game_of_the_week_cc_headline),
            modifier = Modifier
                .align(Alignment.CenterHorizontally)
                .padding(start = 15.dp, top = 6.dp, end = 15.dp),
            style = EloTheme.typography.subtitle1,
        )
        Text(
            text = state.gamePackage.name,
            modifier = Modifier.align(Alignment.CenterHorizontally),
            color = EloTheme.colors.neutralDarkColor,
            style = EloTheme.typography.caption,
        )


        // Game description with fade out on the bottom
        Box(
            Modifier
                .weight(1f)
                .padding(start = 30.dp, top = 12.dp, end = 30.dp)
        ) {
            // A missing localization or teaser text renders as an empty string.
            Text(
                text = state.gamePackage.localization?.teasertext.orEmpty(),
                style = EloTheme.typography.body2,
            )

            // This 50 dp strip is drawn over the bottom of the weighted text box and fades from
            // transparent to the base color, so overflowing text blends into the background.
            Box(
                Modifier
                    .fillMaxWidth()
                    .height(50.dp)
                    .align(Alignment.BottomCenter)
                    .background(
                        Brush.verticalGradient(listOf(Color.Transparent, EloTheme.colors.baseColor))
                    )
            )
        }

        // The count is used both as the plural quantity and as the format argument; with 1 the
        // singular form is chosen and shows "1".
        val daysLeft = state.gameOfTheWeek.daysLeft()

        Text(
            text = quantityStringResource(id = R.plurals.game_of_the_week_cc_days_left_to_play, quantity = daysLeft, daysLeft),
            modifier = Modifier.padding(top = 6.dp),
            color = EloTheme.colors.neutralDarkColor,
            style = EloTheme.typography.caption
        )


        // Buttons
        EloButton(
            stringResource(R.string.game_of_the_week_cc_button_label),
            onClick = remember(onEvent) { { onEvent(GameOfTheWeekViewModel.Event.Play) } },
            modifier = Modifier
                .fillMaxWidth()
                .padding(start = 45.dp, top = 6.dp, end = 45.dp, bottom = 15.dp)
        )
    }
}

@Composable
private fun Screenshots(state: GameOfTheWeekViewModel.State, locale: Locale) {
    // Remembered without keys, so the slide URLs are built once per composition of Screenshots. A
    // null screenshot list yields an empty slideshow.
    val slides = remember {
        state.packageJson.screenshots(locale)?.map { state.gamePackage.screenshotUrl(it) } ?: emptyList()
    }

    // The teaser image is the slideshow's first shown value.
    Slideshow(urls = slides, initialValue = state.gamePackage.teaserUrl)
}
