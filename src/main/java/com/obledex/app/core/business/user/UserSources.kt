package com.obledex.app.core.business.user

/**
 * Quellen, aus denen ein User stammen kann.
 */
object UserSources {

    /**
     * Der User stammt aus Elo.
     */
    const val ELO = "Elo"

}
