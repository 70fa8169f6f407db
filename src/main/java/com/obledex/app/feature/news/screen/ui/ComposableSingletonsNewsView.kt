/*
 * Holds the news screen's reusable composable lambdas. The toolbar lambda gets EloScreens from
 * Koin and renders an IconButton that calls gotoFaq, using the 24 dp FAQ icon lambda as the
 * button's content. A separate LazyItemScope lambda draws an EloDivider.
 */
package com.obledex.app.feature.news.screen.ui

import androidx.compose.foundation.layout.RowScope
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.Icon
import androidx.compose.material.IconButton
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp

import com.obledex.app.compose.ui.EloDivider
import com.obledex.app.core.components.screenswitcher.viewmodel.EloScreens
import com.obledex.app.ui.assets.R

import org.koin.compose.koinInject

/**
 * Shared composable lambdas used by the news screen.
 */
object ComposableSingletonsNewsViewKt {

    // Toolbar actions: FAQ button that opens the FAQ screen
    internal val `lambda$-1290859413`: @Composable RowScope.() -> Unit = {
        val screens = koinInject<EloScreens>()
        IconButton(onClick = { screens.gotoFaq() }, content = `lambda$-298547889`)
    }

    /**
     * This field is read only when the toolbar lambda runs, after the object has set up every
     * field, so declaring it later does not leave that button with null content.
     */
    internal val `lambda$-298547889`: @Composable () -> Unit = {
        Icon(
            painter = painterResource(R.drawable.icon_faq),
            contentDescription = null,
            modifier = Modifier.size(24.dp)
        )
    }

    /**
     * Its LazyItemScope receiver lets it be passed directly as item content in a lazy list.
     */
    internal val `lambda$1547236294`: @Composable LazyItemScope.() -> Unit = {
        EloDivider()
    }
}
