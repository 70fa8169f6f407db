/*
 * Renders the daily jewels tile in the shop by handing SpecialProduct the claimable count (zero
 * when nothing is collectable), a price slot and a corner badge. When jewels can be collected, the
 * badge shows and the price slot shows a loyalty label. Otherwise the slot shows a live countdown,
 * in hours and minutes, to 00:01 of the next day by EloClock.
 */
package com.obledex.app.feature.shop.ui.shop

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.material.LocalContentColor
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.produceState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.layout.LayoutCoordinates
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import com.obledex.app.compose.ui.EloTheme
import com.obledex.app.core.utils.EloClock
import com.obledex.app.core.utils.epochMillis
import com.obledex.app.feature.dailystreak.domain.model.DailyJewelsStreak
import com.obledex.app.feature.shop.R
import com.obledex.app.feature.shop.ShopModule
import com.obledex.app.feature.shop.ui.common.LocalShopColors
import kotlin.math.ceil
import kotlin.time.Duration.Companion.hours
import kotlin.time.Duration.Companion.milliseconds
import kotlin.time.Duration.Companion.minutes
import kotlin.time.Duration.Companion.seconds
import kotlin.time.DurationUnit
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import org.threeten.bp.temporal.ChronoField

@Composable
fun JewelsDailyStreak(
	collectable: DailyJewelsStreak.Jewels?,
	busy: Boolean,
	modifier: Modifier = Modifier,
	onClick: (LayoutCoordinates) -> Unit,
) = Box(modifier, contentAlignment = Alignment.TopStart) {
	val product = ShopModule.shopProductUri(1)
	SpecialProduct(
		product,
		busy,
		collectable?.count ?: 0,
		{
			val contentColor = LocalContentColor.current
			// The content color is read before entering ProductPrice and passed down, so AdPrice
			// uses the color of SpecialProduct's price slot.
			ProductPrice(Color.Black.copy(alpha = 0.3f)) { AdPrice(collectable != null, contentColor) }
		},
		onClick = onClick,
		collectable = collectable != null,
		content = {
			if (collectable != null) {
				// The offset shifts the badge 5dp right and 5dp up, so it overhangs the tile's
				// top-right corner.
				ShopFreeBadge(
					Modifier
						.align(Alignment.TopEnd)
						.offset(5.dp, (-5).dp),
					badgeColor = LocalShopColors.current.secondaryColor,
				)
			}
		},
	)
}

@Composable
private fun AdPrice(collectable: Boolean, contentColor: Color) {
	if (!collectable) {
		// Counts down until the next availability, refreshed every 30 seconds
		val timeout by produceState(2.hours) {
			// The target is computed once when the producer starts, so it stays fixed while the
			// loop runs. At 22:30, for example, it is 00:01 tomorrow.
			val next = EloClock.now()
				.plusDays(1) // Demain
				.with(ChronoField.MILLI_OF_DAY, 1.minutes.inWholeMilliseconds) // à 00:01
			while (isActive) {
				val now = EloClock.currentTimeMillis()
				value = (next.epochMillis - now).milliseconds
				// Once the target has passed, the loop stops and keeps the last negative value.
				if (value.isNegative()) break
				delay(30.seconds)
			}
		}
		// Rounds partial minutes up, so 90.2 minutes becomes 91, shown as 1 hour 31 minutes.
		val minutes = ceil(timeout.toDouble(DurationUnit.MINUTES)).toInt()

		Text(
			stringResource(R.string.shop_jewels_ad_available_in, minutes / 60, minutes % 60),
			color = contentColor,
			textAlign = TextAlign.Center,
			style = EloTheme.typography.subtitle2,
		)
	} else {
		Text(
			stringResource(R.string.shop_loyalty_jewels),
			modifier = Modifier.padding(start = 4.dp),
			color = contentColor,
			textAlign = TextAlign.Center,
			style = EloTheme.typography.subtitle2,
		)
	}
}
