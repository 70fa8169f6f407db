package com.obledex.app.chat.model

import com.obledex.app.core.business.gamepackage.GamePackage

/**
 * Data which has optional match context information associated.
 */
interface WithMatchContext {

    /**
     * Null when the data has no match context associated.
     */
    val gamePackage: GamePackage?

}
