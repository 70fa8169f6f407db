/*
 * Builds the sign-up/sign-in screen in Compose: it finds the screen's view model, collects its
 * state and passes that state into SignupSigninContent inside a light-colored EloTheme. Events
 * flow back through one remembered onEvent reference that goes to the content, the overlay sheet
 * and the relogin sheet. The relogin sheet turns each option's fixed index into a
 * SignupSigninAction. PrivacyPolicy sends ShowPrivacyPolicy on tap, and in the Dev flavor a long
 * press copies the config token to the clipboard. OnlineCount shows the count from
 * OnlineStatusManager and updates as it changes.
 */
package com.obledex.app.feature.signup.ui.signupsignin.ui

import androidx.compose.foundation.combinedClickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.widthIn
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalClipboardManager
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp

import com.obledex.app.compose.ui.EloTheme
import com.obledex.app.compose.ui.lightColors
import com.obledex.app.compose.ui.navigation.LocalViewModel
import com.obledex.app.compose.ui.rememberWindowSizeClass
import com.obledex.app.compose.ui.showActionSheet
import com.obledex.app.core.application.BuildFlavor
import com.obledex.app.core.application.ConfigManager
import com.obledex.app.core.application.EloBuildConfig
import com.obledex.app.core.business.user.OnlineStatusManager
import com.obledex.app.core.components.navigator.EloNavigation
import com.obledex.app.core.components.navigator.NavigationViewModel
import com.obledex.app.core.components.snackbar.SnackbarManager
import com.obledex.app.feature.signup.R
import com.obledex.app.feature.signup.ui.signupsignin.bloc.SignupSigninAction
import com.obledex.app.feature.signup.ui.signupsignin.bloc.SignupSigninViewModel
import com.obledex.app.ui.assets.R as AssetsR

import org.koin.compose.koinInject
import org.koin.core.context.GlobalContext

@Composable
fun SignupSignin() {
	val parameters = emptyArray<Any?>()
	// The navigator comes from Koin's global context and is used only when no view model is
	// provided locally.
	val navigation = GlobalContext.get().get<EloNavigation>()
	val localViewModel = LocalViewModel.current
	// Use the local view model, or the one of the navigator's current screen
	val viewModel = remember(parameters) {
		val screenViewModel = localViewModel
			?: navigation.navigatorController.state.value.currentScreen?.viewModel
		// Throws IllegalArgumentException, naming the current screen, when neither source has a
		// view model.
		requireNotNull(screenViewModel) {
			"no view model associated with screen ${navigation.navigatorController.state.value.currentScreen?.name}"
		}
		// A SignupSigninViewModel is used as is. Any other type is cast to NavigationViewModel,
		// which throws ClassCastException for unrelated types, and is asked for a child of this
		// class with the empty parameter array spread in.
		if(screenViewModel is SignupSigninViewModel) {
			screenViewModel
		} else {
			(screenViewModel as NavigationViewModel).getViewModel(SignupSigninViewModel::class, *parameters)
		}
	}
	// Reading value during composition makes every new state emission recompose this screen.
	val state = viewModel.state.collectAsState().value
	// Keying on viewModel keeps the same function reference across recompositions, so the content,
	// overlay and relogin sheet all receive a stable callback.
	val onEvent = remember(viewModel) { viewModel::handleEvent }
	// Each returns the Boolean state from showActionSheet, and both are passed on to
	// SignupSigninContent.
	val showOverlay = showOverlay(viewModel, onEvent)
	val showRelogin = showRelogin(onEvent)
	val windowSize = rememberWindowSizeClass()
	EloTheme(lightColors()) {
		SignupSigninContent(
			state,
			showOverlay,
			showRelogin,
			windowSize,
			onEvent
		)
	}
}

@Composable
fun PrivacyPolicy(onEvent: (SignupSigninAction) -> Unit) {
	val container: EloBuildConfig = koinInject()
	val clipboardManager = LocalClipboardManager.current
	val snackbarManager: SnackbarManager = koinInject()
	val configManager: ConfigManager = koinInject()

	val modifier = Modifier.fillMaxWidth()
		.combinedClickable(
			onLongClick = remember(container, configManager, clipboardManager, snackbarManager) {
				{
					// In any flavor other than Dev, a long press does nothing.
					if(container.flavor == BuildFlavor.Dev) {
						val token = configManager.token.value
						// A null token is copied as the literal text "<null>", so the clipboard is
						// always set.
						clipboardManager.setText(AnnotatedString(token ?: "<null>"))
						snackbarManager.show("Firebase Token copied to clipboard")
					}
				}
			},
			onClick = remember(onEvent) { { onEvent(SignupSigninAction.ShowPrivacyPolicy) } }
		)
		.padding(horizontal = 20.dp, vertical = 6.dp)
	Row(modifier, Arrangement.Center, Alignment.Top) {
		Text(
			modifier = Modifier.widthIn(max = 320.dp),
			text = stringResource(R.string.signup_signin_tnc),
			color = EloTheme.colors.neutralDarkColor,
			textAlign = TextAlign.Center,
			style = EloTheme.typography.overline
		)
	}
}

@Composable
fun OnlineCount(modifier: Modifier = Modifier, textStyle: TextStyle = EloTheme.typography.body1, textColor: Color = EloTheme.colors.onlineColor) {
	val onlineManager = koinInject<OnlineStatusManager>()
	// Each emission of onlineCount recomposes the Text with the new number formatted into the
	// string resource.
	val onlineCount = onlineManager.onlineCount.collectAsState()
	Text(
		modifier = modifier,
		text = stringResource(R.string.signup_signin_online_count, onlineCount.value),
		textAlign = TextAlign.Center,
		color = textColor,
		style = textStyle
	)
}

@Composable
private fun showOverlay(viewModel: SignupSigninViewModel, onEvent: (SignupSigninAction) -> Unit): MutableState<Boolean> {
	return showActionSheet {
		// it is the sheet's Boolean state, handed to the overlay so it can change that state
		// itself.
		SignupSigninOverlay(viewModel, it, onEvent)
	}
}

@Composable
private fun showRelogin(onEvent: (SignupSigninAction) -> Unit): MutableState<Boolean> {
	return showActionSheet { actionSheet ->
		val onClicked = remember(onEvent, actionSheet) {
			{ it: Int ->
				actionSheet.value = false
				// For example, onClicked(1) maps to AlreadyHaveAccountClicked. An index outside 0
				// to 2 maps to null, so the sheet state is still set to false but no event is
				// sent.
				val action = when(it) {
					0 -> SignupSigninAction.FacebookLoginClicked
					1 -> SignupSigninAction.AlreadyHaveAccountClicked
					2 -> SignupSigninAction.ForgotCredentials
					else -> null
				}
				if(action != null) {
					onEvent(action)
				}
			}
		}
		// Relogin only reports indices, and this lambda decides both the sheet state and the
		// action.
		Relogin(onClicked)
	}
}

@Composable
private fun Relogin(onClicked: (Int) -> Unit) {
	Column(
		modifier = Modifier.fillMaxWidth(),
		verticalArrangement = Arrangement.Top,
		horizontalAlignment = Alignment.Start
	) {
		Text(
			modifier = Modifier.fillMaxWidth().padding(bottom = 12.dp),
			text = stringResource(R.string.signup_signin_relogin_overlay_headline),
			color = EloTheme.colors.contentColor,
			textAlign = TextAlign.Center,
			style = EloTheme.typography.subtitle1
		)
		// Each option passes a fixed index: 0, 1 and 2 in order. These must stay in step with the
		// when mapping in showRelogin, or a click sends the wrong action.
		SignupOption(
			AssetsR.drawable.icon_facebook_filled,
			Color.Unspecified,
			R.string.signup_signin_facebook_login,
			remember(onClicked) { { onClicked(0) } }
		)
		SignupOption(
			AssetsR.drawable.icon_person,
			EloTheme.colors.contentColor,
			R.string.signup_signin_elo_id_and_password,
			remember(onClicked) { { onClicked(1) } }
		)
		SignupOption(
			AssetsR.drawable.icon_news,
			EloTheme.colors.contentColor,
			R.string.signup_signin_forgot_password,
			remember(onClicked) { { onClicked(2) } }
		)
	}
}
