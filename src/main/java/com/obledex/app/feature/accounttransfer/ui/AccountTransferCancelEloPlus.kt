/*
 * Builds the Compose screen for cancelling Elo Plus. It adds list items for a headline, a dated
 * info text and a choice between Renounce and Refund with a contact field, plus a column of
 * buttons that opens a confirmation dialog. Every user action goes to
 * AccountTransferViewModel.handleEvent, and the shown selection comes back only through
 * state.option. The contact field keeps its own text locally. Focus, keyboard and list scrolling
 * are coordinated so the field is focused when Refund is chosen and kept in view while the
 * keyboard is open.
 */
package com.obledex.app.feature.accounttransfer.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.ExperimentalLayoutApi
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.WindowInsets
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.isImeVisible
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.OutlinedTextField
import androidx.compose.material.RadioButton
import androidx.compose.material.RadioButtonDefaults
import androidx.compose.material.Text
import androidx.compose.material.TextFieldColors
import androidx.compose.material.TextFieldDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.FocusState
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.focus.onFocusChanged
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.onSizeChanged
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.platform.LocalSoftwareKeyboardController
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.TextFieldValue
import androidx.compose.ui.text.style.LineBreak
import androidx.compose.ui.unit.IntSize
import androidx.compose.ui.unit.dp
import com.obledex.app.compose.ui.EloButton
import com.obledex.app.compose.ui.EloTextButton
import com.obledex.app.compose.ui.EloTheme
import com.obledex.app.compose.ui.clickableNoIndication
import com.obledex.app.compose.ui.dialog.showDialog
import com.obledex.app.core.utils.epochMillis
import com.obledex.app.core.utils.toOrdinal
import com.obledex.app.feature.accounttransfer.R
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlin.time.Duration.Companion.milliseconds

/**
 * Adds three keyed items in a fixed order: headline, info text and selection. The scroll in the
 * selection item targets list index 2, which is this selection item only when the list holds no
 * items before these three. The opt-in covers WindowInsets.isImeVisible used below.
 */
@OptIn(ExperimentalLayoutApi::class)
fun LazyListScope.cancelEloPlusItems(
    viewModel: AccountTransferViewModel,
    state: AccountTransferViewModel.State.CancelEloPlus,
    listState: LazyListState,
) {
    item(key = "headline") {
        AccountTransferHeadline(stringResource(R.string.account_transfer_refund_headline))
    }
    item(key = "info_text") {
        // The four format arguments are passed in this order: deadline day as an ordinal, deadline
        // epoch millis, expiry day as an ordinal, expiry epoch millis. The string resource's
        // placeholders must follow the same order.
        Text(
            modifier = Modifier
                .fillMaxWidth()
                .padding(start = 40.dp, top = 20.dp, end = 40.dp),
            text = stringResource(
                R.string.account_transfer_refund_info_text,
                state.deadline.dayOfMonth.toOrdinal(),
                state.deadline.epochMillis,
                state.subscriptionExpiresAt.dayOfMonth.toOrdinal(),
                state.subscriptionExpiresAt.epochMillis,
            ),
            color = EloTheme.colors.neutralDarkColor,
            style = EloTheme.typography.body2.copy(lineBreak = LineBreak.Unspecified),
        )
    }
    item(key = "selection") {
        // Selected and unselected use the same color, so only the radio dot tells the options
        // apart.
        val radioButtonColors = RadioButtonDefaults.colors(
            selectedColor = EloTheme.colors.contentColor,
            unselectedColor = EloTheme.colors.contentColor,
        )
        // The controller can be null, so every use goes through a safe call.
        val keyboardController = LocalSoftwareKeyboardController.current
        Column(
            modifier = Modifier
                .padding(start = 40.dp, top = 20.dp, end = 40.dp)
                .fillMaxWidth(),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start,
        ) {
            Row(
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.Top,
            ) {
                // Selection is read from state, so a click shows no visible change until the view
                // model publishes a new option.
                val renounceSelected =
                    state.option == AccountTransferViewModel.State.CancelEloPlus.Option.Renounce
                RadioButton(
                    selected = renounceSelected,
                    onClick = remember(viewModel, keyboardController) {
                        {
                            // Choosing Renounce also hides the keyboard, because the contact field
                            // is disabled whenever Refund is not selected.
                            viewModel.handleEvent(
                                AccountTransferViewModel.Event.UpdateCancelEloPlusOption(
                                    AccountTransferViewModel.State.CancelEloPlus.Option.Renounce
                                ),
                            )
                            keyboardController?.hide()
                        }
                    },
                    colors = radioButtonColors,
                )
                // Tapping the label selects Renounce through the same event as the radio button.
                // The top padding offsets the text against the button.
                Text(
                    modifier = Modifier
                        .padding(top = 13.dp)
                        .clickableNoIndication(
                            onClick = remember(viewModel) {
                                {
                                    viewModel.handleEvent(
                                        AccountTransferViewModel.Event.UpdateCancelEloPlusOption(
                                            AccountTransferViewModel.State.CancelEloPlus.Option.Renounce
                                        ),
                                    )
                                }
                            }
                        ),
                    text = stringResource(R.string.account_transfer_refund_renounce),
                    color = EloTheme.colors.contentColor,
                    style = EloTheme.typography.body2.copy(lineBreak = LineBreak.Unspecified),
                )
            }
            Row(
                horizontalArrangement = Arrangement.Start,
                verticalAlignment = Alignment.Top,
            ) {
                // Drives both the Refund radio button and the contact field's enabled flag.
                val refundSelected =
                    state.option == AccountTransferViewModel.State.CancelEloPlus.Option.Refund
                RadioButton(
                    selected = refundSelected,
                    onClick = remember(viewModel) {
                        {
                            viewModel.handleEvent(
                                AccountTransferViewModel.Event.UpdateCancelEloPlusOption(
                                    AccountTransferViewModel.State.CancelEloPlus.Option.Refund
                                ),
                            )
                        }
                    },
                    colors = radioButtonColors,
                )
                // The whole column, the label and the contact field, is a tap target for selecting
                // Refund.
                Column(
                    modifier = Modifier
                        .padding(top = 13.dp)
                        .clickableNoIndication(
                            onClick = remember(viewModel) {
                                {
                                    viewModel.handleEvent(
                                        AccountTransferViewModel.Event.UpdateCancelEloPlusOption(
                                            AccountTransferViewModel.State.CancelEloPlus.Option.Refund
                                        ),
                                    )
                                }
                            }
                        ),
                    verticalArrangement = Arrangement.Top,
                    horizontalAlignment = Alignment.Start,
                ) {
                    Text(
                        text = stringResource(R.string.account_transfer_refund_claim),
                        color = EloTheme.colors.contentColor,
                        style = EloTheme.typography.body2.copy(lineBreak = LineBreak.Unspecified),
                    )

                    // Holds the field's focus and measured size across recompositions. Both feed
                    // the keys of the scroll effect below.
                    val contactHasFocus = remember { mutableStateOf(false) }
                    val contactFieldSize = remember { mutableStateOf(IntSize.Zero) }
                    // Scroll coroutines are started in this scope rather than the effect's own, so
                    // a change of effect keys during the delay does not cancel a scroll already
                    // started.
                    val coroutineScope = rememberCoroutineScope()
                    // Shared between the field, which registers it, and the effect that requests
                    // focus.
                    val focusRequester = remember { FocusRequester() }
                    AccountTransferContact(
                        viewModel = viewModel,
                        state = state,
                        focusRequester = focusRequester,
                        modifier = Modifier
                            .padding(top = 12.dp)
                            .onSizeChanged { contactFieldSize.value = it },
                        enabled = refundSelected,
                        onFocusChanged = remember { { contactHasFocus.value = it.hasFocus } },
                    )

                    // Reading the IME inset here makes keyboard show or hide events restart the
                    // scroll effect.
                    val imeVisible = WindowInsets.isImeVisible
                    val contactHasFocusValue = contactHasFocus.value
                    val contactFieldSizeValue = contactFieldSize.value
                    val density = LocalDensity.current

                    // Focus the contact field and open the keyboard whenever Refund becomes selected.
                    LaunchedEffect(refundSelected) {
                        // Runs on first composition and on every change of refundSelected. A new
                        // key cancels a pending run, so quick toggling acts only on the last
                        // value. If the screen opens with Refund already selected, the field gets
                        // focus after 250 ms.
                        delay(250.milliseconds)
                        if (refundSelected) {
                            focusRequester.requestFocus()
                            keyboardController?.show()
                        }
                    }

                    // Keep the contact field visible above the keyboard while it is focused.
                    LaunchedEffect(
                        contactHasFocusValue,
                        imeVisible,
                        contactFieldSizeValue,
                    ) {
                        // Nothing is scrolled unless the field is focused and the keyboard is
                        // showing. Losing focus leaves the list where it is.
                        if (contactHasFocusValue && imeVisible) {
                            // Each qualifying key change launches a separate scroll. These are not
                            // cancelled by later key changes, so several can run in sequence.
                            coroutineScope.launch {
                                delay(250.milliseconds)
                                // Scrolls to item 2 with an offset of 10 dp in pixels. For
                                // example, at density 2.75, 10 dp is 27.5 px, which roundToPx
                                // makes 28.
                                listState.animateScrollToItem(2, with(density) { 10.dp.roundToPx() })
                            }
                        }
                    }
                }
            }
        }
    }
}

/**
 * Wraps an outlined text field whose text stays local while each edit is forwarded to the view
 * model. Focus is driven from outside through the requester and reported back through
 * onFocusChanged.
 */
@Composable
private fun AccountTransferContact(
    viewModel: AccountTransferViewModel,
    state: AccountTransferViewModel.State.CancelEloPlus,
    focusRequester: FocusRequester,
    modifier: Modifier = Modifier,
    enabled: Boolean = false,
    onFocusChanged: (FocusState) -> Unit = {},
) {
    // Seeded once from state.contact, with null becoming empty text. Because remember has no keys,
    // later changes to state.contact do not replace what the user typed.
    val value = remember {
        mutableStateOf(TextFieldValue(text = state.contact.orEmpty()))
    }
    val colors = textFieldColors()
    Column(modifier = modifier) {
        // minLines and maxLines are both 5, so the field keeps a fixed five-line height whatever
        // it holds. The keyboard is of email type.
        OutlinedTextField(
            modifier = Modifier
                .focusRequester(focusRequester)
                .onFocusChanged(onFocusChanged)
                .fillMaxWidth(),
            value = value.value,
            onValueChange = remember(viewModel) {
                { newValue ->
                    value.value = newValue
                    // Only the text is sent to the view model. Cursor and composition stay in the
                    // local value.
                    viewModel.handleEvent(AccountTransferViewModel.Event.UpdateContact(newValue.text))
                }
            },
            enabled = enabled,
            textStyle = EloTheme.typography.body2,
            placeholder = {
                Text(text = stringResource(R.string.account_transfer_refund_contact_placeholder))
            },
            keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Email),
            maxLines = 5,
            minLines = 5,
            colors = colors,
        )
    }
}

/**
 * Gives outlined text fields the theme colors on a transparent background. The disabled border
 * uses the neutral color, which marks the field as inactive while Renounce is selected.
 */
@Composable
fun textFieldColors(): TextFieldColors {
    return TextFieldDefaults.outlinedTextFieldColors(
        textColor = EloTheme.colors.contentColor,
        cursorColor = EloTheme.colors.contentColor,
        focusedBorderColor = EloTheme.colors.contentColor,
        unfocusedBorderColor = EloTheme.colors.contentColor,
        disabledBorderColor = EloTheme.colors.neutralColor,
        backgroundColor = Color.Transparent,
        errorLabelColor = EloTheme.colors.warningColor2,
        errorCursorColor = EloTheme.colors.warningColor2,
        focusedLabelColor = EloTheme.colors.secondaryColor,
        unfocusedLabelColor = EloTheme.colors.neutralLightColor,
        placeholderColor = EloTheme.colors.neutralDarkColor,
    )
}

/**
 * Adds the primary action button and the back button under the list. The primary button only opens
 * a confirmation dialog, and account deletion is requested from inside that dialog.
 */
@Composable
fun ColumnScope.AccountTransferCancelEloPlusButtons(
    viewModel: AccountTransferViewModel,
    state: AccountTransferViewModel.State.CancelEloPlus,
) {
    // The returned holder opens the dialog when set to true. The dialog's own visible holder is
    // set to false to close it.
    val showConfirmation = showDialog { visible ->
        AccountDeletionDialog(
            deletionDate = state.lastDeletionDate,
            cancelEloPlusOption = state.option,
            deadline = state.deadline,
            busy = state.busy,
            onClick = remember(viewModel, visible) {
                { result ->
                    if (result) {
                        // A confirming result sends DeleteAccount and does not close the dialog
                        // here. The busy flag from state is passed through to the dialog.
                        viewModel.handleEvent(AccountTransferViewModel.Event.DeleteAccount)
                    } else {
                        visible.value = false
                    }
                }
            },
        )
    }
    // The label is the renounce text only for Renounce. Any other option uses the
    // send-contact-info text. Whether the button is enabled comes entirely from
    // state.buttonEnabled.
    EloButton(
        text = stringResource(
            if (state.option == AccountTransferViewModel.State.CancelEloPlus.Option.Renounce) {
                R.string.account_transfer_refund_renounce_button
            } else {
                R.string.account_transfer_refund_send_contact_info
            }
        ),
        onClick = remember(showConfirmation) {
            {
                showConfirmation.value = true
            }
        },
        enabled = state.buttonEnabled,
    )

    EloTextButton(
        text = stringResource(R.string.account_transfer_back),
        onClick = remember(viewModel) {
            {
                // Back does not touch the dialog. It only sends Cancel to the view model.
                viewModel.handleEvent(AccountTransferViewModel.Event.Cancel)
            }
        },
        color = EloTheme.colors.secondaryColor,
    )
}
