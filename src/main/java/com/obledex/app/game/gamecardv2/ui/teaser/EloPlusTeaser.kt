/*
 * Builds the dialog body that offers the premium tier after a given round, using Compose slot
 * lambdas for the title, the button text and the price label. EloPlusTeaser gets EloNavigation
 * from Koin and hands these slots to DialogContent and ButtonWithPrice. It reports the user's
 * choice through onClose: false when the user goes on to the subscription screen, true for "maybe
 * later".
 */
package com.obledex.app.game.gamecardv2.ui.teaser

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.padding
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp

import com.obledex.app.compose.ui.EloTheme
import com.obledex.app.compose.ui.TitleShape
import com.obledex.app.game.R
import androidx.compose.foundation.layout.Column
import androidx.compose.ui.Alignment
import com.obledex.app.billing.ui.common.ButtonWithPrice
import com.obledex.app.compose.ui.EloTextButton
import com.obledex.app.compose.ui.dialog.DialogContent
import com.obledex.app.core.components.navigator.EloNavigation
import com.obledex.app.core.components.screen.ScreenName
import org.koin.compose.koinInject

internal val eloPlusTeaserTitle: @Composable () -> Unit = {
    Text(
        stringResource(R.string.elo_plus_teaser_title),
        textAlign = TextAlign.Center,
    )
}

/**
 * The BoxScope receiver fits the text slot of ButtonWithPrice. As a top-level value, every call
 * shares one lambda instance.
 */
internal val eloPlusTeaserButton: @Composable BoxScope.() -> Unit = {
    Text(
        stringResource(R.string.elo_plus_teaser_button),
        textAlign = TextAlign.Center,
    )
}

/**
 * Fills the price slot with a short premium label on a premium-colored TitleShape background. The
 * 4dp side padding keeps the text off the shape's edges.
 */
internal val eloPlusLabel: @Composable RowScope.() -> Unit = {
    Text(
        stringResource(com.obledex.app.ui.foundation.R.string.elo_plus_label),
        modifier = Modifier
            .background(EloTheme.colors.premiumColor1, TitleShape)
            .padding(horizontal = 4.dp),
        color = EloTheme.colors.premiumContentColor,
        style = EloTheme.typography.overlineBold,
    )
}

@Composable
fun EloPlusTeaser(round: Int,
                  onClose: (Boolean) -> Unit) {

    val navigation: EloNavigation = koinInject()

    // The title is passed by position, and the message string takes round as its only format
    // argument.
    DialogContent(eloPlusTeaserTitle, message = {

        Text(stringResource(R.string.elo_plus_teaser_message, round))
    }, buttons = {

        Column(horizontalAlignment = Alignment.CenterHorizontally) {
            // onClose(false) runs before the subscription screen is requested, so the caller
            // learns of the choice first.
            ButtonWithPrice(eloPlusTeaserButton, price = eloPlusLabel, onClick = {

                onClose(false)

                navigation.navigate(ScreenName.Subscription)
            })
            EloTextButton(onClick = { onClose(true) },
                    text = stringResource(R.string.favor_game_teaser_maybe_later),
                    color = EloTheme.colors.secondaryColor,
                    modifier = Modifier.padding(top = 6.dp))

        }
    })
}
