/*
 * Lays out a centered, full-width column showing a plural-aware headline, one UserTitle row per
 * entry in the item's lastTitles, and a text button labelled with the total title count. Whether
 * the headline is the actor form or the user form depends only on whether a username is passed.
 * Tapping the button calls onClick.
 */
package com.obledex.app.feature.user.actor.profile.ui

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import com.obledex.app.compose.ui.EloTextButton
import com.obledex.app.compose.ui.EloTheme
import com.obledex.app.compose.ui.UserTitle
import com.obledex.app.feature.user.R
import com.obledex.app.feature.user.domain.models.TitlesItem

/**
 * Render latest titles of the user.
 */
@Composable
internal fun LatestTitles(
    titles: TitlesItem,
    modifier: Modifier = Modifier,
    username: String? = null,
    onClick: () -> Unit,
) {
    // Taken from the current context so the plural string resources can be resolved for the device
    // locale.
    val resources = LocalContext.current.resources
    Column(
        modifier = modifier
            .fillMaxWidth()
            .padding(vertical = 15.dp),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        // Render the headline
        val headline = if (username == null) {
            // titleCount both selects the plural form and fills the number, so a count of 1 gets
            // the singular wording.
            resources.getQuantityString(
                R.plurals.actor_profile_titles_headline, titles.titleCount,
                titles.titleCount
            )
        } else {
            // The plural form and the shown number are fixed at 3 whatever titleCount is, with
            // username as the second format argument.
            resources.getQuantityString(
                R.plurals.user_profile_titles_headline, 3, 3,
                username
            )
        }
        Text(
            text = headline,
            color = EloTheme.colors.contentColor,
            style = EloTheme.typography.subtitle1
        )

        // Render the titles
        titles.lastTitles.forEachIndexed { index, title ->
            UserTitle(
                name = title,
                fontStyle = EloTheme.typography.button,
                modifier = Modifier
                    .padding(top = if (index == 0) {
                        // The first row gets a wider gap to separate it from the headline, so
                        // three titles get top gaps of 20, 15 and 15 dp.
                        20.dp
                    } else {
                        15.dp
                    })
                    .height(26.dp),
            )
        }

        // Render the more button
        EloTextButton(
            text = resources.getQuantityString(
                R.plurals.user_profile_titles, titles.titleCount,
                titles.titleCount
            ),
            color = EloTheme.colors.secondaryColor,
            modifier = Modifier.padding(top = 20.dp),
            onClick = onClick,
        )
    }
}
