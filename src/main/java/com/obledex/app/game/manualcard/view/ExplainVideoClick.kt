/*
 * Click callback that converts the explainVideo string with asActionViewIntent and starts that
 * intent from the given context.
 */
package com.obledex.app.game.manualcard.view

import android.content.Context

import com.obledex.app.core.application.asActionViewIntent

internal class ExplainVideoClick(private val context: Context, private val explainVideo: String) : () -> Unit {
    override operator fun invoke() {
        context.startActivity(explainVideo.asActionViewIntent())
    }
}
