/*
 * Renders emoji reaction buttons for the tournament match screen and reports each tapped emoji
 * string through an onEmoji callback. Both public composables build on MatchEmoji, which puts a
 * text glyph inside the circular clickable MatchEmojiContainer. The expandable variant keeps its
 * open or closed flag in a MutableState that a caller may pass in and share. A small tap counter
 * feeds the auto-collapse timer along with that flag.
 */
package com.obledex.app.feature.tournament.ui.match.ui

import androidx.compose.animation.Crossfade
import androidx.compose.animation.animateContentSize
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.draw.shadow
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.obledex.app.compose.ui.EloTheme
import kotlinx.coroutines.delay
import kotlin.time.Duration.Companion.seconds

/**
 * Emoji reactions shown on the tournament match screen.
 *
 * Two presentations are provided:
 * - [TournamentMatchEmojisRow]: a horizontal, always-visible row of emoji circles.
 * - [ExpandableMatchEmojisColumn]: a single emoji circle that, when tapped, reveals a vertical
 *   column of all emojis and auto-collapses after 8s of inactivity.
 *
 * Both render one emoji circle per supplied emoji string.
 */
@Composable
fun TournamentMatchEmojisRow(
    availableEmojis: Collection<String>,
    modifier: Modifier = Modifier,
    backgroundColor: Color? = null,
    onEmoji: (String) -> Unit = {}
) {
    // Spacing is centred horizontally, so a few emojis cluster in the middle of the full-width row
    // instead of starting at the left edge.
    Row(
        modifier = modifier
            .fillMaxWidth()
            .padding(vertical = 15.dp),
        horizontalArrangement = Arrangement.spacedBy(6.dp, Alignment.CenterHorizontally),
        verticalAlignment = Alignment.Top
    ) {
        // Emojis appear in the collection's own iteration order, and an empty collection leaves
        // only the padded empty row. Each click lambda captures its own loop value, so onEmoji
        // receives the emoji that was tapped.
        for (emoji in availableEmojis) {
            MatchEmoji(
                emoji = emoji,
                backgroundColor = backgroundColor,
                onClick = { onEmoji(emoji) }
            )
        }
    }
}

/**
 * Compact emoji picker — a circle that expands into a vertical list of [availableEmojis] on tap.
 *
 * Auto-collapses after 8 seconds of no interaction (restarted on each emoji tap or expand-toggle).
 */
@Composable
fun ExpandableMatchEmojisColumn(
    availableEmojis: Collection<String>,
    modifier: Modifier = Modifier,
    expanded: MutableState<Boolean> = remember { mutableStateOf(false) },
    backgroundColor: Color? = null,
    onEmoji: (String) -> Unit = {}
) {
    // Only changes to this counter matter, because it acts as an effect key. Its actual number is
    // never read.
    val interactions = remember { mutableStateOf(0) }

    // Auto-dismiss after 8s of inactivity; cancels if the user interacts again in the meantime.
    LaunchedEffect(expanded.value, interactions.value) {
        if (expanded.value) {
            delay(8.seconds)
            // Setting the flag to false changes a key again, and the relaunched effect then skips
            // the delay.
            expanded.value = false
        }
    }

    // animateContentSize comes after the background and padding, so the container grows and
    // shrinks smoothly as the emoji list appears and disappears.
    Column(
        modifier = modifier
            .shadow(5.dp, ColumnShape)
            .background(backgroundColor ?: Color(0xffe0fbef), ColumnShape)
            .padding(6.dp)
            .animateContentSize(),
        verticalArrangement = Arrangement.spacedBy(4.dp, Alignment.CenterVertically),
        horizontalAlignment = Alignment.Start
    ) {
        // Tapping the toggle flips the expanded flag, which is also an effect key, so each tap
        // restarts or ends the timer.
        MatchEmojiContainer(
            onClick = { expanded.value = !expanded.value },
            content = {
                Crossfade(
                    targetState = expanded.value,
                    content = `ComposableSingletons$TournamentMatchEmojisKt`.`lambda$673338116`
                )
            }
        )

        if (expanded.value) {
            for (emoji in availableEmojis) {
                MatchEmoji(
                    emoji = emoji,
                    onClick = {
                        interactions.value += 1
                        onEmoji(emoji)
                    }
                )
            }
        }
    }
}

/**
 * Draws a 36dp circle. With a nonzero elevation, shadow clips to CircleShape by default, so the
 * background fill is round. The clip placed before clickable keeps the press ripple circular.
 */
@Composable
private fun MatchEmojiContainer(
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    backgroundColor: Color? = null,
    content: @Composable BoxScope.() -> Unit
) {
    Box(
        modifier = modifier
            .size(36.dp)
            .shadow(5.dp, CircleShape)
            .background(backgroundColor ?: Color.White)
            .clip(CircleShape)
            .clickable(onClick = onClick),
        contentAlignment = Alignment.Center
    ) { content() }
}

/**
 * The emoji's container falls back to a white background when no backgroundColor is given.
 */
@Composable
private fun MatchEmoji(
    emoji: String,
    modifier: Modifier = Modifier,
    backgroundColor: Color? = null,
    onClick: () -> Unit
) {
    MatchEmojiContainer(
        onClick = onClick,
        modifier = modifier,
        backgroundColor = backgroundColor
    ) {
        // The 2dp bottom padding shifts the glyph slightly upward inside the centred box.
        Text(
            text = emoji,
            fontSize = 20.sp,
            style = EloTheme.typography.body1,
            modifier = Modifier
                .align(Alignment.Center)
                .padding(bottom = 2.dp)
        )
    }
}
