/*
 * Builds a centered fullscreen popup card for tournament screens, plus a variant that floats a
 * user's avatar over the card's top edge. TournamentActorPopup delegates to TournamentPopup and
 * passes the avatar as additionalContent, so it is drawn in the same centered Box after the card,
 * on top of it. The caller's column content goes into a Column inside an EloSurface. The card is
 * 400 dp high by default, and passing null lets that content set the height.
 */
package com.obledex.app.feature.tournament.ui.common

import androidx.compose.animation.Crossfade
import androidx.compose.animation.animateContentSize
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.scale
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import com.obledex.app.compose.ui.EloSurface
import com.obledex.app.compose.ui.EloTheme
import com.obledex.app.compose.ui.UserAvatar
import com.obledex.app.compose.ui.dialog.EloDialogDefaults
import com.obledex.app.compose.ui.effects.HighscoreShine
import com.obledex.app.compose.ui.popup.FullscreenPopupContainer
import com.obledex.app.core.business.user.User

/**
 * Layers are drawn in order: the optional shine behind the card, then the card, then
 * additionalContent above it within the centered Box, and last outerContent in the fullscreen
 * container's own scope.
 */
@Composable
fun TournamentPopup(
    modifier: Modifier = Modifier,
    withShine: Boolean = false,
    popupHeight: Dp? = 400.dp,
    contentPadding: PaddingValues = PaddingValues(0.dp),
    outerContent: (@Composable BoxScope.() -> Unit)? = null,
    additionalContent: (@Composable BoxScope.() -> Unit)? = null,
    content: @Composable ColumnScope.() -> Unit
) {
    val colors = EloTheme.colors

    FullscreenPopupContainer(modifier) {
        Box(Modifier.align(Alignment.Center)) {
            // The shine is drawn before the surface so it sits behind it, and is moved up 65 dp
            // and scaled by 1.2 so it shows above the card's top.
            if (withShine)
                HighscoreShine(
                    Modifier.align(Alignment.TopCenter)
                        .offset(y = -65.dp)
                        .fillMaxWidth()
                        .aspectRatio(1f)
                        .scale(1.2f),
                )

            EloSurface(
                Modifier
                    .align(Alignment.Center)
                    .then(
                        if (popupHeight != null) Modifier.height(popupHeight)
                        else Modifier
                    ),
                shape = EloDialogDefaults.shape,
                color = colors.baseColor,
                elevation = EloDialogDefaults.elevation
            ) {
                // animateContentSize animates the column whenever its content changes size.
                Column(
                    Modifier
                        .padding(contentPadding)
                        .animateContentSize(),
                    Arrangement.Center,
                    Alignment.CenterHorizontally,
                    content = content
                )
            }

            // Invoked with the inner Box scope, so alignment inside it is relative to the card's
            // Box, not the whole screen.
            additionalContent?.invoke(this)
        }
        // Runs in the container's scope, outside the centered Box, so it is laid out against the
        // whole popup area.
        outerContent?.invoke(this)
    }
}

@Composable
fun TournamentActorPopup(
    actor: User?,
    modifier: Modifier = Modifier,
    withShine: Boolean = false,
    avatarOuterContent: (@Composable BoxScope.() -> Unit)? = null,
    content: @Composable ColumnScope.() -> Unit
) {
    // Crossfade fades between avatars when actor changes. A null actor renders nothing, so going
    // from a user to null fades the avatar out. The -30 dp offset makes the 124 dp avatar overlap
    // the card's top edge.
    TournamentPopup(
        modifier = modifier,
        withShine = withShine,
        additionalContent = {
            Crossfade(
                targetState = actor,
                modifier = Modifier.Companion
                    .align(Alignment.Companion.TopCenter)
                    .offset(y = -30.dp),
                label = "Actor"
            ) { user ->
                if (user != null)
                    // avatarOuterContent is handed to UserAvatar unchanged.
                    UserAvatar(
                        user = user,
                        modifier = Modifier.size(124.dp),
                        withDecoration = true,
                        outerContent = avatarOuterContent
                    )
            }
        },
        content = content
    )
}
