/*
 * Shows a scrolling list of subscription benefits in Jetpack Compose. SubscriptionDetails finds a
 * NavigationViewModel from LocalViewModel or from the navigator's current screen. It reads
 * SubscriptionDetailsArgs from that model's destination and passes them to Benefits, with the
 * theme's content colour provided. Benefits fills a LazyColumn in this order: supporter rows when
 * the user is a supporter, a header, fixed benefit rows, and an optional welcome-jewels row. Each
 * benefit row is drawn by Item, which places an icon box beside a headline and a dimmer subline.
 */
package com.obledex.app.billing.ui.subscriptiondetails

import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.BoxScope
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.LazyListScope
import androidx.compose.material.Icon
import androidx.compose.material.LocalContentColor
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.CompositionLocalProvider
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp

import com.obledex.app.billing.R
import com.obledex.app.billing.ui.common.iconInlineContent
import com.obledex.app.billing.ui.common.rememberAnnotatedStringWithIcons
import com.obledex.app.compose.ui.EloDivider
import com.obledex.app.compose.ui.EloTheme
import com.obledex.app.compose.ui.navigation.LocalViewModel
import com.obledex.app.core.components.navigator.EloNavigation
import com.obledex.app.core.components.navigator.NavigationViewModel
import com.obledex.app.ui.assets.R as AssetsR

import org.koin.core.context.GlobalContext

@Composable
fun SubscriptionDetails() {
	// Resolve the view model of the local provider, falling back to the current screen
	val parameters = emptyArray<Any?>()
	// Comes from Koin's global context, so Koin must be started before this composes; otherwise
	// the lookup throws.
	val navigation = GlobalContext.get().get<EloNavigation>()
	val current = LocalViewModel.current
	val model = remember(parameters) {
		// LocalViewModel wins over the current screen's view model. If both are null,
		// requireNotNull throws IllegalArgumentException with the current screen's name in the
		// message.
		val owner = requireNotNull(current ?: navigation.navigatorController.state.value.currentScreen?.viewModel) {
			"no view model associated with screen ${navigation.navigatorController.state.value.currentScreen?.name}"
		}
		if (owner is NavigationViewModel) owner
		else (owner as NavigationViewModel).getViewModel(NavigationViewModel::class, *parameters)
	}
	// This is remembered with no keys, so later changes to the destination's args are not read
	// again. Args that are missing or of another type fall back to a non-supporter view with no
	// welcome jewels.
	val args = remember {
		model.destination.args as? SubscriptionDetailsArgs
			?: SubscriptionDetailsArgs(isSupporter = false)
	}
	// Icons default their tint to LocalContentColor.current, so this value becomes the icon colour
	// for every benefit row below.
	CompositionLocalProvider(LocalContentColor provides EloTheme.colors.contentColor) {
		Benefits(args)
	}
}

@Composable
private fun Benefits(args: SubscriptionDetailsArgs, modifier: Modifier = Modifier) {
	val context = LocalContext.current
	LazyColumn(
		modifier = modifier.fillMaxWidth().padding(top = 36.dp),
		contentPadding = PaddingValues(bottom = 20.dp),
		verticalArrangement = Arrangement.spacedBy(12.dp)
	) {
		if (args.isSupporter) {
			item(key = "supporter_headline") {
				Text(
					"Thank you for becoming an Elo-Supporter and supporting our project as part of the early access.",
					modifier = Modifier.fillMaxWidth().padding(horizontal = 48.dp),
					textAlign = TextAlign.Center,
					style = EloTheme.typography.subtitle2
				)
			}
			// The LazyListScope builder is not composable, so stringResource cannot be called
			// here, and the arrays are read directly from the context's resources.
			val headlines = context.resources.getStringArray(R.array.subscription_details_benefit_supporter_headlines)
			val sublines = context.resources.getStringArray(R.array.subscription_details_benefit_supporter_sublines)
			// The number of headlines sets the number of rows. The sublines array needs at least
			// as many entries, or sublines[i] throws when the row composes. For example, three
			// headlines give keys supporter_0 to supporter_2.
			for ((i, headline) in headlines.withIndex()) {
				item(key = "supporter_$i", contentType = "benefit") {
					Item(
						headline = headline,
						subline = sublines[i],
						icon = { DefaultIcon(icon = AssetsR.drawable.icon_volunteered) }
					)
				}
			}
		}
		// The divider only appears when supporter rows come before the header. The header string
		// also switches on isSupporter.
		item(key = "headline") {
			if (args.isSupporter) {
				EloDivider(
					modifier = Modifier.padding(vertical = 20.dp)
				)
			}
			Text(
				text = stringResource(
					if (args.isSupporter) R.string.subscription_details_header_supporter
					else R.string.subscription_details_header
				),
				modifier = Modifier.fillMaxWidth().padding(horizontal = 40.dp),
				textAlign = TextAlign.Center,
				style = EloTheme.typography.subtitle1
			)
		}
		// Each benefit row is keyed by its headline resource id. LazyColumn keys must be unique,
		// so two rows here cannot share a headline resource.
		benefit(
			headline = R.string.subscription_details_benefit_headline_1,
			subline = R.string.subscription_details_benefit_subline_1,
			icon = AssetsR.drawable.icon_remove_circle
		)
		benefit(
			headline = R.string.subscription_details_benefit_headline_2,
			subline = R.string.subscription_details_benefit_subline_2,
			icon = AssetsR.drawable.icon_free
		)
		benefit(
			headline = R.string.subscription_details_benefit_headline_3,
			subline = R.string.subscription_details_benefit_subline_3,
			icon = AssetsR.drawable.icon_group
		)
		// This item has no key, so its position is used as the key. Both icons sit at the box's
		// top-end corner and overlap, with the coin moved 2dp to the right.
		item {
			Item(
				headline = stringResource(R.string.subscription_details_benefit_headline_4),
				subline = stringResource(R.string.subscription_details_benefit_subline_4),
				icon = {
					DefaultIcon(icon = AssetsR.drawable.icon_star)
					DefaultIcon(modifier = Modifier.offset(x = 2.dp), icon = AssetsR.drawable.icon_coin)
				}
			)
		}
		// This row is only added when welcomeJewels is non-null. The value fills the headline
		// string's format argument.
		args.welcomeJewels?.let { welcomeJewels ->
			item {
				Item(
					headline = stringResource(R.string.subscription_details_benefit_headline_5, welcomeJewels),
					subline = stringResource(R.string.subscription_details_benefit_subline_5),
					icon = { DefaultIcon(icon = AssetsR.drawable.icon_gift) }
				)
			}
		}
		benefit(
			headline = R.string.subscription_details_benefit_headline_6,
			subline = R.string.subscription_details_benefit_subline_6,
			icon = AssetsR.drawable.icon_dice_filled
		)
		benefit(
			headline = R.string.subscription_details_benefit_headline_7,
			subline = R.string.subscription_details_benefit_subline_7,
			icon = AssetsR.drawable.icon_statistics
		)
		benefit(
			headline = R.string.subscription_details_benefit_headline_8,
			subline = R.string.subscription_details_benefit_subline_8,
			icon = AssetsR.drawable.icon_mic_filled
		)
		benefit(
			headline = R.string.subscription_details_benefit_headline_9,
			subline = R.string.subscription_details_benefit_subline_9,
			icon = AssetsR.drawable.icon_puzzle_filled
		)
		benefit(
			headline = R.string.subscription_details_benefit_headline_10,
			subline = R.string.subscription_details_benefit_subline_10,
			icon = AssetsR.drawable.icon_vacation
		)
		benefit(
			headline = R.string.subscription_details_benefit_headline_11,
			subline = R.string.subscription_details_benefit_subline_11,
			icon = AssetsR.drawable.icon_images
		)
	}
}

/**
 * benefit is not composable, so it cannot read LocalContentColor as a default. A null iconColor is
 * resolved inside the item at composition time. The "benefit" content type is shared with the
 * supporter rows, so the list can reuse them for one another.
 */
private fun LazyListScope.benefit(
	@StringRes headline: Int,
	@StringRes subline: Int,
	@DrawableRes icon: Int,
	iconColor: Color? = null
) = item(key = headline, contentType = "benefit") {
	DefaultItem(
		headline = headline,
		subline = subline,
		icon = icon,
		iconColor = iconColor ?: LocalContentColor.current
	)
}

/**
 * Turns the two string resource ids into text and draws one 30dp tinted icon. The icon ignores the
 * caller's modifier, which goes to the row instead.
 */
@Composable
private fun DefaultItem(
	@StringRes headline: Int,
	@StringRes subline: Int,
	@DrawableRes icon: Int,
	modifier: Modifier = Modifier,
	iconColor: Color = LocalContentColor.current
) = Item(stringResource(headline), stringResource(subline), modifier) {
	Icon(
		painter = painterResource(icon),
		contentDescription = null,
		modifier = Modifier.size(30.dp),
		tint = iconColor,
	)
}

/**
 * A null contentDescription marks the icon as decorative for accessibility. The caller's modifier
 * is applied first, and the 30dp size is appended after it.
 */
@Composable
internal fun DefaultIcon(
	@DrawableRes icon: Int,
	modifier: Modifier = Modifier,
	iconColor: Color = LocalContentColor.current
) {
	Icon(
		painter = painterResource(icon),
		contentDescription = null,
		modifier = modifier.size(30.dp),
		tint = iconColor,
	)
}

/**
 * The fixed 64dp icon box aligns its content top-end, so icons sit against the text column and
 * line up with the headline's first line.
 */
@Composable
internal fun Item(
	headline: String,
	subline: String,
	modifier: Modifier = Modifier,
	icon: @Composable BoxScope.() -> Unit
) = Row(
	modifier = modifier,
	verticalAlignment = Alignment.Top
) {
	Box(
		modifier = Modifier.width(64.dp),
		contentAlignment = Alignment.TopEnd,
		content = icon
	)
	Column(
		modifier = Modifier.padding(start = 12.dp, end = 40.dp),
	) {
		// Both texts go through rememberAnnotatedStringWithIcons and are given iconInlineContent,
		// so the strings can carry inline icons.
		Text(
			text = rememberAnnotatedStringWithIcons(headline),
			style = EloTheme.typography.button,
			inlineContent = iconInlineContent
		)
		// Material Text takes its default colour from LocalContentColor, so this makes only the
		// subline use the neutral dark colour.
		CompositionLocalProvider(LocalContentColor provides EloTheme.colors.neutralDarkColor) {
			Text(
				text = rememberAnnotatedStringWithIcons(subline),
				style = EloTheme.typography.caption,
				inlineContent = iconInlineContent
			)
		}
	}
}
