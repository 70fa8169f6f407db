/*
 * Sets or clears the given flag bits on a copy: flags 5 with Clear of 4 gives 1.
 */
package com.obledex.app.core.business.group

internal fun Group.applyGroupFlags(operator: GroupFlagOperator, flags: Int): Group = copy(
    flags = when (operator) {
        GroupFlagOperator.Set -> this.flags or flags
        GroupFlagOperator.Clear -> this.flags and flags.inv()
    },
)
