/*
 * Renders a history of jewel transactions in Compose. JewelsTransactions resolves a
 * JewelsTransactionsViewModel, collects its state and crossfades between a loading indicator and
 * the loaded list. The loaded list shows a headline with a help dialog. Below it, transactions
 * appear grouped under date dividers, and each one is drawn by Entry with rows for jewels, puzzle
 * pieces and hearts. When the loaded state carries paging data, a load-more button sends a
 * LoadMore event with that paging value back through the model's handleEvent, the only event this
 * code sends. The grouping expects same-day transactions to arrive next to each other.
 */
package com.obledex.app.feature.shop.ui.jewelstransactions

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material.Icon
import androidx.compose.material.IconButton
import androidx.compose.material.LocalContentColor
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringArrayResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp

import com.obledex.app.billing.domain.models.Asset
import com.obledex.app.billing.domain.models.PuzzlePieceAsset
import com.obledex.app.compose.ui.EloHeadline
import com.obledex.app.compose.ui.EloImage
import com.obledex.app.compose.ui.EloTextButton
import com.obledex.app.compose.ui.EloTheme
import com.obledex.app.compose.ui.Loading
import com.obledex.app.compose.ui.PositiveDialog
import com.obledex.app.compose.ui.animation.Crossfade
import com.obledex.app.compose.ui.navigation.LocalViewModel
import com.obledex.app.core.components.navigator.EloNavigation
import com.obledex.app.core.components.navigator.NavigationViewModel
import com.obledex.app.core.utils.EloClock
import com.obledex.app.core.utils.epochDay
import com.obledex.app.core.utils.epochMillis
import com.obledex.app.feature.shop.R
import com.obledex.app.feature.shop.domain.models.JewelsTransaction.Reason
import com.obledex.app.ui.assets.AssetUris
import com.obledex.app.ui.assets.R as AssetsR
import com.obledex.app.ui.foundation.R as FoundationR

import org.koin.compose.koinInject
import org.koin.core.context.GlobalContext

/**
 * Maps each listed reason to its label resource. A reason with no entry here is not an error:
 * reasonString falls back to the generic debit or credit label.
 */
private val ReasonToStringMapping = mapOf(
    Reason.Credit to R.string.jewels_transaction_reason_credit,
    Reason.Debit to R.string.jewels_transaction_reason_debit,
    Reason.MatchStart to R.string.jewels_transaction_reason_match_start,
    Reason.MatchRefund to R.string.jewels_transaction_reason_match_refund,
    Reason.MatchRevenge to R.string.jewels_transaction_reason_match_revenge,
    Reason.MatchJoined to R.string.jewels_transaction_reason_match_joined,
    Reason.AdFree1h to R.string.jewels_transaction_reason_ad_free_1h,
    Reason.PuzzleReward to R.string.jewels_transaction_reason_puzzle_reward,
    Reason.PuzzleRetry to R.string.jewels_transaction_reason_puzzle_retry,
    Reason.PuzzleLateRetry to R.string.jewels_transaction_reason_puzzle_late_retry,
    Reason.DailyJewels to R.string.jewels_transaction_reason_daily_jewels,
    Reason.StorePayment to R.string.jewels_transaction_reason_store_payment,
    Reason.TournamentEntrance to R.string.jewels_transaction_reason_tournament_entrance,
    Reason.TournamentBuyIn to R.string.jewels_transaction_reason_tournament_buy_in,
    Reason.TournamentOnFire to R.string.jewels_transaction_reason_tournament_on_fire,
    Reason.JewelsPool to R.string.jewels_transaction_reason_jewels_pool,
    Reason.JewelsAd to R.string.jewels_transaction_reason_jewels_ad,
    Reason.ChangeGameBookmark to R.string.jewels_transaction_reason_change_game_bookmark,
    Reason.PoolMatchPrice to R.string.jewels_transaction_reason_pool_match_price,
    Reason.TryEloPlus to R.string.jewels_transaction_reason_try_elo_plus,
    Reason.WelcomePackage to R.string.jewels_transaction_reason_welcome_package,
    Reason.UnlockTournaments to R.string.jewels_transaction_reason_unlock_tournaments,
    Reason.ProfileHeader to R.string.jewels_transaction_reason_profile_header,
)

/**
 * Returns the label for a reason, using the amount's sign only when the reason has no mapping. For
 * example, an unmapped reason with amount -5 gets the debit label, while amount 0 gets the credit
 * label, because only negative values count as debits.
 */
@Composable
private fun reasonString(reason: Reason, amount: Int): String {
    val resourceId = ReasonToStringMapping[reason] ?: if (amount < 0) {
        R.string.jewels_transaction_reason_debit
    } else {
        R.string.jewels_transaction_reason_credit
    }

    return stringResource(resourceId)
}

/**
 * Chooses an asset path by piece type and turns it into a URI with AssetUris.create. Ruby, gold
 * and silver each get their own path, and every other PuzzlePieceAsset shares the fallback path.
 */
private fun puzzlePieceUri(asset: PuzzlePieceAsset): String {
    val path = when (asset) {
        Asset.PuzzlePieceRuby -> "tournament/daily0.webp"
        Asset.PuzzlePieceGold -> "tournament/daily1.webp"
        Asset.PuzzlePieceSilver -> "tournament/daily2.webp"
        else -> "tournament/daily5.webp"
    }
    return AssetUris.create(path)
}

/**
 * Entry composable for the screen. It takes no arguments and finds its view model from the
 * composition or from the navigator.
 */
@Composable
public fun JewelsTransactions() {
    // Empty argument list, used both as the remember key and as the vararg passed to getViewModel.
    val parameters = arrayOf<Any?>()
    // Reads EloNavigation straight from Koin's root scope instead of through koinInject.
    val navigation = GlobalContext.get().scopeRegistry.rootScope.get<EloNavigation>()
    val current = LocalViewModel.current
    // The view model provided through LocalViewModel takes precedence; the current navigator
    // screen's view model is used only when that local is null.
    val model = remember(parameters) {
        // Use the provided view model, otherwise the one of the current screen
        val viewModel = current
            ?: navigation.navigatorController.state.value.currentScreen?.viewModel
        // Throws IllegalArgumentException, naming the current screen, when neither source yields a
        // view model.
        requireNotNull(viewModel) {
            "no view model associated with screen ${navigation.navigatorController.state.value.currentScreen?.name}"
        }
        // Uses the resolved model directly when it already has the right type. Otherwise the model
        // must be a NavigationViewModel, or the cast throws, and that model is asked to supply a
        // JewelsTransactionsViewModel.
        if (viewModel is JewelsTransactionsViewModel) {
            viewModel
        } else {
            (viewModel as NavigationViewModel).getViewModel(
                JewelsTransactionsViewModel::class,
                *parameters
            ) as JewelsTransactionsViewModel
        }
    }

    // Each new state value emitted by the model recomposes the crossfade below.
    val state by model.state.collectAsState()

    // Keeps one bound handleEvent reference per model, so the lambda passed down stays the same
    // object across recompositions until the model changes.
    val onEvent = remember(model) { model::handleEvent }

    // Sets the default content color for every Text and Icon below that has no explicit color.
    CompositionLocalProvider(LocalContentColor provides EloTheme.colors.contentColor) {
        Crossfade(
            targetState = state,
            modifier = Modifier.fillMaxSize(),
            keyInfo = { it.javaClass.simpleName }
        ) { targetState ->
            when (targetState) {
                // Loading is matched by equality and Loaded by type; these two branches make up
                // the whole when.
                JewelsTransactionsViewModel.State.Loading ->
                    Loading()

                is JewelsTransactionsViewModel.State.Loaded ->
                    JewelsTransactionsLoaded(
                        loaded = targetState,
                        onEvent = onEvent
                    )
            }
        }
    }
}

/**
 * Builds the scrolling list for a Loaded state. Items come in this order: the headline, then
 * dividers and entries for each transaction, then an optional load-more button.
 */
@Composable
private fun JewelsTransactionsLoaded(
    loaded: JewelsTransactionsViewModel.State.Loaded,
    onEvent: (JewelsTransactionsViewModel.Event) -> Unit
) {
    // Computed once per composition as an epoch day, then compared with each transaction's
    // epochDay to choose the today or yesterday labels.
    val today = EloClock.now().epochDay
    // Holds the day of the previous transaction while the list is built, so a divider is emitted
    // only when the day changes. For example, days 100, 100, 99 produce dividers for 100 and 99
    // only.
    var lastDay: Long? = null
    val navigation: EloNavigation = koinInject()

    LazyColumn(
        modifier = Modifier
            .padding(top = 30.dp)
            .fillMaxSize(),
        contentPadding = PaddingValues(bottom = 20.dp)
    ) {
        // A fixed key keeps the headline item's identity stable when transactions are added.
        item(key = "headline") {
            EloHeadline(
                description = stringResource(R.string.jewels_transactions_headline)
            ) {
                Text(
                    text = stringResource(R.string.jewels_transactions_headline),
                    style = EloTheme.typography.headline
                )

                // Held with remember inside the lazy item, so the open flag lives only while the
                // headline item stays composed.
                var isHelpDialogOpen by remember { mutableStateOf(false) }

                IconButton(
                    onClick = { isHelpDialogOpen = true }
                ) {
                    Icon(
                        painter = painterResource(AssetsR.drawable.icon_help),
                        contentDescription = null
                    )
                }

                if (isHelpDialogOpen) {
                    // Both the OK button and dismissal close the dialog. The message joins every
                    // entry of the reasons array with newlines.
                    PositiveDialog(
                        title = stringResource(R.string.jewels_reasons_headline),
                        message = stringArrayResource(R.array.jewels_reasons).joinToString("\n"),
                        positiveLabel = stringResource(FoundationR.string.button_label_ok),
                        onPositiveClick = { isHelpDialogOpen = false },
                        onDone = { isHelpDialogOpen = false }
                    )
                }
            }
        }

        // Same-day transactions must be adjacent. If a day appeared again after another day, it
        // would emit a second divider with the same key, and LazyColumn does not accept duplicate
        // keys.
        loaded.transactions.forEach { transaction ->
            if (lastDay != transaction.epochDay) {
                lastDay = transaction.epochDay

                item("date_divider_${transaction.epochDay}") {
                    // If today is 19000, a transaction on day 19000 shows the today label, one on
                    // 18999 shows yesterday, and one on 18998 shows its date, formatted from its
                    // epoch millis.
                    val text = when (transaction.epochDay) {
                        today ->
                            stringResource(R.string.jewels_transaction_today)

                        today - 1 ->
                            stringResource(R.string.jewels_transaction_yesterday)

                        else ->
                            stringResource(
                                R.string.jewels_transaction_date,
                                transaction.date.epochMillis
                            )
                    }

                    Text(
                        text = text,
                        modifier = Modifier
                            .fillMaxWidth()
                            .padding(vertical = 15.dp),
                        color = EloTheme.colors.neutralColor,
                        textAlign = TextAlign.Center,
                        style = EloTheme.typography.overline
                    )
                }
            }

            // Keyed by transaction id, so ids must be unique within the list. The shared
            // contentType lets entries reuse each other's compositions.
            item(key = "transaction_${transaction.id}", contentType = "transaction") {
                Entry(
                    time = stringResource(
                        R.string.jewels_transaction_time,
                        transaction.date.epochMillis
                    ),
                    reason = reasonString(transaction.reason, transaction.amount ?: transaction.hearts ?: 0),
                    modifier = Modifier.padding(vertical = 8.dp)
                ) {
                    // The jewels row appears only when amount is non-null. Positive amounts use
                    // the online color, and zero or negative amounts use the content color.
                    transaction.amount?.let { amount ->
                        Row(
                            verticalAlignment = Alignment.CenterVertically
                        ) {
                            Text(
                                text = stringResource(FoundationR.string.integer_label, amount),
                                color = when {
                                    amount > 0 -> EloTheme.colors.onlineColor
                                    else -> EloTheme.colors.contentColor
                                },
                                textAlign = TextAlign.End,
                                style = EloTheme.typography.button
                            )

                            Icon(
                                painter = painterResource(AssetsR.drawable.icon_gem),
                                contentDescription = null,
                                modifier = Modifier
                                    .padding(start = 4.dp)
                                    .size(18.dp),
                                tint = Color.Unspecified
                            )
                        }
                    }

                    // Each piece is a pair of an asset (first) and a count (second). Every pair
                    // becomes its own row, stacked under the jewels row.
                    transaction.puzzlePieces.forEach { piece ->
                        Row(
                            verticalAlignment = Alignment.CenterVertically
                        ) {
                            Text(
                                text = stringResource(FoundationR.string.integer_label, piece.second),
                                modifier = Modifier.width(40.dp),
                                color = when {
                                    piece.second > 0 -> EloTheme.colors.onlineColor
                                    else -> EloTheme.colors.contentColor
                                },
                                textAlign = TextAlign.End,
                                style = EloTheme.typography.button
                            )

                            EloImage(
                                data = puzzlePieceUri(piece.first),
                                modifier = Modifier
                                    .padding(start = 4.dp)
                                    .size(18.dp)
                            )
                        }
                    }

                    // The hearts row appears only when hearts is non-null and follows the same
                    // color rule as jewels.
                    transaction.hearts?.let { hearts ->
                        Row(
                            verticalAlignment = Alignment.CenterVertically
                        ) {
                            Text(
                                text = stringResource(FoundationR.string.integer_label, hearts),
                                modifier = Modifier.width(40.dp),
                                color = when {
                                    hearts > 0 -> EloTheme.colors.onlineColor
                                    else -> EloTheme.colors.contentColor
                                },
                                textAlign = TextAlign.End,
                                style = EloTheme.typography.button
                            )

                            Icon(
                                painter = painterResource(AssetsR.drawable.icon_favorite_filled),
                                contentDescription = null,
                                modifier = Modifier
                                    .padding(start = 4.dp)
                                    .size(18.dp),
                                tint = EloTheme.colors.contentColor
                            )
                        }
                    }
                }
            }
        }

        // A non-null paging value means more transactions can be requested; that same value is
        // sent back inside the LoadMore event.
        if (loaded.paging != null) {
            item(key = "load_more", contentType = "load_more") {
                Box(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(vertical = 12.dp)
                ) {
                    // While isLoading is true, the button shows its busy state.
                    EloTextButton(
                        onClick = { onEvent(JewelsTransactionsViewModel.Event.LoadMore(loaded.paging)) },
                        text = stringResource(R.string.jewels_transactions_load_more),
                        modifier = Modifier.align(Alignment.Center),
                        color = EloTheme.colors.secondaryColor,
                        busy = loaded.isLoading
                    )
                }
            }
        }
    }
}

/**
 * Lays out one transaction row. The time sits in a fixed 70dp column, the reason takes all
 * remaining width through weight, and the asset rows from the caller are stacked and aligned to
 * the end.
 */
@Composable
private fun Entry(
    time: String,
    reason: String,
    modifier: Modifier = Modifier,
    assets: @Composable () -> Unit
) {
    Row(
        modifier = modifier.padding(horizontal = 30.dp),
        verticalAlignment = Alignment.Top
    ) {
        // A small top padding offsets the overline time so it sits better beside the body text of
        // the reason.
        Text(
            text = time,
            modifier = Modifier
                .width(70.dp)
                .padding(top = 4.dp),
            color = EloTheme.colors.neutralColor,
            style = EloTheme.typography.overline
        )

        Text(
            text = reason,
            modifier = Modifier.weight(1f),
            style = EloTheme.typography.body2
        )

        // Each call to assets adds its rows here in the order the caller emits them.
        Column(
            horizontalAlignment = Alignment.End
        ) {
            assets()
        }
    }
}
