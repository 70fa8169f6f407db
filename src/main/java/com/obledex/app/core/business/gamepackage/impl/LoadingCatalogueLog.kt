package com.obledex.app.core.business.gamepackage.impl

import com.obledex.app.core.logging.LogFormatter

/** Emitted when a fresh catalogue is loaded from the package service. */
internal object LoadingCatalogueLog : ((LogFormatter) -> String) {
    /**
     * A single shared object, since the fixed message needs no per-call state.
     */
    override fun invoke(formatter: LogFormatter): String {
        return ("loading" + " " + "fresh" + " " + "catalogue" + " " + "from" + " " + "package-service")
    }
}
