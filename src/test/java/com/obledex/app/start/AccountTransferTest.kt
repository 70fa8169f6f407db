package com.obledex.app.start

import com.obledex.app.core.application.ActorManager
import com.obledex.app.feature.accounttransfer.R
import com.obledex.app.feature.accounttransfer.ui.monthMillis
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode
import org.threeten.bp.Instant
import org.threeten.bp.ZoneId
import org.threeten.bp.ZonedDateTime

/**
 * The account transfer, with a transfer configuration in Remote Config: after sign-up the app
 * presents it; "Transfer" waits for the consent's box (a point with no text), then the choice is
 * sent and saved on the player's user.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class AccountTransferTest {
	@Test
	fun transferPresentedAndAccepted() {
		System.setProperty("gameserver.data", "examples/account-transfer.json")
		val driver = AppDriver()
		driver.signUp("mover")
		val text = { id: Int -> driver.activity.getString(id) }
		val transfer = text(R.string.account_transfer_check_give_consent)
		driver.waitUntil { transfer in it }

		driver.tap(transfer)
		assertTrue(text(R.string.account_transfer_acknowledge_title) !in driver.screenTexts())
		driver.tap(64f, 335f)
		driver.tap(transfer)
		driver.waitUntil { text(R.string.account_transfer_acknowledge_title) in it }
		assertEquals("Transfer", GlobalContext.get().get<ActorManager>().actorUser.value?.dataTransferOption)
	}

	@Test
	fun leapDayDeletionDateInACommonYear() {
		val zone = ZoneId.systemDefault()
		val leapDay = ZonedDateTime.of(2024, 2, 29, 0, 0, 0, 0, zone)
		assertEquals(leapDay.toLocalDate(), Instant.ofEpochMilli(leapDay.monthMillis).atZone(zone).toLocalDate())
	}
}
