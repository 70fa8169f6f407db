/*
 * Shows the invitation link of the current navigation destination as a QR code, with a headline
 * above it and an optional subline below. The destination's arguments are cast to an
 * InvitationLink. Its URL is encoded into a bitmap on a background dispatcher through
 * produceState, and a spinner shows while that runs. The subline text depends on which identifier
 * the link carries.
 */
package com.obledex.app.invitation.ui

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.CircularProgressIndicator
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.produceState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.ImageBitmap
import androidx.compose.ui.graphics.asImageBitmap
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import com.obledex.app.compose.ui.EloTheme
import com.obledex.app.compose.ui.navigation.LocalViewModel
import com.obledex.app.core.business.invitation.InvitationLink
import com.obledex.app.core.components.navigator.EloNavigation
import com.obledex.app.core.components.navigator.NavigationViewModel
import com.obledex.app.feature.legacy.R
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import org.koin.core.context.GlobalContext

@Composable
internal fun ShareQRCodeViewContent() {
  val parameters = arrayOf<Any?>()
  val navigation = GlobalContext.get().get<EloNavigation>()
  val localViewModel = LocalViewModel.current
  // Use the view model provided by the composition, else the one of the navigator's current screen
  val navigationViewModel = remember(parameters) {
    val viewModel = localViewModel
      ?: navigation.navigatorController.state.value.currentScreen?.viewModel
    // If neither the composition nor the current screen supplies a view model, this throws
    // IllegalArgumentException, and the message names the current screen.
    requireNotNull(viewModel) {
      "no view model associated with screen ${navigation.navigatorController.state.value.currentScreen?.name}"
    }
    if (NavigationViewModel::class.isInstance(viewModel)) {
      viewModel as NavigationViewModel
    } else {
      (viewModel as NavigationViewModel).getViewModel(NavigationViewModel::class, *parameters)
    }
  }
  // The safe cast gives null when the destination arguments are not an InvitationLink. The screen
  // then shows only the headline: no QR code, spinner or subline.
  val link = navigationViewModel.destination.args as? InvitationLink
  val density = LocalDensity.current
  // The state starts as null. Because it is keyed on the URL, a changed URL restarts the producer
  // and builds a new bitmap.
  val qrCodeState = produceState<ImageBitmap?>(null, link?.url) {
    // The 5 dp margin is converted to pixels with the current density before it is passed to
    // createQRCode. For example, at density 2.0 it becomes 10 px.
    val margin = with(density) { 5.dp.roundToPx() }
    value = link?.url?.let {
      // The QR encoding runs on Dispatchers.Default, which keeps the bitmap work off the UI
      // thread.
      withContext(Dispatchers.Default) {
        createQRCode(it, margin)?.asImageBitmap()
      }
    }
  }

  Column(
    modifier = Modifier
      .padding(horizontal = 15.dp, vertical = 30.dp),
    verticalArrangement = Arrangement.Top,
    horizontalAlignment = Alignment.CenterHorizontally,
  ) {
    Text(
      text = stringResource(id = R.string.share_qrcode_headline),
      modifier = Modifier
        .fillMaxWidth()
        .padding(horizontal = 15.dp),
      color = EloTheme.colors.contentColor,
      textAlign = TextAlign.Center,
      style = EloTheme.typography.subtitle1,
    )

    Box(
      modifier = Modifier
        .padding(top = 45.dp)
        .fillMaxWidth(0.6F)
        .aspectRatio(1F),
      contentAlignment = Alignment.Center,
    ) {
      val qrCode = qrCodeState.value
      // Null means still loading; with no link URL the area is left empty, but if createQRCode
      // returns null the spinner then keeps showing.
      if (qrCode == null && link?.url != null) {
        CircularProgressIndicator(
          modifier = Modifier.size(24.dp),
          color = EloTheme.colors.contentColor,
          strokeWidth = EloTheme.dimensions.progressIndicatorStrokeWidth,
        )
      } else if (qrCode != null) {
        Image(
          bitmap = qrCode,
          contentDescription = null,
          modifier = Modifier.fillMaxSize(),
        )
      }
    }

    // The group key is checked before the game id, so a link that carries both shows the group
    // subline.
    val subline = when {
      link?.groupKey != null -> stringResource(id = R.string.share_qrcode_subline_group)
      link?.gameId != null -> stringResource(id = R.string.share_qrcode_subline_game)
      else -> null
    }

    // When the link has neither a group key nor a game id, no subline text is composed.
    if (subline != null) {
      Text(
        text = subline,
        modifier = Modifier
          .padding(top = 45.dp),
        color = EloTheme.colors.contentColor,
        textAlign = TextAlign.Center,
        style = EloTheme.typography.body2,
      )
    }
  }
}
