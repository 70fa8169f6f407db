/*
 * A callback that starts the view's idle animation again each time it is invoked.
 */
package com.obledex.app.screens.games.view.items

private class PoolMatchItemViewIdleRestart(private val view: PoolMatchItemView) : () -> Unit
{
    override fun invoke() = view.playIdleAnimation()
}
