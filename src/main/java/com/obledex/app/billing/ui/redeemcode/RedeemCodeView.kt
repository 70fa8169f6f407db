/*
 * Compose dialog content for entering and redeeming a code. RedeemCode obtains a
 * RedeemCodeViewModel, collects its state, and switches between an entry screen, a success screen
 * and an error screen. User actions go back to the view model as Event values through one handler,
 * remembered per view model; the composables never change the state themselves. While the user
 * types, the field keeps the raw characters without dashes, capped at 12, and each edit sends the
 * dash-grouped upper-case form from transformText to the view model. On success, each redeemed
 * asset amount becomes a localized plural string, and unsupported asset types are skipped.
 */
package com.obledex.app.billing.ui.redeemcode

import android.content.res.Resources
import androidx.compose.animation.Crossfade
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.Icon
import androidx.compose.material.LocalContentColor
import androidx.compose.material.Text
import androidx.compose.material.TextField
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.KeyEventType
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.onKeyEvent
import androidx.compose.ui.input.key.type
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.TextFieldValue
import androidx.compose.ui.text.intl.Locale
import androidx.compose.ui.text.toUpperCase
import androidx.compose.ui.unit.dp
import com.obledex.app.billing.R
import com.obledex.app.billing.domain.models.Asset
import com.obledex.app.compose.ui.EloTextButton
import com.obledex.app.compose.ui.EloTheme
import com.obledex.app.compose.ui.LoadingIndicator
import com.obledex.app.compose.ui.dialog.DialogMessage
import com.obledex.app.compose.ui.dialog.EloDialogDefaults
import com.obledex.app.compose.ui.navigation.LocalViewModel
import com.obledex.app.core.components.navigator.EloNavigation
import com.obledex.app.core.components.navigator.NavigationViewModel
import com.obledex.app.ui.assets.R as AssetsR
import com.obledex.app.ui.foundation.R as FoundationR
import org.koin.core.context.GlobalContext
import kotlin.time.DurationUnit
import kotlin.time.toDuration

/**
 * Entry point for the dialog body; the content colour is provided once here, so every Icon and
 * Text below picks it up by default.
 */
@Composable
public fun RedeemCode() {
    // Passed both as the remember key and as the extra arguments to getViewModel, so the view
    // model is requested with no parameters.
    val parameters = emptyArray<Any?>()
    val navigation = GlobalContext.get().get<EloNavigation>()
    val current = LocalViewModel.current
    // Resolve the view model from the composition or from the current screen
    val viewModel = remember(parameters) {
        // A view model in the composition takes priority; the navigator's current screen is used
        // only when LocalViewModel is null.
        val owner = current ?: navigation.navigatorController.state.value.currentScreen?.viewModel
        requireNotNull(owner) {
            "no view model associated with screen ${navigation.navigatorController.state.value.currentScreen?.name}"
        }
        // The owner is either the RedeemCodeViewModel itself or a NavigationViewModel that creates
        // or looks it up; any other type makes the cast throw.
        if (owner is RedeemCodeViewModel) {
            owner
        } else {
            (owner as NavigationViewModel).getViewModel(RedeemCodeViewModel::class, *parameters)
        }
    }
    // Reading value here recomposes the whole body on every state emission.
    val state = viewModel.state.collectAsState().value
    // Remembering the bound reference keeps the handler identity stable, so the
    // remember(eventHandler) lambdas further down are built once per view model and not on each
    // recomposition.
    val eventHandler = remember(viewModel) { viewModel::handleEvent }
    CompositionLocalProvider(
        LocalContentColor provides EloTheme.colors.contentColor,
    ) {
        // Keyed by the state's class name, so the fade runs only when the screen type changes (for
        // example, EnterCode to Error), not when fields inside the same state change, such as the
        // redeeming flag.
        Crossfade(state::class.java.simpleName) {
            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(EloDialogDefaults.contentPadding),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start,
            ) {
                // The branches read the outer state rather than the Crossfade target, so they
                // always show the latest state.
                when (state) {
                    is RedeemCodeViewModel.State.EnterCode -> {
                        EnterCode(state as RedeemCodeViewModel.State.EnterCode, eventHandler)
                    }

                    is RedeemCodeViewModel.State.CodeRedeemed -> {
                        CodeRedeemed(
                            scope = this,
                            redeemed = state as RedeemCodeViewModel.State.CodeRedeemed,
                            eventHandler = eventHandler
                        )
                    }

                    is RedeemCodeViewModel.State.Error -> {
                        Text(
                            text = stringResource(id = R.string.redeem_code_failed_title),
                            style = EloTheme.typography.subtitle1,
                        )
                        Row(
                            modifier = Modifier.padding(top = 12.dp),
                            verticalAlignment = Alignment.CenterVertically
                        ) {
                            Icon(
                                modifier = Modifier.size(24.dp),
                                painter = painterResource(id = AssetsR.drawable.icon_warning),
                                contentDescription = null,
                                tint = EloTheme.colors.warningColor2,
                            )
                            DialogMessage(
                                text = stringResource(R.string.redeem_code_failed_message),
                                modifier = Modifier.padding(start = 4.dp)
                            )
                        }
                        // Modifier.align comes from the enclosing Column's scope and pushes the
                        // close button to the trailing edge.
                        Row(
                            modifier = Modifier.align(Alignment.End),
                            horizontalArrangement = Arrangement.Start,
                            verticalAlignment = Alignment.Top
                        ) {
                            EloTextButton(
                                onClick = remember(eventHandler) { { eventHandler(RedeemCodeViewModel.Event.Close) } },
                                text = stringResource(id = FoundationR.string.button_label_close),
                                color = EloTheme.colors.primaryColor,
                            )
                        }
                    }
                }
            }
        }
    }
}

/* Add dashes to the string to make it easier to read */
internal fun String.transformText(): String {
    // Cut string in case it's longer than 12 characters
    val cutString = if (length >= 12) {
        substring(
            range = 0..11
        )
    } else {
        this
    }
    // Walks the cut string and inserts a dash after every fourth character, except after the
    // twelfth. For example, "abcd1234ef" becomes "abcd-1234-ef", and exactly eight characters give
    // "abcd-efgh-" with a trailing dash.
    var result = ""
    val size = cutString.length
    for (i in 0 until size) {
        result += cutString[i]
        if ((i % 4) == 3 && i != 11) {
            result += "-"
        }
    }
    // Upper-casing uses the current locale and happens after the dashes are inserted, so an empty
    // input stays empty.
    return result.toUpperCase(Locale.current)
}

/**
 * Editable entry screen; the local text state survives view model updates, because it is
 * remembered without keys while this branch stays composed.
 */
@Composable
private fun EnterCode(
    code: RedeemCodeViewModel.State.EnterCode,
    eventHandler: (RedeemCodeViewModel.Event) -> Unit
) {
    // Holds the code without dashes; the dashed form is sent to the view model only and never
    // stored here.
    var text by remember { mutableStateOf(TextFieldValue()) }
    Text(
        text = stringResource(id = R.string.redeem_code_title),
        style = EloTheme.typography.subtitle1,
    )
    // Fades between the idle and redeeming layouts whenever the redeeming flag flips.
    Crossfade(
        targetState = code.redeeming,
    ) { redeeming ->
        Box {
            // Alpha 0 hides the field and buttons while keeping their size, so the Box does not
            // shrink and the loading indicator stays centred over the same area.
            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .alpha(if (redeeming) 0.0f else 1.0f),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start,
            ) {
                TextField(
                    value = text,
                    onValueChange = remember(eventHandler) {
                        { newText ->
                            val textWithoutDash = newText.text.filter { it != '-' }
                            // Cut string in case it's longer than 12 characters
                            text = if (textWithoutDash.length > 12) {
                                // Both the dash filter and the 12-character cap work on the typed
                                // text, so pasting "abcd-1234-efgh-99" keeps "abcd1234efgh".
                                newText.copy(text = textWithoutDash.substring(0, 12))
                            } else {
                                newText.copy(text = textWithoutDash)
                            }
                            // Sends the formatted version of the capped text, for example
                            // "abcd1234" is sent as "ABCD-1234-".
                            eventHandler(RedeemCodeViewModel.Event.CodeUpdated(text.text.transformText()))
                        }
                    },
                    modifier = Modifier
                        .fillMaxWidth()
                        .onKeyEvent(
                            // Redeem the code when the hardware enter key is pressed
                            remember(eventHandler) {
                                { keyEvent ->
                                    if (keyEvent.key == Key.Enter) {
                                        // Enter is consumed on both key down and key up, but
                                        // redeeming fires only on key up, so one press sends
                                        // exactly one RedeemCode event.
                                        if (keyEvent.type == KeyEventType.KeyUp) eventHandler(RedeemCodeViewModel.Event.RedeemCode)
                                        true
                                    } else {
                                        false
                                    }
                                }
                            }
                        ),
                    placeholder = { Text(text = "XXXX-XXXX-XXXX") },
                    visualTransformation = CodeVisualTransformation,
                    keyboardOptions = KeyboardOptions(
                        imeAction = ImeAction.Done,
                    ),
                    keyboardActions = KeyboardActions(
                        onDone = remember(eventHandler) { { eventHandler(RedeemCodeViewModel.Event.RedeemCode) } }
                    ),
                    singleLine = true,
                    maxLines = 1,
                    colors = EloTheme.textFieldColors(),
                )
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(top = 12.dp),
                    horizontalArrangement = Arrangement.End,
                    verticalAlignment = Alignment.Top
                ) {
                    EloTextButton(
                        onClick = remember(eventHandler) { { eventHandler(RedeemCodeViewModel.Event.Cancel) } },
                        text = stringResource(id = FoundationR.string.button_label_cancel),
                        color = EloTheme.colors.warningColor2,
                    )
                    // Redeem is enabled only once the raw text holds exactly 12 characters; the
                    // Enter key and the IME Done action above send RedeemCode without this check.
                    EloTextButton(
                        onClick = remember(eventHandler) { { eventHandler(RedeemCodeViewModel.Event.RedeemCode) } },
                        text = stringResource(id = R.string.redeem_code_button_label),
                        color = EloTheme.colors.primaryColor,
                        modifier = Modifier.padding(start = 15.dp),
                        enabled = text.text.length == 12,
                    )
                }
            }
            // Drawn after the Column inside the Box, so it sits on top of the hidden content.
            if (redeeming) {
                LoadingIndicator(modifier = Modifier.align(Alignment.Center))
            }
        }
    }
}

// Representing a redeemed asset, returns null if the asset type is not supported
@Composable
private fun redeemedAsset(entry: Map.Entry<Asset, Long>, resources: Resources): String? {
    // EloPlus values are read as a duration in milliseconds, while Jewel values are read as a
    // plain count; any other asset gives null.
    return when {
        entry.key == Asset.EloPlus -> {
            // Check if there are any days, other wise return minutes
            val days = entry.value.toDuration(DurationUnit.MILLISECONDS).inWholeDays
            // Uses days when there is at least one whole day, for example 172800000 ms gives 2
            // days. The upper bound keeps days.toInt() from overflowing.
            if (days in 1..Int.MAX_VALUE) {
                resources.getQuantityString(
                    R.plurals.code_redeemed_elo_plus_days,
                    days.toInt(),
                    days,
                )
            } else {
                // Under one day, whole minutes are shown instead, for example 5400000 ms gives 0
                // days and so 90 minutes. A zero or negative value also ends up here.
                val minutes = entry.value.toDuration(DurationUnit.MILLISECONDS).inWholeMinutes
                resources.getQuantityString(
                    R.plurals.code_redeemed_elo_plus_minutes,
                    minutes.toInt(),
                    minutes,
                )
            }
        }

        // The count is used both to pick the plural form and as the format argument; toInt() only
        // affects which plural form is chosen.
        entry.key == Asset.Jewel -> {
            resources.getQuantityString(
                R.plurals.code_redeemed_jewels,
                entry.value.toInt(),
                entry.value,
            )
        }
        else -> null
    }
}

/**
 * Success screen; it emits the title and the close button into the caller's Column, so the scope
 * is passed in to align the button.
 */
@Composable
private fun CodeRedeemed(
    scope: ColumnScope,
    redeemed: RedeemCodeViewModel.State.CodeRedeemed,
    eventHandler: (RedeemCodeViewModel.Event) -> Unit,
) {
    // Resources come from the current context so that the plural strings match the app's locale
    // and configuration.
    Text(
        text = stringResource(id = R.string.code_redeemed_title),
        style = EloTheme.typography.subtitle1,
    )
    val resources = LocalContext.current.resources
    Column(
        modifier = Modifier.padding(top = 12.dp),
        verticalArrangement = Arrangement.Top,
        horizontalAlignment = Alignment.Start
    ) {
        // Unsupported assets are dropped, so an empty or entirely unsupported map shows only the
        // title and the close button. Rows follow the map's iteration order.
        val redeemedAssets = redeemed.assets.mapNotNull { redeemedAsset(entry = it, resources = resources) }
        for (asset in redeemedAssets) {
            Row(
                verticalAlignment = Alignment.CenterVertically,
            ) {
                Icon(
                    modifier = Modifier.size(24.dp),
                    painter = painterResource(id = AssetsR.drawable.icon_check),
                    contentDescription = null,
                    tint = EloTheme.colors.onlineColor,
                )
                DialogMessage(
                    text = asset,
                    modifier = Modifier.padding(start = 4.dp)
                )
            }
        }
    }
    // Close is the only action here, and it sends the same Close event as the error screen.
    EloTextButton(
        onClick = remember(eventHandler) {
            {
                eventHandler(
                    RedeemCodeViewModel.Event.Close
                )
            }
        },
        text = stringResource(id = FoundationR.string.button_label_close),
        color = EloTheme.colors.primaryColor,
        modifier = with(scope) { Modifier.align(Alignment.End) },
    )
}
