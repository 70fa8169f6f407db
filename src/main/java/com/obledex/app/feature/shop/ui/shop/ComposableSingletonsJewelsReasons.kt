/*
 * Supplies a lazy list item that draws EloDivider and then a full-width, centered headline for the
 * jewels reasons section, using the subtitle1 style with 12dp padding above and below the text.
 */
package com.obledex.app.feature.shop.ui.shop

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import com.obledex.app.compose.ui.EloDivider
import com.obledex.app.compose.ui.EloTheme
import com.obledex.app.feature.shop.R

/**
 * Because the lambda takes LazyItemScope as receiver, it can only be used as the content of a lazy
 * list item, and since it captures nothing from outside, a single instance is reused.
 */
public object `ComposableSingletons$JewelsReasonsKt` {
    /**
     * Divider followed by the jewels reasons headline.
     */
    internal val `lambda$_1217794055`: @Composable LazyItemScope.() -> Unit = {
        EloDivider()

        Text(
            text =
                    stringResource(R.string.jewels_reasons_headline),
            modifier = Modifier
                .fillMaxWidth()
                .padding(top = 12.dp, bottom = 12.dp),
            color = EloTheme.colors.contentColor,
            textAlign = TextAlign.Center,
            style = EloTheme.typography.subtitle1
        )
    }

}
