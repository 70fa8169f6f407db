/*
 * A transform that ignores the group it is given and always returns the fixed target group.
 */
package com.obledex.app.core.business.group

internal class GetGroupTransform(private val target: Group) {
    suspend operator fun invoke(group: Group): Group {
        return target
    }
}
