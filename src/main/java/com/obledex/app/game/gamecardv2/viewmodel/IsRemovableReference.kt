/*
 * Bound one-argument reference to GameCardViewModel.isRemovable: invoke forwards its Boolean to
 * the receiver, cast to GameCardViewModel.
 */
package com.obledex.app.game.gamecardv2.viewmodel

import kotlin.jvm.internal.FunctionReferenceImpl

internal class IsRemovableReference(receiver: Any?) : ((Boolean) -> Boolean), FunctionReferenceImpl(1, receiver, GameCardViewModel::class.java, "isRemovable", "isRemovable(Z)Z", 0) {
    override fun invoke(p1: Boolean): Boolean {
        return (receiver as GameCardViewModel).isRemovable(p1)
    }
}
