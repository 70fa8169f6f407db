package com.obledex.app.start

import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.Config
import org.robolectric.annotation.GraphicsMode
import java.io.File

/**
 * The program's start (see README): boots the app and plays the user's steps from the file that
 * -Dsteps names, printing what the screen shows after each (and the phone's notifications, the
 * activities that the app started, and what the app sent to a game page). One step a line:
 *   # a comment
 *   wait SECONDS              lets the app run
 *   tap TEXT                  taps the topmost thing that shows TEXT
 *   tap X Y                   taps the point X Y (the pixels of a screenshot's picture) with a finger's touches
 *   tap notification TEXT     taps the shown notification whose title or text is TEXT
 *   press TEXT                a finger held for a second on the topmost thing that shows TEXT (a long press)
 *   swipe X1 Y1 X2 Y2         a finger's fling from the point X1 Y1 to X2 Y2
 *   pick FILE                 picks the picture FILE in the photo picker that the app opened
 *   allow                     taps Allow in the dialog of the permissions that the app asked for
 *   scroll TEXT               scrolls the screen's list down until TEXT shows
 *   type [FIELD:] TEXT        types into the field labelled FIELD, or into the first field
 *   back                      the back key
 *   home                      the home key: the app goes to the background
 *   open URI                  opens a link to the app, as Android hands it to the running activity
 *   push KEY=VALUE,...        a push message with these keys (gcm.notification.title, ...), as Firebase delivers it
 *   game JSON                 the open game page posts JSON to the app, as the page's script does
 *   screenshot FILE.png       writes the screen to a PNG
 * tap TEXT, press and type wait for their text or field to show (at most 30 s), as a user does.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = [GamePageWebView::class])
class Start {
	@Test
	fun run() {
		val steps = System.getProperty("steps")?.takeIf { it.isNotBlank() }?.let { File(it).readLines() } ?: emptyList()
		val driver = AppDriver()
		driver.launch()
		show("start", driver)
		for (line in steps.map { it.trim() }.filter { it.isNotEmpty() && !it.startsWith("#") }) {
			val command = line.substringBefore(' ')
			val argument = line.substringAfter(' ', "").trim()
			when (command) {
				"wait" -> driver.waitFor(argument.toDouble())
				"tap" -> if (argument.startsWith("notification ")) {
					driver.tapNotification(argument.removePrefix("notification ").trim())
				} else if (argument.matches(POINT)) {
					driver.tap(argument.substringBefore(' ').toFloat(), argument.substringAfterLast(' ').toFloat())
				} else {
					driver.tap(argument)
				}
				"type" -> if (':' in argument) {
					driver.type(argument.substringBefore(':').trim(), argument.substringAfter(':').trim())
				} else {
					driver.type(null, argument)
				}
				"swipe" -> argument.split(' ').filter { it.isNotEmpty() }.map { it.toFloat() }.let { (x1, y1, x2, y2) -> driver.swipe(x1, y1, x2, y2) }
				"allow" -> driver.allow()
				"press" -> driver.longPress(argument)
				"pick" -> driver.pick(File(argument))
				"scroll" -> driver.scrollTo(argument)
				"back" -> driver.back()
				"home" -> driver.home()
				"open" -> driver.open(argument)
				"push" -> driver.push(argument.split(',').associate { it.substringBefore('=').trim() to it.substringAfter('=', "").trim() })
				"game" -> driver.game(argument)
				"screenshot" -> driver.screenshot(File(argument)).also { println("screenshot written to ${File(argument).absolutePath}") }
				else -> error("unknown step: $line")
			}
			show(line, driver)
		}
	}

	private fun show(step: String, driver: AppDriver) {
		println("== after: $step")
		println("screen: ${if (driver.atHome) "the phone's home screen" else driver.activity.javaClass.simpleName}")
		if (!driver.atHome) driver.screenTexts().forEach { println("  $it") }
		driver.notifications().forEach { println("notification: $it") }
		driver.opened().forEach { println("opened: $it") }
		driver.sentToPage().forEach { println("to the page: $it") }
	}

	private companion object {
		val POINT = Regex("""\d+(\.\d+)? +\d+(\.\d+)?""")
	}
}
