/*
 * Draws a full-width strip on a warning-colored background with 2dp rounded corners. It holds a
 * centered caption followed by a sound-off icon, and both use the theme's base color.
 */
package com.obledex.app.feature.puzzle.ui.common

import androidx.compose.animation.AnimatedVisibilityScope
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Icon
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.obledex.app.compose.ui.EloTheme
import com.obledex.app.feature.events.R

/**
 * Declared as an extension on AnimatedVisibilityScope, so callers need that receiver, such as the
 * content lambda of AnimatedVisibility.
 */
@Composable
fun AnimatedVisibilityScope.PuzzlePreviewSoundOff() {
    // Top vertical alignment lines up the caption text and the 18dp icon by their top edges
    // instead of centering them against each other.
    Row(
        modifier = Modifier
            .background(
                color = EloTheme.colors.warningColor2,
                shape = RoundedCornerShape(2.dp)
            )
            .fillMaxWidth(),
        horizontalArrangement = Arrangement.Center,
        verticalAlignment = Alignment.Top
    ) {
        Text(
            text = stringResource(R.string.puzzle_preview_video_sound_off),
            color = EloTheme.colors.baseColor,
            style = EloTheme.typography.caption
        )

        // contentDescription is null, so accessibility services treat the icon as decorative and
        // announce only the text; the 4dp start padding keeps it apart from the text.
        Icon(
            painter = painterResource(com.obledex.app.ui.assets.R.drawable.icon_sound_off),
            contentDescription = null,
            modifier = Modifier
                .padding(start = 4.dp)
                .size(18.dp),
            tint = EloTheme.colors.baseColor
        )
    }
}
