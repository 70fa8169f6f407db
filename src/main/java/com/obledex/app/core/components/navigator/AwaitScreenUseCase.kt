package com.obledex.app.core.components.navigator

interface AwaitScreenUseCase {

    /**
     * Suspends until the current screen passes filter and every enabled check.
     */
    suspend operator fun invoke(
        /**
         * Indicates if the screen should respect focus mode, which means no blocking screen should be shown when a
         * player is inside a match.
         */
        respectFocusMode: Boolean = true,
        awaitDesktop: Boolean = true,
        filter: (NavigationBackStackEntry) -> Boolean,
    ): NavigationBackStackEntry?

}
