/*
 * Handles the EloScreens navigation requests by sending each one either to an in-app screen
 * through EloNavigation or to an external ACTION_VIEW intent started from the activity held by
 * EloActivity. Every external launch uses a null-safe activity reference, so it does nothing when
 * no activity is attached. The FAQ and terms links fall back from the device language to English,
 * then to the configured EloUrls value.
 */
package com.obledex.app

import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import com.obledex.app.core.android.lifecycle.EloActivity
import com.obledex.app.core.application.ApplicationScope
import com.obledex.app.core.application.EloUrls
import com.obledex.app.core.application.asActionViewIntent
import com.obledex.app.core.business.chat.ChatId
import com.obledex.app.core.components.navigator.BugreportArgs
import com.obledex.app.core.components.navigator.EloNavigation
import com.obledex.app.core.components.screen.ScreenName
import com.obledex.app.core.components.screenswitcher.viewmodel.EloScreens
import com.obledex.app.core.domain.usecases.TakeScreenshotUseCase
import com.obledex.app.core.session.api.UserIsSuspendedException
import java.util.Locale
import kotlin.coroutines.resume
import kotlinx.coroutines.launch
import kotlinx.coroutines.suspendCancellableCoroutine

class DefaultEloScreens(
    private val eloUrls: EloUrls,
    private val eloActivity: EloActivity,
    private val navigator: EloNavigation,
    private val takeScreenshot: TakeScreenshotUseCase,
    private val applicationScope: ApplicationScope,
) : EloScreens {

    override suspend fun showSurvey(token: String) {
        // The continuation is resumed straight away, so the call returns without waiting on
        // anything.
        suspendCancellableCoroutine<Unit> { continuation ->
            continuation.resume(Unit)
        }
    }

    override fun reportChatContent(chatId: ChatId, content: String, userId: String?) {
        // The report runs in the application-wide scope, and the screenshot is awaited first, so
        // the Bugreport screen opens only after the screenshot call returns.
        applicationScope.launch {
            val screenshotUri = takeScreenshot()
            // All three Offending attributes are always present, and a null userId is stored as a
            // placeholder string rather than left out.
            val args = BugreportArgs(
                screenshot = screenshotUri,
                attributes = mapOf(
                    "OffendingChatId" to chatId.value,
                    "OffendingContent" to content,
                    "OffendingUserId" to (userId ?: "<empty>")
                )
            )

            navigator.navigate(ScreenName.Bugreport, args)
        }
    }

    override fun gotoPrivacyPolicy() {
        eloActivity.activity?.startActivity(eloUrls.privacyPolicy.asActionViewIntent())
    }

    override fun gotoFaq() {
        val lang = Locale.getDefault()
        // The lookup key is the lowercase language code, so a German locale gives "de". If that
        // key is missing, the "en" entry is used, and eloUrls.faq only when both are missing.
        val url = PublicEloUrls.faq[lang.language] ?: PublicEloUrls.faq["en"] ?: eloUrls.faq
        val intent = url.asActionViewIntent()
        eloActivity.activity?.startActivity(intent)
    }

    override fun gotoTermsAndConditions() {
        val lang = Locale.getDefault()
        val url =
            PublicEloUrls.termsAndConditions[lang.language] ?: PublicEloUrls.termsAndConditions["en"]
            ?: eloUrls.termsAndConditions
        val intent = url.asActionViewIntent()
        eloActivity.activity?.startActivity(intent)
    }

    override fun gotoActorSuspended(error: UserIsSuspendedException) {
        navigator.navigate(
            ScreenName.ActorSuspended,
            BugreportArgs(
                attributes = buildMap {
                    // UserId is put only when the exception carries one, so the attribute map may
                    // be empty.
                    error.userId?.let { put("UserId", it) }
                }
            )
        )
    }

    override fun requestNewPassword() {
        navigator.navigate(ScreenName.RequestPassword)
    }

    override fun gotoPlayStore(page: Int) {

        // Page 1 opens the subscriptions page, anything else the app's store listing;
        // the market:// link is tried first, the web link is the fallback.
        val eloUrls = mutableListOf<String>()
        if (page == 1) {
            eloUrls += "market://account/subscriptions"
            eloUrls += "https://play.google.com/store/account/subscriptions"
        } else {
            eloUrls += "market://details"
            eloUrls += "https://play.google.com/store/apps/details"
        }

        try {
            val intent = eloUrls.first().rateIntentForUrl()
            eloActivity.activity?.startActivity(intent)
        } catch (anfe: ActivityNotFoundException) {
            val intent = eloUrls.last().rateIntentForUrl()
            eloActivity.activity?.startActivity(intent)
        }
    }

    override fun gotoProvideFeedback(attributes: Map<String, String>) {
        navigator.navigate(ScreenName.Bugreport, BugreportArgs(attributes = attributes))
    }

    private fun String.rateIntentForUrl(): Intent {
        val url = "$this?id=${"com.obledex.app"}"
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
        // NO_HISTORY keeps the store out of the back stack once the user leaves it. NEW_DOCUMENT
        // together with MULTIPLE_TASK opens it as its own task.
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY or Intent.FLAG_ACTIVITY_MULTIPLE_TASK or Intent.FLAG_ACTIVITY_NEW_DOCUMENT)
        return intent
    }
}
