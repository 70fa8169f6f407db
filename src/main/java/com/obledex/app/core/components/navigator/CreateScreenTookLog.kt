/*
 * Lazily built log message reporting how long creating the screen for a destination took, read
 * from the duration held in the TimedValue.
 */
package com.obledex.app.core.components.navigator

import com.obledex.app.core.logging.LogFormatter
import kotlin.time.ExperimentalTime
import kotlin.time.TimedValue

@OptIn(ExperimentalTime::class)
internal class CreateScreenTookLog(private val destination: NavigationDestination, private val timed: TimedValue<AbstractScreen>) : (LogFormatter) -> String {
    override fun invoke(formatter: LogFormatter): String {
        // The duration is printed in Duration's own text form, such as 12.3ms.
        return "createScreen: creating view model for $destination took ${timed.duration}"
    }
}
