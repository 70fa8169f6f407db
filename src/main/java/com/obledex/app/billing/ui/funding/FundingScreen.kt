/*
 * Renders the funding screen. FundingScreen finds a FundingViewModel, collects its state, and
 * shows either a loading indicator or FundingLoaded. FundingLoaded builds a lazy list with these
 * parts: the progress block, then three ways to support (subscription, shop and a donation link),
 * and then an embedded web page for the details URL. The web view is created once per context. A
 * LaunchedEffect loads the URL into it, and a DisposableEffect destroys it. FundingSupportItem
 * draws each support row as an icon beside a headline, a subline and an optional action.
 */
package com.obledex.app.billing.ui.funding

import android.content.ClipData
import android.view.ViewGroup
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxHeight
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.material.Icon
import androidx.compose.material.IconButton
import androidx.compose.material.LocalContentColor
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.ClipEntry
import androidx.compose.ui.platform.LocalClipboardManager
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp
import androidx.compose.ui.viewinterop.AndroidView
import com.obledex.app.billing.R
import com.obledex.app.billing.domain.models.AccessLevel
import com.obledex.app.billing.ui.common.FundingProgress
import com.obledex.app.billing.ui.common.rememberAnnotatedStringWithIcons
import com.obledex.app.billing.ui.common.iconInlineContent
import com.obledex.app.compose.ui.EloButton
import com.obledex.app.compose.ui.EloTextButton
import com.obledex.app.compose.ui.EloTheme
import com.obledex.app.compose.ui.Loading
import com.obledex.app.compose.ui.navigation.LocalViewModel
import com.obledex.app.core.application.asActionViewIntent
import com.obledex.app.core.components.navigator.EloNavigation
import com.obledex.app.core.components.navigator.NavigationViewModel
import com.obledex.app.core.components.navigator.SubscriptionArgs
import com.obledex.app.core.components.screen.ScreenName
import com.obledex.app.ui.assets.R as AssetsR
import kotlinx.coroutines.launch
import org.koin.compose.currentKoinScope
import org.koin.core.context.GlobalContext

/**
 * Entry composable with no arguments. It gets all of its data from the view model it resolves.
 */
@Composable
fun FundingScreen() {
    // This is spread into getViewModel, so it passes no extra constructor arguments.
    val parameters = emptyArray<Any>()
    // Looked up in Koin's global root scope on every recomposition, not through the composition's
    // Koin scope.
    val navigation = GlobalContext.get().scopeRegistry.rootScope.get<EloNavigation>()
    val localViewModel = LocalViewModel.current
    // Uses the screen's own view model, or asks the navigation view model for one
    val viewModel = remember(parameters) {
        // A view model set through LocalViewModel wins. The current screen's view model is used
        // only when that local is null.
        val current = localViewModel
            ?: navigation.navigatorController.state.value.currentScreen?.viewModel
        // Throws IllegalArgumentException naming the current screen when neither source has a view
        // model.
        requireNotNull(current) {
            "no view model associated with screen ${navigation.navigatorController.state.value.currentScreen?.name}"
        }
        // Anything that is not a FundingViewModel is cast to NavigationViewModel, so any other
        // type throws ClassCastException here.
        if (current is FundingViewModel) {
            current
        } else {
            (current as NavigationViewModel).getViewModel(FundingViewModel::class, *parameters)
        }
    }
    // Each new state emission recomposes the when below.
    val state by viewModel.state.collectAsState()

    // Text and Icon below default to the theme's content color unless they are given their own.
    CompositionLocalProvider(
        LocalContentColor provides EloTheme.colors.contentColor,
    ) {
        // Loading fills the screen with a spinner. Loaded hands the whole state to FundingLoaded.
        when (val loaded = state) {
            FundingViewModel.State.Loading -> Loading(Modifier.fillMaxSize())
            is FundingViewModel.State.Loaded -> FundingLoaded(loaded, modifier = Modifier.fillMaxSize())
        }
    }
}

/**
 * Every screen section comes from loaded.fundingProgress, and navigation comes from the
 * composition's Koin scope.
 */
@Composable
private fun FundingLoaded(loaded: FundingViewModel.State.Loaded, modifier: Modifier = Modifier) {
    val scope = currentKoinScope()
    // Kept across recompositions, and fetched again only if the Koin scope changes.
    val navigation = remember(scope) { scope.get<EloNavigation>() }
    val context = LocalContext.current
    // A single web view is kept per context, so recompositions and URL changes reuse the same
    // instance and do not build a new one.
    val scrollingWebView = remember(context) {
        ScrollingWebView(context).apply {
            // A transparent view background lets the white modifier background on the AndroidView
            // show through wherever the page draws nothing.
            this.setBackgroundColor(android.graphics.Color.TRANSPARENT)
            this.layoutParams =
                ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        }
    }
    // Coroutines launched here are cancelled when FundingLoaded leaves composition.
    val coroutineScope = rememberCoroutineScope()
    val colors = EloTheme.colors

    // Destroying the web view on dispose frees the page and its resources once this composable is
    // gone.
    DisposableEffect(scrollingWebView) {
        onDispose { scrollingWebView.destroy() }
    }
    // Runs again only when detailsURL changes. A null URL loads about:blank, which clears any
    // earlier page, and the details item is left out in that case anyway.
    LaunchedEffect(loaded.fundingProgress.detailsURL) {
        scrollingWebView.loadUrl(loaded.fundingProgress.detailsURL ?: "about:blank")
    }
    Box(
        modifier = modifier,
    ) {
        // String keys keep each item's identity stable when the support items appear or disappear.
        LazyColumn {
            item("progress") {
                FundingProgress(
                    fundingProgress = loaded.fundingProgress,
                    modifier = Modifier.padding(top = 20.dp).padding(vertical = 15.dp),
                )
            }

            // The support items appear only while the goal is unreached and the access level is
            // not PremiumSupport. For example, if goalReached is false but the level is
            // PremiumSupport, only the progress and the details remain.
            if (!loaded.fundingProgress.goalReached &&
                loaded.fundingProgress.accessLevel != AccessLevel.PremiumSupport
            ) {
                item("support_headline") {
                    Text(
                        text = stringResource(R.string.funding_headline),
                        modifier = Modifier.padding(horizontal = 30.dp),
                    )
                }
                // The button opens the Subscription screen with showSupporter = true.
                item("support_subscription") {
                    FundingSupportItem(
                        iconResource = AssetsR.drawable.icon_favorite_filled,
                        headline = stringResource(R.string.funding_subscription_headline),
                        subline = stringResource(R.string.funding_subscription_subline),
                        modifier = Modifier.padding(top = 20.dp),
                        action = {
                            Spacer(Modifier.height(10.dp))
                            EloButton(
                                text = stringResource(R.string.funding_subscription_button),
                                onClick = {
                                    navigation.navigate(
                                        screenName = ScreenName.Subscription,
                                        args = SubscriptionArgs(showSupporter = true)
                                    )
                                },
                            )
                        }
                    )
                }
                // The button opens the Shop screen with no arguments.
                item("support_jewels") {
                    FundingSupportItem(
                        iconResource = AssetsR.drawable.icon_jewelo_lines,
                        headline = stringResource(R.string.funding_jewels_headline),
                        subline = stringResource(R.string.funding_jewels_subline),
                        modifier = Modifier.padding(top = 20.dp),
                        action = {
                            Spacer(Modifier.height(10.dp))
                            EloButton(
                                text = stringResource(R.string.funding_jewels_button),
                                onClick = {
                                    navigation.navigate(
                                        screenName = ScreenName.Shop
                                    )
                                },
                            )
                        },
                    )
                }
                // The donation row offers two actions: a text button that opens the link, and an
                // icon that copies it.
                item("spend") {
                    FundingSupportItem(
                        iconResource = AssetsR.drawable.icon_play_circle,
                        headline = stringResource(R.string.funding_paypal_headline),
                        subline = stringResource(R.string.funding_paypal_subline),
                        modifier = Modifier.padding(top = 20.dp),
                        action = {
                            Row(
                                verticalAlignment = Alignment.CenterVertically,
                                horizontalArrangement = Arrangement.spacedBy(4.dp),
                                modifier = Modifier,
                            ) {
                                // launch urlIntent
                                EloTextButton(
                                    onClick = {
                                        context.startActivity(
                                            "https://paypal.me/examplefund".asActionViewIntent()
                                        )
                                    },
                                    text = "paypal.me/examplefund",
                                    color = EloTheme.colors.secondaryColor,
                                )
                                // This is read during composition because the onClick lambda below
                                // is not composable and cannot read a CompositionLocal.
                                val clipboard = LocalClipboardManager.current
                                // Copies the same link as plain text under the clip label
                                // "paypal".
                                IconButton(
                                    onClick = {
                                        coroutineScope.launch {
                                            // Runs in the composition's coroutine scope, which is
                                            // cancelled if the screen leaves composition first.
                                            clipboard.setClip(
                                                ClipEntry(
                                                    ClipData.newPlainText("paypal", "https://paypal.me/examplefund")
                                                )
                                            )
                                        }
                                    }
                                ) {
                                    // With a null description, this icon has no label for
                                    // accessibility services.
                                    Icon(
                                        painter = painterResource(AssetsR.drawable.icon_copy),
                                        contentDescription = null,
                                    )
                                }
                            }
                        }
                    )
                }
            }

            // The details item exists only when detailsURL is non-null, which matches the URL that
            // the LaunchedEffect loads.
            loaded.fundingProgress.detailsURL?.let {
                item("details") {
                    Box {
                        // The factory returns the remembered web view instead of creating a new
                        // one, so the page that the LaunchedEffect loaded is what appears here.
                        AndroidView(
                            factory = { scrollingWebView },
                            modifier = Modifier
                                .fillMaxWidth()
                                .fillMaxHeight()
                                .background(Color.White)
                        )
                        // Declared after the web view, so it draws on top. It fades the top 50 dp
                        // of the page from the theme base color to transparent.
                        Box(
                            modifier = Modifier.align(Alignment.TopCenter)
                                .fillMaxWidth()
                                .height(50.dp)
                                .background(
                                    brush = Brush.verticalGradient(
                                        listOf(
                                            colors.baseColor,
                                            Color.Transparent
                                        )
                                    ),
                                )
                        )
                    }
                }
            }
        }
    }
}

/**
 * Used for all three support rows. The action slot goes under the texts and is empty by default.
 */
@Composable
internal fun FundingSupportItem(
    iconResource: Int,
    headline: String,
    subline: String,
    modifier: Modifier = Modifier,
    action: @Composable () -> Unit = {},
) {
    // The caller's modifier comes first, so its top padding sits outside this row's 30 dp
    // horizontal inset.
    Row(
        modifier = modifier
            .fillMaxWidth()
            .padding(horizontal = 30.dp),
        verticalAlignment = Alignment.Top,
        horizontalArrangement = Arrangement.spacedBy(12.dp, Alignment.CenterHorizontally),
    ) {
        Icon(
            painter = painterResource(iconResource),
            contentDescription = null,
            modifier = Modifier.size(24.dp),
        )
        // The weight makes the column fill the width left over after the 24 dp icon and the 12 dp
        // gap, so long text wraps and does not push the icon aside.
        Column(modifier = Modifier.weight(1f)) {
            // Headlines pass through rememberAnnotatedStringWithIcons, and iconInlineContent
            // supplies the content for any inline icon placeholders.
            Text(
                rememberAnnotatedStringWithIcons(headline),
                inlineContent = iconInlineContent,
                style = EloTheme.typography.button,
            )
            // Only the subline takes the darker neutral color. The headline keeps the color
            // provided further out.
            CompositionLocalProvider(
                LocalContentColor provides EloTheme.colors.neutralDarkColor
            ) {
                Text(
                    rememberAnnotatedStringWithIcons(subline),
                    inlineContent = iconInlineContent,
                    style = EloTheme.typography.caption,
                    color = EloTheme.colors.neutralDarkColor,
                )
            }
            // Callers put their own Spacer at the start of the action, so any gap below the
            // subline comes from the caller.
            action()
        }
    }
}
