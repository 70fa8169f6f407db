package com.obledex.app.ui.main

import androidx.compose.runtime.ProduceStateScope

/** Pushes the current `(total, mine)` match count into the produced state. */
private fun ProduceStateScope<Pair<Int, Int>>.setMatchCount(value: Pair<Int, Int>) {
    // The parameter named value shadows the state property, so this is required.
    this.value = value
}
