/*
 * Shows a jewel-credit animation for the current navigation destination and then leaves it. The
 * screen resolves a NavigationViewModel, reads JewelsCreditArgs from its destination and loads the
 * user's holdings to get the current jewel count. It then composes CollectJewelsAnimation. Nothing
 * is drawn until the holdings have loaded.
 */
package com.obledex.app.billing.ui.jewelscredit

import androidx.compose.foundation.layout.defaultMinSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.produceState
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp

import com.obledex.app.billing.R
import com.obledex.app.billing.domain.models.Asset
import com.obledex.app.billing.domain.models.JewelsCreditArgs
import com.obledex.app.billing.domain.usecases.GetHoldingsUseCase
import com.obledex.app.billing.ui.common.CollectJewelsAnimation
import com.obledex.app.compose.ui.navigation.LocalViewModel
import com.obledex.app.core.components.navigator.EloNavigation
import com.obledex.app.core.components.navigator.NavigationViewModel
import com.obledex.app.ui.foundation.R as FoundationR

import org.koin.compose.koinInject
import org.koin.core.context.GlobalContext

@Composable
fun JewelsCredit() {
    val parameters = arrayOf<Any?>()
    val navigation: EloNavigation = GlobalContext.get().scopeRegistry.rootScope.get()
    val current = LocalViewModel.current
    // Falls back to the view model of the current screen when none is provided locally
    val model = remember(parameters) {
        val viewModel = current ?: navigation.navigatorController.state.value.currentScreen?.viewModel
        // If neither the local view model nor the current screen supplies one, this throws
        // IllegalArgumentException and names the screen.
        requireNotNull(viewModel) {
            "no view model associated with screen ${navigation.navigatorController.state.value.currentScreen?.name}"
        }
        if (NavigationViewModel::class.isInstance(viewModel)) {
            viewModel as NavigationViewModel
        } else {
            (viewModel as NavigationViewModel).getViewModel(NavigationViewModel::class, *parameters)
        }
    }
    val destination = model.destination
    // Keyed on the destination id, so the args are read again only when the destination changes; a
    // missing value or a different args type throws.
    val args = remember(destination.id) {
        val args = requireNotNull(destination.args) { "no args provided" }
        requireNotNull(args as? JewelsCreditArgs) { "unable to cast args to JewelsCreditArgs" }
    }
    val getHoldings: GetHoldingsUseCase = koinInject()
    // Starts as null and is set once the holdings load; with no Jewel asset in the holdings the
    // count becomes 0.
    val currentJewels by produceState<Int?>(null) {
        value = getHoldings()
            .find { it.asset == Asset.Jewel }?.count?.toInt() ?: 0
    }
    // Returns early, composing nothing, while the count is still null.
    val currentJewels0 = currentJewels ?: return
    // When the animation finishes, the remembered callback goes back from this destination.
    CollectJewelsAnimation(
        jewels = args.jewels,
        currentJewels = currentJewels0,
        modifier = Modifier
            .fillMaxWidth()
            .statusBarsPadding()
            .defaultMinSize(minHeight = 50.dp),
        label = when (args.reason) {
            // MatchRefund formats the refund string with the jewel amount; any other reason shows
            // "+" before the integer label.
            JewelsCreditArgs.Reason.MatchRefund -> stringResource(R.string.match_refund_label, args.jewels)
            else -> "+" + stringResource(FoundationR.string.integer_label, args.jewels)
        },
        onFinished = remember(model) { { model.navigator.goBack(model.destination) } },
    )
}
