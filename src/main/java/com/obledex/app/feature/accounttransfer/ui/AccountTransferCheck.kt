/*
 * Renders the account-transfer consent step as lazy-list items plus a separate button block. Both
 * read a State.TransferCheck and report user actions to AccountTransferViewModel through
 * handleEvent. transferCheckItems adds an image, a headline, an info text and a checkbox row. The
 * caption in that row turns placeholder tokens in a string resource into tappable terms and
 * privacy links. AccountTransferCheckButtons reads flags from the same state to open the
 * acknowledgement or decide-later dialog and to switch the secondary button between deferring and
 * refusing.
 */
package com.obledex.app.feature.accounttransfer.ui

import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.material.Checkbox
import androidx.compose.material.CheckboxDefaults
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.LinkAnnotation
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.TextLayoutResult
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.style.LineBreak
import androidx.compose.ui.text.withLink
import androidx.compose.ui.text.withStyle
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.DialogProperties
import com.obledex.app.billing.domain.models.SubscriptionStatus
import com.obledex.app.compose.ui.BusyIndicator
import com.obledex.app.compose.ui.EloButton
import com.obledex.app.compose.ui.EloColors
import com.obledex.app.compose.ui.EloTextButton
import com.obledex.app.compose.ui.EloTheme
import com.obledex.app.compose.ui.dialog.showDialog
import com.obledex.app.compose.ui.maybeDetectTap
import com.obledex.app.core.application.asActionViewIntent
import com.obledex.app.core.components.navigator.EloNavigation
import com.obledex.app.core.utils.epochMillis
import com.obledex.app.core.utils.toOrdinal
import com.obledex.app.feature.accounttransfer.R
import com.obledex.app.feature.accounttransfer.ui.AccountTransferViewModel.Event
import com.obledex.app.feature.accounttransfer.ui.AccountTransferViewModel.State
import org.koin.compose.currentKoinScope
import org.koin.core.scope.Scope
import org.threeten.bp.ZonedDateTime

/**
 * Shared by both dialogs so neither closes on back press or on a tap outside; closing is left to
 * the onClick handlers that set dialog.value to false.
 */
private val dialogProperties = DialogProperties(
    dismissOnBackPress = false,
    dismissOnClickOutside = false
)

/**
 * Builds the date on top of now(), so time of day and zone come from the current moment, not from
 * the receiver. The day is reset to 1 before the year and month change so that neither can clamp
 * or reject the day. For example, on 31 Jan 2026 with a receiver of 29 Feb 2024: 1 Jan 2026, then
 * 1 Jan 2024, then 1 Feb 2024, then 29 Feb 2024.
 */
internal val ZonedDateTime.monthMillis: Long
    get() = ZonedDateTime
        .now()
        .withDayOfMonth(1)
        .withYear(this.year)
        .withMonth(this.monthValue)
        .withDayOfMonth(this.dayOfMonth)
        .epochMillis

/**
 * Adds the items in a fixed order under stable string keys, so the list keeps item identity across
 * recompositions. Each item reads the state passed here, so the caller must rebuild the items with
 * a new state for changes to show.
 */
internal fun LazyListScope.transferCheckItems(
    viewModel: AccountTransferViewModel,
    state: State.TransferCheck,
    colors: EloColors
) {
    item(key = "image") {
        AccountTransferCheckImage()
    }

    item(key = "headline") {
        // The resource gets two format arguments: the deadline's day of month passed through
        // toOrdinal, and the full deadline as epoch milliseconds.
        AccountTransferHeadline(
            text = stringResource(
                R.string.account_transfer_check_headline,
                state.deadline.dayOfMonth.toOrdinal(),
                state.deadline.epochMillis
            ),
            modifier = Modifier.padding(top = 20.dp),
        )
    }

    item(key = "info_text") {
        Text(
            text = stringResource(R.string.account_transfer_check_subline),
            modifier = Modifier
                .padding(start = 40.dp, top = 20.dp, end = 40.dp),
            color = colors.neutralDarkColor,
            style = EloTheme.typography.body2
        )
    }

    item(key = "checkbox") {
        Row(
            modifier = Modifier
                .padding(start = 40.dp, top = 10.dp, end = 40.dp, bottom = 12.dp),
            horizontalArrangement = Arrangement.Start,
            verticalAlignment = Alignment.Top
        ) {
            // The checkbox is controlled: checked comes from state and a tap only sends
            // UpdateTransferChecked, so the box keeps its old look until the view model publishes
            // a state with checked changed.
            Checkbox(
                checked = state.checked,
                onCheckedChange = { viewModel.handleEvent(Event.UpdateTransferChecked(it)) },
                colors = CheckboxDefaults.colors(
                    checkedColor = colors.neutralLightColor,
                    uncheckedColor = colors.contentColor,
                    checkmarkColor = colors.contentColor
                )
            )

            TextWithInfo(
                check = state,
                modifier = Modifier.padding(top = 13.dp)
            )
        }
    }
}

/**
 * Shows a fixed title over a caption with embedded links; links open through its own tap handler,
 * which needs the last text layout.
 */
@Composable
private fun TextWithInfo(
    check: State.TransferCheck,
    modifier: Modifier = Modifier
) {
    Column(
        modifier = modifier,
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        // Copying body2 with LineBreak.Unspecified overrides any line-break setting the theme
        // style carries, here and in the caption below.
        Text(
            text = stringResource(R.string.account_transfer_check_transfer_headline),
            color = EloTheme.colors.contentColor,
            style = EloTheme.typography.body2.copy(lineBreak = LineBreak.Unspecified)
        )

        // Keeps the latest TextLayoutResult from onTextLayout so the tap handler can map a
        // position to a character offset; while it is still null, a tap returns false and opens
        // nothing.
        val layoutResult = remember { mutableStateOf<TextLayoutResult?>(null) }
        val context = LocalContext.current

        // The subline is split on '#'; the ":tos:" and ":pp:" parts become links
        val text = buildAnnotatedString {
            // An Active subscription status selects the elo_plus subline; any other status selects
            // the plain one, so both strings need the same '#' token layout.
            val subline = stringResource(
                if (check.subscriptionStatus is SubscriptionStatus.Active) {
                    R.string.account_transfer_check_transfer_subline_elo_plus
                } else {
                    R.string.account_transfer_check_transfer_subline
                }
            )
            // Only whole segments equal to ":tos:" or ":pp:" become links. For example "See
            // #:tos:# and #:pp:#." splits into "See ", ":tos:", " and ", ":pp:", "." and yields
            // two links. A token with extra spaces inside its segment is appended as plain text.
            subline.split("#").forEach { text ->
                when (text) {
                    ":tos:" -> {
                        withStyle(SpanStyle(color = EloTheme.colors.secondaryColor)) {
                            val label = stringResource(R.string.account_transfer_check_terms_of_service)
                            // The URL is attached as a LinkAnnotation over exactly the label's
                            // characters, which lets the tap handler find it by offset.
                            withLink(LinkAnnotation.Url(check.termsOfServiceUrl)) {
                                append(label)
                            }
                        }
                    }

                    ":pp:" -> {
                        withStyle(SpanStyle(color = EloTheme.colors.secondaryColor)) {
                            val label = stringResource(R.string.account_transfer_check_privacy_policy)
                            withLink(LinkAnnotation.Url(check.privacyPolicyUrl)) {
                                append(label)
                            }
                        }
                    }

                    else -> append(text)
                }
            }
        }

        // The tap lambda returns true when any link annotation covers the tapped character, even
        // one that is not a Url and so opens nothing. It returns false when there is no annotation
        // or no layout yet.
        Text(
            text = text,
            modifier = Modifier.maybeDetectTap(Unit) { position ->
                // Opens the link under the tap, if any
                layoutResult.value?.let {
                    // getOffsetForPosition gives the nearest character offset; the range from
                    // offset to offset + 1 asks only for annotations covering that single
                    // character.
                    val offset = it.getOffsetForPosition(position)
                    it
                        .layoutInput
                        .text
                        .getLinkAnnotations(start = offset, end = offset + 1)
                        .firstOrNull()
                        ?.item
                        ?.let { annotation ->
                            when (annotation) {
                                is LinkAnnotation.Url ->
                                    context.startActivity(annotation.url.asActionViewIntent())

                                else -> {}
                            }
                        } != null
                } ?: false
            },
            color = EloTheme.colors.neutralDarkColor,
            onTextLayout = { layoutResult.value = it },
            style = EloTheme.typography.caption.copy(lineBreak = LineBreak.Unspecified)
        )
    }
}

/**
 * EloNavigation is resolved from the current Koin scope and remembered per scope instance, so
 * recomposition does not look it up again.
 */
@Composable
internal fun AccountTransferCheckButtons(
    viewModel: AccountTransferViewModel,
    state: State.TransferCheck
) {
    val scope: Scope = currentKoinScope()
    val navigation = remember(scope) { scope.get<EloNavigation>() }
    val colors = EloTheme.colors

    // A positive choice sends TransferLater without touching dialog.value, so the dialog stays
    // shown; a negative choice only closes it.
    val transferLaterDialog = showDialog(
        properties = dialogProperties
    ) { dialog ->
        AccountTransferLaterDialog(
            busy = state.busy,
            onClick = { transfer ->
                if (transfer) {
                    viewModel.handleEvent(Event.TransferLater)
                } else {
                    dialog.value = false
                }
            }
        )
    }

    // Closing the acknowledgement dialog also navigates back to viewModel.destination, so this
    // dialog is the exit from the screen after consent.
    val transferAcknowledgedDialog = showDialog (
        properties = dialogProperties
    ) { dialog ->
        AccountTransferAcknowledgedDialog(
            onClick = {
                dialog.value = false
                navigation.goBack(viewModel.destination)
            }
        )
    }

    // The effect reruns whenever either flag changes. If both are true, only the acknowledgement
    // dialog is opened. It only ever sets values to true, so a flag turning false closes nothing:
    // going from askingLater true to transferAcknowledged true leaves both dialogs shown.
    LaunchedEffect(state.transferAcknowledged, state.askingLater) {
        when {
            state.transferAcknowledged -> {
                transferAcknowledgedDialog.value = true
            }

            state.askingLater -> {
                transferLaterDialog.value = true
            }
        }
    }

    BusyIndicator(busy = state.busy) {
        Column(
            modifier = Modifier.fillMaxWidth(),
            verticalArrangement = Arrangement.spacedBy(6.dp),
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            // The consent button follows state.buttonEnabled, not checked, so the view model
            // decides when consent can be given.
            EloButton(
                text = stringResource(R.string.account_transfer_check_give_consent),
                onClick = { viewModel.handleEvent(Event.AcknowledgeTransfer) },
                enabled = state.buttonEnabled
            )

            // Fades the secondary button out while the box is checked (0f checked, 1f unchecked);
            // enabled = !state.checked below keeps the invisible button from taking taps.
            val buttonAlpha by animateFloatAsState(
                targetValue = if (state.checked) 0f else 1f,
                label = "buttonAlpha"
            )

            // On the last chance a tap sends NoTransfer straight away with no dialog; otherwise it
            // only opens the decide-later dialog locally, without telling the view model.
            val onNoTransfer = {
                if (state.lastChance) {
                    viewModel.handleEvent(Event.NoTransfer)
                } else {
                    transferLaterDialog.value = true
                }
            }

            // The label and color both follow lastChance: warningColor2 for the final refusal,
            // secondaryColor for deferring.
            EloTextButton(
                onClick = onNoTransfer,
                text = stringResource(
                    if (state.lastChance) {
                        R.string.account_transfer_check_no_transfer
                    } else {
                        R.string.account_transfer_check_decide_later
                    }
                ),
                color = if (state.lastChance) {
                    colors.warningColor2
                } else {
                    colors.secondaryColor
                },
                modifier = Modifier.alpha(buttonAlpha),
                enabled = !state.checked
            )
        }
    }
}

/**
 * The illustration above the transfer check. No R holds its art, so a plain shape stands in.
 */
@Composable
private fun AccountTransferCheckImage() {
    // The fixed 160.dp height keeps the image item the same height at any width, inset 40.dp on
    // each side.
    Box(
        modifier = Modifier
            .fillMaxWidth()
            .padding(horizontal = 40.dp)
            .height(160.dp)
            .background(EloTheme.colors.primaryLightColor, RoundedCornerShape(12.dp)),
    )
}
