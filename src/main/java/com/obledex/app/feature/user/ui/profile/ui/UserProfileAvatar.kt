/*
 * Shows a user's avatar enlarged inside a dialog. Coil loads the image from the given URL, and it
 * is drawn as a full-width square clipped to a circle. A tap anywhere in the full-size box calls
 * the same dismiss callback that the dialog uses as its own dismiss request.
 */
package com.obledex.app.feature.user.ui.profile.ui

import androidx.compose.foundation.Image
import androidx.compose.foundation.clickable
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.DialogProperties
import coil.compose.rememberAsyncImagePainter
import com.obledex.app.compose.ui.dialog.EloDialog

@Composable
fun UserProfileAvatarDialog(
  avatarUrl: String?,
  onDismissRequest: () -> Unit
) {
  EloDialog(
    onDismissRequest,
    DialogProperties(),
    true
  ) {
    // The indication is null, so taps show no ripple. The interaction source is remembered so it
    // survives recomposition.
    Box(
      modifier = Modifier
        .fillMaxSize()
        .clickable(
          interactionSource = remember { MutableInteractionSource() },
          indication = null
        ) { onDismissRequest.invoke() },
      contentAlignment = Alignment.Center
    ) {
      // A null avatarUrl is passed to Coil unchanged. The 1f aspect ratio makes height equal width
      // before the 10 dp padding and the circular clip are applied.
      Image(
        painter = rememberAsyncImagePainter(avatarUrl),
        contentDescription = null,
        modifier = Modifier
          .fillMaxWidth()
          .aspectRatio(1f)
          .padding(10.dp)
          .clip(CircleShape)
      )
    }
  }
}
