package com.obledex.app.start

import android.view.View
import android.view.ViewGroup
import androidx.compose.ui.node.RootForTest
import androidx.compose.ui.semantics.SemanticsActions
import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import com.obledex.app.feature.settings.R as SettingsR
import com.obledex.app.feature.signup.R as SignupR

/** Signs up with [username] from the start, as a new user does. */
fun AppDriver.signUp(username: String) {
	openSignUp()
	type(null, username)
	tap(activity.getString(SignupR.string.signup_signin_lets_go))
	waitUntil(20.0) { texts -> "Actor Profile" in texts }
}

/** Opens Settings as a user does: the avatar opens the profile, whose settings button (an icon) sits at 296 30. */
fun AppDriver.openSettings() {
	tap("Actor Profile")
	waitUntil(20.0) { texts -> texts.any { it.endsWith("(You)") } }
	tap(296f, 30f)
	waitUntil(20.0) { texts -> activity.getString(SettingsR.string.settings_feedback_section) in texts }
}

/** Lets the app run until what the screen shows meets [shown], at most [seconds]. */
fun AppDriver.waitUntil(seconds: Double = 10.0, shown: (List<String>) -> Boolean) {
	var waited = 0.0
	while (!shown(screenTexts()) && waited < seconds) {
		waitFor(0.5)
		waited += 0.5
	}
}

/**
 * Scrolls the screen's list as a finger does until [text] shows (a list composes only what is in
 * view), at most [steps] screens.
 */
fun AppDriver.scrollTo(text: String, steps: Int = 10) {
	repeat(steps) {
		if (text in screenTexts()) return
		val list = lists(activity.window.decorView).lastOrNull() ?: error("nothing to scroll to '$text'")
		list.config[SemanticsActions.ScrollBy].action?.invoke(0f, activity.window.decorView.height / 2f)
		waitFor(0.5)
	}
	check(text in screenTexts()) { "no '$text' in ${screenTexts()}" }
}

private fun lists(view: View): List<SemanticsNode> = when (view) {
	is RootForTest -> buildList {
		fun each(node: SemanticsNode) {
			if (node.config.getOrNull(SemanticsProperties.VerticalScrollAxisRange) != null && node.config.getOrNull(SemanticsActions.ScrollBy) != null) add(node)
			node.children.forEach(::each)
		}
		each(view.semanticsOwner.unmergedRootSemanticsNode)
	}
	is ViewGroup -> (0 until view.childCount).flatMap { lists(view.getChildAt(it)) }
	else -> emptyList()
}
