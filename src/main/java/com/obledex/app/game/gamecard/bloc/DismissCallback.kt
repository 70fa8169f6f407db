/*
 * Wraps the bloc's dismiss handler as a plain no-argument function value.
 */
package com.obledex.app.game.gamecard.bloc

internal class DismissCallback(
    private val bloc: GameCardBloc,
) : () -> Unit {

    override fun invoke() {
        bloc.onDismiss.invoke()
    }
}
