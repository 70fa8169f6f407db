package com.obledex.app.core.business.group

/**
 * Operations with [GroupFlag] values.
 */
enum class GroupFlagOperator {

    /**
     * Flag added.
     */
    Set,

    /**
     * Flag removed.
     */
    Clear;

    /**
     * Clear(3, Pinned) returns 2, and Set(2, Pinned) returns 3; other bits are unchanged.
     */
    operator fun invoke(src: Int, operand: Int): Int = when (this) {
        Set -> src or operand
        Clear -> src and operand.inv()
    }

}
