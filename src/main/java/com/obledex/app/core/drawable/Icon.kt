/*
 * Defines a closed set of icon values, each a data class whose only state is an optional tint that
 * overrides the tint property required by TintedImage. Because Icon is sealed, a when expression
 * over it can be exhaustive, so adding a subclass forces each such when to handle it.
 */
package com.obledex.app.core.drawable

sealed class Icon : TintedImage {
    /**
     * Equality compares type and tint, so NavigateBack() equals NavigateBack(null) but not
     * NavigateBack with a non-null tint, nor NavigateNext().
     */
    data class NavigateBack(override val tint: Tint? = null) : Icon()
    data class NavigateNext(override val tint: Tint? = null) : Icon()
    data class Search(override val tint: Tint? = null) : Icon()
    data class GroupAdd(override val tint: Tint? = null) : Icon()
    data class PersonAdd(override val tint: Tint? = null) : Icon()
    data class Plus(override val tint: Tint? = null) : Icon()
    data class Close(override val tint: Tint? = null) : Icon()
    data class Check(override val tint: Tint? = null) : Icon()
    data class InfoCircle(override val tint: Tint? = null) : Icon()
    data class Play(override val tint: Tint? = null) : Icon()
    data class Settings(override val tint: Tint? = null) : Icon()
    data class Lock(override val tint: Tint? = null) : Icon()
    data class StarFilled(override val tint: Tint? = null) : Icon()
    data class ExpandMore(override val tint: Tint? = null) : Icon()
    data class ExpandLess(override val tint: Tint? = null) : Icon()
    data class Chat(override val tint: Tint? = null) : Icon()
    data class Spinning(override val tint: Tint? = null) : Icon()
    data class GroupAdmin(override val tint: Tint? = null) : Icon()
    data class Key(override val tint: Tint? = null) : Icon()
    data class ChevronRight(override val tint: Tint? = null) : Icon()
}
