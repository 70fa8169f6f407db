/*
 * Sets voteClicked to true and then runs the wrapped onClick, so the flag is already set while
 * onClick runs.
 */
package com.obledex.app.screens.gameoftheweek.view

import androidx.compose.runtime.MutableState

class VotableGameVoteClick(
    private val voteClicked: MutableState<Boolean>,
    private val onClick: () -> Unit,
) : () -> Unit {

    override fun invoke() {
        voteClicked.value = true
        onClick()
    }
}
