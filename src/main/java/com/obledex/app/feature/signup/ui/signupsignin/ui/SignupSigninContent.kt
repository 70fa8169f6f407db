/*
 * Lays out the sign-up/sign-in landing screen as layers in one Box: a cropped full-screen
 * background, then a column with the logo, the online count and two character images over a white
 * fade, then the action buttons. The two buttons dispatch no action; they set the caller-owned
 * overlay and relogin flags to true, so whoever holds those states decides what follows. onEvent
 * is used only by PrivacyPolicy, and the button column is wrapped in BusyIndicator driven by
 * state.isTryingAutoSignIn.
 */
package com.obledex.app.feature.signup.ui.signupsignin.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import com.obledex.app.compose.ui.BusyIndicator
import com.obledex.app.compose.ui.EloButton
import com.obledex.app.compose.ui.EloButtonDefaults
import com.obledex.app.compose.ui.EloImage
import com.obledex.app.compose.ui.EloTheme
import com.obledex.app.compose.ui.WindowSizeClass
import com.obledex.app.compose.ui.WindowWidthSizeClass
import com.obledex.app.core.android.coil.CropTransformation
import com.obledex.app.feature.signup.R
import com.obledex.app.feature.signup.ui.signupsignin.bloc.SignupSigninAction
import com.obledex.app.feature.signup.ui.signupsignin.bloc.SignupSigninState
import com.obledex.app.ui.assets.AssetUris

@Composable
internal fun SignupSigninContent(
	state: SignupSigninState,
	overlay: MutableState<Boolean>,
	relogin: MutableState<Boolean>,
	windowSizeClass: WindowSizeClass?,
	onEvent: (SignupSigninAction) -> Unit,
) {
	// A null window size class falls back to Compact, so the compact character offsets are used.
	val widthSizeClass = windowSizeClass?.widthSizeClass ?: WindowWidthSizeClass.Compact
	// Wider layouts shift the characters further towards the center
	val isExpanded = widthSizeClass > WindowWidthSizeClass.Compact

	// Box draws children in declaration order, so the background is painted first and the
	// BusyIndicator block last, on top.
	Box(Modifier.fillMaxSize(), contentAlignment = Alignment.TopStart) {
		// CropTransformation.TOP_CENTER is applied through the image request builder, as the
		// background fills the whole screen.
		EloImage(
			data = AssetUris.create("signup/bg.png"),
			modifier = Modifier.fillMaxSize(),
			requestBuilder = {
				transformations(CropTransformation.TOP_CENTER)
			}
		)

		Column(
			Modifier
				.fillMaxSize()
				.statusBarsPadding(),
			verticalArrangement = Arrangement.Top,
			horizontalAlignment = Alignment.CenterHorizontally
		) {
			// The logo spans half the width and its height follows from the ratio, e.g. on a
			// 360dp-wide screen it is 180dp wide and about 86.8dp tall.
			EloImage(
				data = R.drawable.elo_logo,
				modifier = Modifier
					.fillMaxWidth(.5f)
					.aspectRatio(2.074074f)
			)

			OnlineCount(
				textStyle = EloTheme.typography.subtitle1,
				textColor = Color.White
			)

			// weight(1f) gives this Box all column height left after the logo and online count, so
			// the characters sit in the remaining space.
			Box(Modifier.weight(1f)) {
				// A 180dp fade from transparent to white along the bottom of the character area.
				Spacer(
					Modifier
						.align(Alignment.BottomCenter)
						.fillMaxWidth()
						.height(180.dp)
						.background(
							Brush.verticalGradient(listOf(Color.Transparent, Color.White))
						)
				)

				// In compact width the -20dp x offset pushes this character partly past the left
				// edge; wider layouts move it 50dp inward.
				EloImage(
					data = AssetUris.create("signup/char1.png"),
					modifier = Modifier
						.align(Alignment.BottomStart)
						.offset(x = if (isExpanded) 50.dp else (-20).dp, y = (-6).dp)
						.size(135.dp),
				)

				// Pinned top-right, moved 50dp left in wider layouts and 6dp down in all.
				EloImage(
					data = AssetUris.create("signup/char2.png"),
					modifier = Modifier
						.align(Alignment.TopEnd)
						.offset(x = if (isExpanded) (-50).dp else 0.dp, y = 6.dp)
						.size(width = 87.dp, height = 142.dp),
				)
			}
		}

		BusyIndicator(state.isTryingAutoSignIn, Modifier.background(Color.White)) {
			Column(
				Modifier.fillMaxWidth(),
				verticalArrangement = Arrangement.Top,
				horizontalAlignment = Alignment.CenterHorizontally
			) {
				// Only flips the shared overlay flag; no SignupSigninAction is sent.
				EloButton(
					stringResource(com.obledex.app.feature.signup.R.string.signup_signin_signup),
					modifier = Modifier
						.padding(top = 12.dp)
						.size(width = 192.dp, height = 48.dp),
					onClick = { overlay.value = true },
				)

				// Sets relogin instead and uses neutral colors to set it apart from the sign-up
				// button.
				EloButton(
					stringResource(com.obledex.app.feature.signup.R.string.signup_signin_already_have_an_account),
					modifier = Modifier
						.padding(top = 12.dp)
						.size(width = 192.dp, height = 48.dp),
					onClick = { relogin.value = true },
					colors = EloButtonDefaults.neutralButtonColors(),
				)
				Spacer(Modifier.height(12.dp))
				PrivacyPolicy(onEvent)
			}
		}
	}
}
