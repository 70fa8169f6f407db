/*
 * Declares the navigation targets a screen switcher offers; only showSurvey is suspending, so only
 * it must be called from a coroutine.
 */
package com.obledex.app.core.components.screenswitcher.viewmodel

import com.obledex.app.core.business.chat.ChatId
import com.obledex.app.core.session.api.UserIsSuspendedException

interface EloScreens {
    fun gotoFaq()
    fun gotoPrivacyPolicy()
    fun gotoTermsAndConditions()
    suspend fun showSurvey(token: String)
    fun reportChatContent(chatId: ChatId, content: String, userId: String?)
    fun requestNewPassword()

    fun gotoProvideFeedback(attributes: Map<String, String> = emptyMap())

    fun gotoActorSuspended(error: UserIsSuspendedException)

    /**
     * page defaults to PLAY_STORE_APP_PAGE (0); PLAY_STORE_SUBSCRIPTIONS_PAGE (1) is the other
     * page value defined in the companion.
     */
    fun gotoPlayStore(page : Int = PLAY_STORE_APP_PAGE)

    companion object {

        const val PLAY_STORE_APP_PAGE = 0
        const val PLAY_STORE_SUBSCRIPTIONS_PAGE = 1
    }
}
