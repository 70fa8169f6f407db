package com.obledex.app.core.application

import android.net.Uri
import kotlinx.coroutines.flow.Flow

/**
 * Handler for deep link navigation intents.
 */
interface DeepLinkHandler {

    /**
     * Observable flow of handled deep links.
     */
    val handledDeeplinks: Flow<Uri>

    /**
     * Handle the deep link [uri].
     *
     * @param uri The deep link to handle.
     *
     * @return `true` if the deep link was handled, `false` otherwise.
     */
    fun handleDeeplink(uri: Uri): Boolean

    companion object {
        /**
         * The survey id is appended directly after "id=".
         */
        const val INSTABUG_SURVEY = "elo-games://actions/start_survey?id="
    }
}
