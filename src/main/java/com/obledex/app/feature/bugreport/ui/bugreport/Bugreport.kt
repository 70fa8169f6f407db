/*
 * Shows a form for filing a bug report, or for reporting content when the view model has offending
 * content. The view model is resolved first, a loading indicator is shown until its state is
 * Loaded, and then a header with close and send buttons sits above a lazy list of email,
 * description and attachment items. The description text and the email validation result are held
 * in Bugreport and passed down, so the header can read them to decide whether sending is allowed.
 * Sending emits a SendReport event and opens a confirmation dialog that navigates back to the view
 * model's destination.
 */
package com.obledex.app.feature.bugreport.ui.bugreport

import androidx.compose.animation.animateColorAsState
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.foundation.interaction.MutableInteractionSource
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.isImeVisible
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.Icon
import androidx.compose.material.LocalContentColor
import androidx.compose.material.Text
import androidx.compose.material.TextField
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusState
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.layout.onSizeChanged
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.platform.LocalSoftwareKeyboardController
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.TextFieldValue
import androidx.compose.ui.text.style.LineBreak
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.IntSize
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.DialogProperties
import com.obledex.app.compose.ui.EloIconButton
import com.obledex.app.compose.ui.EloTheme
import com.obledex.app.compose.ui.Loading
import com.obledex.app.compose.ui.WithBackPressHandler
import com.obledex.app.compose.ui.dialog.showDialog
import com.obledex.app.compose.ui.imePadding
import com.obledex.app.compose.ui.navigation.LocalViewModel
import com.obledex.app.core.components.navigator.EloNavigation
import com.obledex.app.core.components.navigator.NavigationViewModel
import com.obledex.app.core.components.textinput.EmailValidator
import com.obledex.app.core.components.textinput.TextInputValidator
import com.obledex.app.core.components.textinput.toErrorString
import com.obledex.app.feature.bugreport.R
import com.obledex.app.feature.bugreport.ui.common.bugreportTextFieldColors
import com.obledex.app.feature.bugreport.ui.common.isValid
import kotlinx.coroutines.launch
import org.koin.compose.koinInject
import org.koin.core.context.GlobalContext

/**
 * The opt-in is needed for WindowInsets.isImeVisible, which is read in the description item.
 */
@OptIn(ExperimentalLayoutApi::class)
@Composable
fun Bugreport() {
	//region view model
	val parameters = emptyArray<Any>()
	// Navigation is read from the global Koin root scope, so it is available while the view model
	// is being resolved.
	val navigation = GlobalContext.get().scopeRegistry.rootScope.get<EloNavigation>()
	val currentViewModel = LocalViewModel.current
	// resolves the view model from the composition local or from the current screen
	val model = remember(parameters) {
		// The composition-local view model wins. Otherwise the current screen's view model is
		// used, and requireNotNull throws with the screen name in the message when both are null.
		val viewModel = currentViewModel
			?: navigation.navigatorController.state.value.currentScreen?.viewModel
		requireNotNull(viewModel) {
			"no view model associated with screen ${navigation.navigatorController.state.value.currentScreen?.name}"
		}
		// A BugreportViewModel is used as is. Any other view model is cast to NavigationViewModel,
		// which throws if it is not one, and the child is looked up by class with the spread
		// parameters, of which there are none here.
		if (BugreportViewModel::class.isInstance(viewModel)) {
			viewModel as BugreportViewModel
		} else {
			(viewModel as NavigationViewModel).getViewModel(BugreportViewModel::class, *parameters)
		}
	}
	//endregion

	//region states
	val state = model.state.collectAsState().value
	// Children receive this function reference instead of the model, so they can only emit events.
	val onEvent = model::handleEvent
	//endregion

	CompositionLocalProvider(
		LocalContentColor provides EloTheme.colors.contentColor
	) {
		// Loading fills the screen with a spinner, and only the Loaded branch builds the form and
		// its remembered states.
		when (state) {
			BugreportViewModel.State.Loading -> Loading(
				modifier = Modifier.fillMaxSize()
			)
			is BugreportViewModel.State.Loaded -> {
				//region states
				val description = remember {
					// The description lives here rather than in BugreportDescription, so the
					// header can check its length when enabling send.
					mutableStateOf(
						TextFieldValue()
					)
				}

				// showDialog returns the visibility flag for the cancel dialog, and the dialog's
				// callback sets the flag it receives back to false.
				val cancelDialog = showDialog {
					CancelReportDialog(model.destination) {
						it.value = false
					}
				}

				// The address from the loaded state is validated once at first composition, so a
				// prefilled valid address can enable send at once. After that, the value changes
				// only when the email field loses focus.
				val validationResultState = remember {
					mutableStateOf(
						emailValidator.validate(state.mailAddress)
					)
				}
				//endregion

				//region behavior
				val onBack: () -> Unit = remember(cancelDialog) {
					{ cancelDialog.value = true }
				}
				//endregion

				WithBackPressHandler(onBack) {
					// The list state and scope are remembered here so the description item can
					// scroll the list from its effect.
					val listState = rememberLazyListState()
					val coroutineScope = rememberCoroutineScope()

					Column(
						modifier = Modifier
							.statusBarsPadding()
					) {
						//region behavior
						BugreportHeader(
							model = model,
							state = state,
							description = description,
							cancelDialog = cancelDialog,
							validationResultState = validationResultState,
							onEvent = onEvent
						)

						// The bottom padding equals the keyboard inset, so the last items can
						// scroll above the keyboard.
						LazyColumn(
							modifier = Modifier
								.fillMaxSize(),
							state = listState,
							contentPadding = PaddingValues(
								bottom = imePadding()
							)
						) {
							item(
								key = "mail_address"
							) {
								BugreportMailAddress(
									state = state,
									validationResultState = validationResultState,
									onEvent = onEvent
								)
							}

							item(
								key = "description"
							) {
								// Focus and measured size stay local to the item. A size change
								// while focused retriggers the effect below, so growing text stays
								// in view.
								var isDescriptionInputFocused by remember { mutableStateOf(false) }
								var itemSize by remember { mutableStateOf(IntSize.Zero) }

								BugreportDescription(
									model = model,
									description = description,
									modifier = Modifier
										.onSizeChanged { itemSize = it },
									setDescriptionInputFocus = { isDescriptionInputFocused = it.hasFocus }
								)

								val isImeVisible = WindowInsets.isImeVisible
								val density = LocalDensity.current

								// Index 1 is the description because it is the second item after
								// mail_address. Reordering the items means this index must change.
								// For example, focusing the field with the keyboard open scrolls
								// that item to the top of the list, offset by 12dp.
								LaunchedEffect(isDescriptionInputFocused, isImeVisible, itemSize) {
									// keeps the description input in view while it is edited with the keyboard open
									if (isDescriptionInputFocused && isImeVisible) {
										// The scroll runs in the remembered scope rather than the
										// effect's own coroutine, so restarting the effect when a
										// key changes does not cancel a scroll in progress.
										coroutineScope.launch {
											listState.animateScrollToItem(
												index = 1,
												scrollOffset = with(density) { 12.dp.roundToPx() }
											)
										}
									}
								}
							}

							item(
								key = "attachment"
							) {
								BugreportAttachment(
									onEvent = onEvent,
									state = state
								)
							}
						}
						//endregion
					}
				}
			}
		}
	}
}

/**
 * Lays out the close button, a centered title and the send button, and owns the sent-confirmation
 * dialog.
 */
@Composable
private fun BugreportHeader(
	model: BugreportViewModel,
	state: BugreportViewModel.State.Loaded,
	description: State<TextFieldValue>,
	cancelDialog: MutableState<Boolean>,
	validationResultState: MutableState<TextInputValidator.ValidationResult>,
	modifier: Modifier = Modifier,
	onEvent: (BugreportViewModel.Event) -> Unit
) {
	val navigation = koinInject<EloNavigation>()

	// The confirmation cannot be dismissed by a back press or an outside tap, so its callback's
	// navigation back is the only way out. It is told whether an email address was given.
	val messageSent = showDialog(
		properties = DialogProperties(
			dismissOnClickOutside = false,
			dismissOnBackPress = false
		)
	) {
		BugreportSent(state.mailAddress.isNotEmpty()) {
			navigation.goBack(model.destination)
		}
	}

	// The controller may be null, hence the safe calls. Send is enabled only when the email
	// validates, the description is 5 to 1000 characters long and the model is not busy. For
	// example, 4 characters keep it disabled and 5 enable it. The upper bound matches the
	// truncation in BugreportDescription.
	val controller = LocalSoftwareKeyboardController.current
	//region attributes
	val sendButtonEnabled = validationResultState.value.isValid() &&
			description.value.text.length >= 5 &&
			description.value.text.length <= 1000
			&& !state.busy
	//endregion

	//region behavior
	Row(
		modifier = modifier
			.padding(horizontal = 12.dp, vertical = 12.dp),
		verticalAlignment = Alignment.CenterVertically
	) {
		EloIconButton(
			background = EloTheme.colors.baseColor,
			onClick = remember(controller, sendButtonEnabled, cancelDialog, navigation, model) {
				{
					controller?.hide()
					// A form that could be sent asks for confirmation through the cancel dialog. A
					// form that could not be sent is left at once without asking.
					if (sendButtonEnabled) {
						cancelDialog.value = true
					} else {
						navigation.goBack(model.destination)
					}
				}
			},
			content = {
				Icon(
					imageVector = Icons.Default.Close,
					contentDescription = null,
					modifier = Modifier
						.size(24.dp)
				)
			}
		)

		Text(
			text = stringResource(
				when (model.offendingContent) {
					// A non-null offendingContent switches the headline to the content-report
					// title.
					null -> R.string.bugreport_headline
					else -> R.string.bugreport_report_content_title
				}
			),
			modifier = Modifier
				.weight(1f),
			textAlign = TextAlign.Center,
			style = EloTheme.typography.subtitle1
		)

		// The gradient background marks the enabled state, and the solid base color marks the
		// disabled state.
		EloIconButton(
			background =
				if (sendButtonEnabled) {
					Brush.horizontalGradient(
						listOf(
							EloTheme.colors.primaryColor,
							EloTheme.colors.secondaryColor
						)
					)
				} else {
					SolidColor(EloTheme.colors.baseColor)
				},
			onClick = remember(controller, onEvent, description, messageSent) {
				{
					// The keyboard is hidden first, then the current text is sent, then the
					// confirmation opens right away without waiting for the model's result.
					controller?.hide()
					onEvent(BugreportViewModel.Event.SendReport(description.value.text))
					messageSent.value = true
				}
			},
			enabled = sendButtonEnabled,
			content = {
				Icon(
					painter = painterResource(id = com.obledex.app.ui.assets.R.drawable.icon_send),
					contentDescription = null,
					modifier = Modifier
						.size(24.dp),
					tint =
						if (sendButtonEnabled) {
							// When enabled, the icon uses the base color so it contrasts with the
							// gradient.
							EloTheme.colors.baseColor
						} else {
							EloTheme.colors.contentColor
						}
				)
			}
		)
	}
	//endregion
}

/**
 * Keeps its own TextFieldValue, seeded once from the loaded address. Each edit forwards a
 * MailAddressChanged event, while validation is written to the shared state only on focus loss.
 */
@Composable
private fun BugreportMailAddress(
	state: BugreportViewModel.State.Loaded,
	validationResultState: MutableState<TextInputValidator.ValidationResult>,
	modifier: Modifier = Modifier,
	onEvent: (BugreportViewModel.Event) -> Unit
) {
	//region states
	var mailAddress by remember {
		mutableStateOf(
			TextFieldValue(state.mailAddress)
		)
	}
	//endregion

	//region datas
	val interactionSource = remember { MutableInteractionSource() }
	// The result is read at composition time. The warning icon appears for any result other than
	// Ok and WaitingForInput.
	val validationResult = validationResultState.value
	val colors = bugreportTextFieldColors()
	//endregion

	//region behavior
	Column(
		modifier = modifier
			.padding(horizontal = 20.dp)
	) {
		Text(
			text = stringResource(id = R.string.bugreport_mail_address_title),
			style = EloTheme.typography.button
		)

		//region behavior and appearance
		TextField(
			value = mailAddress,
			modifier = Modifier
				.padding(horizontal = 0.dp)
				.fillMaxWidth()
				.onFocusChanged {
					// Validation runs only when focus leaves the field, so while typing, both the
					// error text and the send button reflect the last validated address.
					if (!it.hasFocus) {
						validationResultState.value = emailValidator.validate(mailAddress.text)
					}
				},
			onValueChange = remember(onEvent) {
				{
					mailAddress = it
					onEvent.invoke(BugreportViewModel.Event.MailAddressChanged(it.text))
				}
			},
			textStyle = EloTheme.typography.body2,
			placeholder = {
				Text(text = "player@mail.example")
			},
			trailingIcon = {
				if (validationResult != TextInputValidator.ValidationResult.Ok &&
					validationResult != TextInputValidator.ValidationResult.WaitingForInput
				) {
					Icon(
						painter = painterResource(id = com.obledex.app.ui.assets.R.drawable.icon_warning),
						contentDescription = null,
						modifier = Modifier
							.size(20.dp),
						tint = EloTheme.colors.warningColor2
					)
				}
			},
			keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Email),
			singleLine = true,
			maxLines = 1,
			colors = colors
		)

		// Results with no error text yield null, which is shown as an empty string. The color is
		// the text field's error-state label color.
		Text(
			text = validationResult.toErrorString(
				LocalContext.current,
				com.obledex.app.ui.foundation.R.string.text_input_validation_invalid_email
			) ?: "",
			modifier = Modifier
				.align(Alignment.End),
			color = colors.labelColor(
				true,
				true,
				interactionSource
			).value,
			style = EloTheme.typography.overlineBold,
			textAlign = TextAlign.End
		)
		//endregion
	}
	//endregion
}

/**
 * Edits the shared description with a 1000-character cap, a placeholder chosen by offendingContent
 * and a length counter that fades in near the cap. Focus changes are reported to the caller
 * through setDescriptionInputFocus.
 */
@Composable
private fun BugreportDescription(
	model: BugreportViewModel,
	description: MutableState<TextFieldValue>,
	modifier: Modifier = Modifier,
	setDescriptionInputFocus: (FocusState) -> Unit = {}
) {
	//region behavior
	Column(
		modifier = modifier
			.padding(horizontal = 20.dp)
	) {
		Text(
			text = stringResource(id = R.string.bugreport_content_title),
			style = EloTheme.typography.button
		)

		//region behavior
		val descriptionMaxLength = 1000

		TextField(
			value = description.value,
			modifier = Modifier
				.onFocusChanged(setDescriptionInputFocus)
				.fillMaxWidth(),
			onValueChange = remember(description) {
				{
					description.value =
						when {
							// Over-long input is cut to its first 1000 characters. For example,
							// pasting 1200 characters keeps 1000.
							it.text.length > 1000 -> it.copy(text = it.text.substring(0, descriptionMaxLength))
							else -> it
						}
				}
			},
			textStyle = EloTheme.typography.body2.copy(
				lineBreak = LineBreak.Unspecified
			),
			placeholder = {
				Text(
					text =
						when (model.offendingContent) {
							// With offending content, the placeholder uses the report-content hint
							// formatted with that content.
							null -> stringResource(id = R.string.bugreport_content_placeholder)
							else -> stringResource(
								id = R.string.bugreport_report_content_hint,
								model.offendingContent
							)
						},
					color = EloTheme.colors.neutralColor,
					style = EloTheme.typography.body2.copy(
						lineBreak = LineBreak.Unspecified
					)
				)
			},
			keyboardOptions = KeyboardOptions(
				imeAction = ImeAction.None
			),
			maxLines = 10,
			minLines = 4,
			colors = bugreportTextFieldColors()
		)

		// The counter is invisible below 900 characters (0.9 × 1000) and fades in from 900 on.
		val contentLengthWarningAlpha by animateFloatAsState(
			targetValue = when {
				description.value.text.length >= 0.9f * descriptionMaxLength -> 1f
				else -> 0f
			},
			label = "ContentLengthHint"
		)
		// The counter color is neutral below 950 characters, warningColor from 950 to 999 and
		// warningColor2 at 1000.
		val contentLengthWarningColor by animateColorAsState(
			targetValue = when {
				description.value.text.length >= descriptionMaxLength -> EloTheme.colors.warningColor2
				description.value.text.length >= 0.95f * descriptionMaxLength -> EloTheme.colors.warningColor
				else -> EloTheme.colors.neutralDarkColor
			},
			label = "ContentLengthColor"
		)

		// Each number in the "length/max" counter is formatted through the integer_label resource.
		Text(
			text = "${ stringResource(com.obledex.app.ui.foundation.R.string.integer_label, description.value.text.length) }/${
				stringResource(com.obledex.app.ui.foundation.R.string.integer_label, descriptionMaxLength)
			}",
			modifier = Modifier
				.align(Alignment.End)
				.padding(
					end = 20.dp,
					bottom = 12.dp
				),
			color = contentLengthWarningColor.copy(alpha = contentLengthWarningAlpha),
			style = EloTheme.typography.overlineBold
		)
		//endregion
	}
	//endregion
}

/**
 * One validator instance at file level is shared by the initial check in Bugreport and the
 * focus-loss check in BugreportMailAddress.
 */
private val emailValidator = EmailValidator()
