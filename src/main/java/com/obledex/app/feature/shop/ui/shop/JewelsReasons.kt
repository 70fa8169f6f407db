/*
 * Adds the shop's jewel reasons to a lazy list: one fixed header item, then one item per headline
 * and text pair read from a string array resource. Each pair is drawn as a padded column, with the
 * headline above a smaller caption in a muted color.
 */
package com.obledex.app.feature.shop.ui.shop

import android.content.res.Resources
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.material.Text
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.obledex.app.compose.ui.EloTheme
import com.obledex.app.feature.shop.R

fun LazyListScope.jewelsReasons(resources: Resources) {
    // The fixed key keeps this header item's identity stable across recompositions of the list.
    item(key = "headline3", content = `ComposableSingletons$JewelsReasonsKt`.`lambda$_1217794055`)

    // The array holds pairs of entries: headline followed by its text
    val reasons = resources.getStringArray(R.array.jewels_reasons)
    (0..(reasons.size - 1) step 2).forEach {
        // The indices run 0, 2, 4 and so on. With six entries the pairs are (0,1), (2,3) and
        // (4,5), giving three reason items.
        jewelsReason(reasons[it], reasons[it + 1])
    }
}

private fun LazyListScope.jewelsReason(
        headline: String,
        text: String
) {
    item(contentType = "jewels_reason") {
        Column(
                modifier = Modifier.fillMaxWidth().padding(horizontal = 38.dp),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
        ) {
            Text(
                    text = headline,
                    color = EloTheme.colors.contentColor,
                    style = EloTheme.typography.button
            )

            Text(
                    text = text,
                    color = EloTheme.colors.neutralDarkColor,
                    style = EloTheme.typography.caption
            )
        }
    }
}
