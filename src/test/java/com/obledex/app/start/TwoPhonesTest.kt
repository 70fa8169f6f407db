package com.obledex.app.start

import com.obledex.app.feature.friends.R as FriendsR
import com.obledex.app.feature.groups.R as GroupsR
import com.obledex.app.feature.legacy.R as LegacyR
import com.obledex.app.feature.signup.R as SignupR
import com.obledex.app.start.Phones.waitForText
import gameserver.GameServer
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.JUnitCore
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode
import java.io.File
import java.lang.management.ManagementFactory

/**
 * Two phones, one server: user A's start signs up and creates a group; a second start with the same
 * server state file, another phone in a process of its own (Koin, androidx.startup and WorkManager
 * are one to a process), signs up user B, who finds A by name in the friends search; A's group is
 * still held in the state file.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class TwoPhonesTest {
	@Test
	fun aSecondPhoneMeetsWhatTheFirstSent() {
		val state = File.createTempFile("gameserver-state", ".json").apply { delete(); deleteOnExit() }
		System.setProperty("gameserver.state", state.path)
		val phone = AppDriver()
		phone.signUp("alice")
		phone.tap(phone.activity.getString(LegacyR.string.main_navigation_bar_groups))
		phone.waitFor(2.0)
		phone.tap(phone.activity.getString(GroupsR.string.groups_create_banner_button))
		phone.waitFor(1.0)
		phone.type(phone.activity.getString(GroupsR.string.update_group_change_name_hint), "Game night")
		phone.tap(phone.activity.getString(GroupsR.string.create_group_button_label))
		phone.waitUntil(30.0) { synchronized(GameServer) { GameServer.table("groups").values.any { it["name"] == "Game night" } } }

		val (exit, output) = startAnotherPhone(SecondPhone::class.java)
		assertEquals(output, 0, exit)
		val groups = JSONObject(state.readText()).getJSONObject("groups")
		assertTrue("the groups in $state: $groups", groups.keys().asSequence().any { groups.getJSONObject(it).getString("name") == "Game night" })
	}

	/** User B's phone, which [TwoPhonesTest] starts in a process of its own. */
	@RunWith(RobolectricTestRunner::class)
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	class SecondPhone {
		@Test
		fun findsTheFirstUserByName() {
			val phone = AppDriver()
			phone.signUp("bob")
			phone.tap(phone.activity.getString(LegacyR.string.main_navigation_bar_friends))
			phone.waitFor(2.0)
			phone.tap(283f, 28f) // the friends tab's search button, beside the avatar
			phone.waitFor(1.0)
			phone.type(phone.activity.getString(FriendsR.string.friends_search_hint), "ali")
			phone.waitForText("alice")
			assertTrue("alice in ${phone.screenTexts()}", "alice" in phone.screenTexts())
		}
	}

	private companion object {
		fun AppDriver.signUp(name: String) {
			openSignUp()
			type(null, name)
			tap(activity.getString(SignupR.string.signup_signin_lets_go))
			waitFor(3.0)
		}

		/** Runs [test] in a new JVM with this one's class path, JVM options and settings (the server's state file among them). */
		fun startAnotherPhone(test: Class<*>): Pair<Int, String> {
			val settings = System.getProperties().stringPropertyNames()
				.filter { name -> listOf("robolectric.", "maven.", "elo.", "gameserver.").any { name.startsWith(it) } && name != "elo.server" }
				.map { "-D$it=${System.getProperty(it)}" }
			val command = listOf(File(System.getProperty("java.home"), "bin/java").path) + ManagementFactory.getRuntimeMXBean().inputArguments +
				settings + listOf("-cp", System.getProperty("java.class.path"), JUnitCore::class.java.name, test.name)
			val process = ProcessBuilder(command).redirectErrorStream(true).start()
			val output = process.inputStream.bufferedReader().readText()
			return process.waitFor() to output.takeLast(4000)
		}
	}
}
