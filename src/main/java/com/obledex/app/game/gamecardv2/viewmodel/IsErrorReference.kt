/*
 * Bound reference to GameCardViewModel.isError: invoke calls it on the receiver given at
 * construction.
 */
package com.obledex.app.game.gamecardv2.viewmodel

import kotlin.jvm.internal.FunctionReferenceImpl

internal class IsErrorReference(receiver: Any?) : (() -> Boolean), FunctionReferenceImpl(0, receiver, GameCardViewModel::class.java, "isError", "isError()Z", 0) {
    override fun invoke(): Boolean {
        return (receiver as GameCardViewModel).isError()
    }
}
