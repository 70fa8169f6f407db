/*
 * Holds fixed composable pieces for the shop screen: a pass-through to the notification view, a
 * button that opens the jewel transactions screen, a row helper that lays list items side by side,
 * and two lazy list headlines. None of the lambdas capture outside state, so each exists once and
 * is shared. Any data arrives through parameters or, for the button, through Koin when it
 * composes.
 */
package com.obledex.app.feature.shop.ui.shop

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import com.obledex.app.compose.ui.EloTextButton
import com.obledex.app.compose.ui.EloTheme
import com.obledex.app.compose.ui.lazylist.ItemContent
import com.obledex.app.core.components.navigator.EloNavigation
import com.obledex.app.core.components.screen.ScreenName
import com.obledex.app.feature.shop.R
import com.obledex.app.feature.shop.ui.shop.viewmodel.ShopViewModel
import org.koin.compose.koinInject

/**
 * The notification lambda forwards the event and its onCleared callback unchanged, so both how the
 * notification looks and when it is cleared are decided entirely by Notification.
 */
public object ComposableSingletonsShopViewKt {
    /**
     * Content that is used to display a common shop view notification.
     */
    internal val `lambda$_790074936`: @Composable (ShopViewModel.Event,
            onCleared: () -> Unit, ) -> Unit =
            { notification, onCleared ->
        Notification(notification, onCleared)
    }

    /**
     * Jewel transactions button.
     */
    internal val `lambda$916930964`: @Composable LazyItemScope.() -> Unit = {
        val navigation = koinInject<EloNavigation>()

        Box(
            modifier = Modifier
                .fillMaxWidth()
                .padding(vertical = 12.dp),
            contentAlignment = Alignment.TopStart
        ) {
            // The Box aligns content to the top start, but the button's own align(Center)
            // overrides that, so the button ends up centered within the 12dp vertical padding; the
            // navigation instance resolved from Koin is captured by onClick and used on every tap.
            EloTextButton(
                onClick = {
                    navigation.navigate(ScreenName.JewelsTransactions)
                },
                text =
                        stringResource(R.string.shop_jewels_transactions_button),
                color =
                        EloTheme.colors.secondaryColor,
                modifier = Modifier.align(Alignment.Center)
            )
        }
    }

    /**
     * Row that shows the given items side by side.
     */
    internal val `lambda$1334966136`: @Composable (composables: List<ItemContent>, Int) -> Unit =
            { composables, _ ->
        Row(
            modifier = Modifier.fillMaxWidth(),
            horizontalArrangement = Arrangement.spacedBy(
                space = 12.dp,
                alignment = Alignment.CenterHorizontally
            ),
            verticalAlignment = Alignment.Top
        ) {
            // Each item is invoked with its position in the list, while the lambda's own Int
            // argument is ignored; items are spaced 12dp apart and the group is centered, so three
            // items get two 12dp gaps, and an empty list gives an empty row.
            composables.forEachIndexed { index, itemContent -> itemContent.content(index) }
        }
    }

    /**
     * Free jewels headline.
     */
    internal val `lambda$_1947896143`: @Composable LazyItemScope.() -> Unit = {
        Text(
            text =
                    stringResource(R.string.shop_free_jewels_headline),
            modifier = Modifier
                .fillMaxWidth()
                .padding(top = 12.dp, bottom = 12.dp),
            color = EloTheme.colors.contentColor,
            textAlign = TextAlign.Center,
            style = EloTheme.typography.subtitle1
        )
    }

    /**
     * Buy jewels headline.
     */
    internal val `lambda$_23202584`: @Composable LazyItemScope.() -> Unit = {
        Text(
            text =
                    stringResource(R.string.shop_buy_jewels),
            modifier = Modifier
                .fillMaxWidth()
                .padding(top = 12.dp, bottom = 12.dp),
            color = EloTheme.colors.contentColor,
            textAlign = TextAlign.Center,
            style = EloTheme.typography.subtitle1
        )
    }

}
