package com.obledex.app.start

import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.annotation.GraphicsMode
import java.io.File

/**
 * The program's start (see README): boots the app and plays the user's steps from the file that
 * -Dsteps names, printing what the screen shows after each. One step a line:
 *   wait SECONDS | tap TEXT | type [FIELD:] TEXT | back | screenshot FILE.png | # a comment
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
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
				"tap" -> driver.tap(argument)
				"type" -> if (':' in argument) {
					driver.type(argument.substringBefore(':').trim(), argument.substringAfter(':').trim())
				} else {
					driver.type(null, argument)
				}
				"back" -> driver.back()
				"screenshot" -> driver.screenshot(File(argument)).also { println("screenshot written to ${File(argument).absolutePath}") }
				else -> error("unknown step: $line")
			}
			show(line, driver)
		}
	}

	private fun show(step: String, driver: AppDriver) {
		println("== after: $step")
		println("screen: ${driver.activity.javaClass.simpleName}")
		driver.screenTexts().forEach { println("  $it") }
	}
}
