/*
 * Builds the match-context error log message, reading the bloc's reloaded flag when invoked.
 */
package com.obledex.app.game.gamecard.bloc

import com.obledex.app.core.logging.LogFormatter

class ObserveMatchErrorsLogFormatter(private val bloc: GameCardBloc) : (LogFormatter) -> String {

  override fun invoke(formatter: LogFormatter): String = "error in match context: reloaded=${bloc.reloaded}"
}
