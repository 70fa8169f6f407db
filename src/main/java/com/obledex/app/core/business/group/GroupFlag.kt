package com.obledex.app.core.business.group

/**
 * All possible flags of [Group].
 */
object GroupFlag {

    /**
     * Current group should be pinned to the top.
     */
    const val Pinned = 1

    /**
     * User closed a description block - don't show it anymore.
     */
    const val DescriptionDismissed = 1 shl 1

}
