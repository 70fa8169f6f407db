package com.obledex.app.feature.groups

import com.obledex.app.feature.legacy.R as LegacyR
import com.obledex.app.feature.signup.R as SignupR
import com.obledex.app.start.AppDriver
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode

/**
 * A public room of the tester's data (examples/data/groups.json), as examples/groups-public-room.steps:
 * the Groups tab offers the open rooms, and a new user joins one and reaches its chat.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class PublicRoomTest {
	@Test
	fun aNewUserJoinsAPublicRoom() {
		System.setProperty("gameserver.data", "examples/data")
		val phone = AppDriver()
		phone.openSignUp()
		phone.type(null, "roomie")
		phone.tap(phone.activity.getString(SignupR.string.signup_signin_lets_go))
		phone.waitFor(3.0)
		phone.tap(phone.activity.getString(LegacyR.string.main_navigation_bar_groups))
		phone.waitFor(2.0)
		phone.tap(phone.activity.getString(R.string.groups_browse_room_offers))
		phone.waitFor(2.0)
		phone.tap("Chess corner")
		phone.waitFor(2.0)
		phone.tap(phone.activity.getString(R.string.public_room_join))
		phone.waitFor(3.0)
		val members = phone.activity.resources.getQuantityString(R.plurals.group_chat_members, 3, 3)
		assertTrue("the room's chat: ${phone.screenTexts()}", members in phone.screenTexts())
	}
}
