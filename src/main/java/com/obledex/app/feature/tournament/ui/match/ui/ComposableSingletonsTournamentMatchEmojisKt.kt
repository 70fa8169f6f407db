/*
 * Holds one reusable composable lambda that draws an 18 dp black icon without a content
 * description and picks its drawable from a Boolean flag.
 */
package com.obledex.app.feature.tournament.ui.match.ui

import androidx.compose.foundation.layout.size
import androidx.compose.material.Icon
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.unit.dp

import com.obledex.app.ui.assets.R

/**
 * As an object, the lambda is a single instance for the process, so a caller passing it as a slot
 * hands the same reference on each recomposition.
 */
internal object `ComposableSingletons$TournamentMatchEmojisKt` {

    // Toggle icon of the emoji picker: a close icon while expanded, the emoji icon otherwise
    internal val `lambda$673338116`: @Composable (Boolean) -> Unit = { isExpanded ->
        Icon(
            painter = painterResource(
                if (isExpanded) R.drawable.icon_close else com.obledex.app.chat.R.drawable.icon_emoji
            ),
            contentDescription = null,
            modifier = Modifier.size(18.dp),
            tint = Color.Black,
        )
    }
}
