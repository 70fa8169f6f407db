/*
 * Shows a rounded, lightly tinted box with one centred message about which language the actor and
 * the other user can chat in. The first of the actor's languages that the other user also lists is
 * used. If no language is shared, the box names the actor's first language instead, or the device
 * default locale's language when the actor lists none. That message also includes the other user's
 * username.
 */
package com.obledex.app.chat.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.unit.dp

import com.obledex.app.chat.R
import com.obledex.app.compose.ui.EloTheme
import com.obledex.app.core.business.user.User

import java.util.Locale

@Composable
fun ChatLanguage(actor: User, user: User, modifier: Modifier = Modifier) {
    Box(
        modifier
            .background(
                color = LocalChatColors.current.content.copy(alpha = 0.05f),
                shape = RoundedCornerShape(6.dp),
            )
            .padding(all = 6.dp),
        contentAlignment = Alignment.TopStart
    ) {
        // Prefer a language both users share; otherwise fall back to the actor's first language.
        val (commonLangName, speaksCommonLanguage) = remember(actor.languages, user.languages) {
            // The search follows the actor's list order, so actor languages de, en and user
            // languages en, de pick de.
            val commonLang = actor.languages.firstOrNull { it in user.languages }
            if (commonLang != null) {
                // displayLanguage gives the name in the device's default locale, so the text
                // follows the device locale rather than either user's settings.
                Locale(commonLang).displayLanguage to true
            } else {
                (actor.languages.firstOrNull()?.let { Locale(it) } ?: Locale.getDefault()).displayLanguage to false
            }
        }
        val message = if (speaksCommonLanguage)
            stringResource(
                R.string.chat_language_item_both_speak,
                commonLangName
            ) else
            stringResource(
                R.string.chat_language_item_dont_speak,
                user.username,
                commonLangName
            )
        Text(
            message,
            Modifier.align(Alignment.Center),
            color = LocalChatColors.current.content,
            style = EloTheme.typography.body2
        )
    }
}
