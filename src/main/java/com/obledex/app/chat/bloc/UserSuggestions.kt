/*
 * Builds tag suggestions for the word typed after an '@' in a text field. getUserSearchTerm reads
 * that term from the text before a collapsed cursor. create then runs in a coroutine on the given
 * scope, filters taggable users by the term, the actor and the actor's blacklist, ranks them, and
 * passes the list to onFinished, or null when there is no term or no match.
 */
package com.obledex.app.chat.bloc

import androidx.compose.ui.text.input.TextFieldValue
import com.obledex.app.chat.model.UserSuggestion
import com.obledex.app.core.application.EloApplication
import com.obledex.app.core.business.group.blacklist
import com.obledex.app.core.business.user.SearchUsersUseCase
import com.obledex.app.core.business.user.User
import com.obledex.app.core.business.user.isDeleted
import com.obledex.app.core.utils.AutoCancelJobDelegate
import com.obledex.app.core.utils.levenshtein
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

class UserSuggestions(
    private val application: EloApplication,
    private val coroutineScope: CoroutineScope,
    private val searchUsers: SearchUsersUseCase,
) {

    private var job: Job? by AutoCancelJobDelegate()

    fun create(
        actorUserId: String,
        textFieldValue: TextFieldValue,
        taggableUsers: Collection<User>,
        onFinished: (List<UserSuggestion>?) -> Unit,
    ) {
        job = coroutineScope.launch {
            val term = textFieldValue.getUserSearchTerm()
            if (term == null) {
                onFinished.invoke(null)
                return@launch
            }
            val blacklist = application.groupManager.blacklist(actorUserId)
            val realtimeSuggestions = emptyList<User>()
            // An empty term, when only "@" was typed, keeps every other non-blacklisted user;
            // otherwise the username must contain the term, ignoring case.
            val cachedSuggestions = taggableUsers.filter {
                it.userId != actorUserId && (term.isEmpty() || it.username.contains(term, true)) && !blacklist.contains(it.userId)
            }
            val allSuggestions = (realtimeSuggestions + cachedSuggestions)
                .distinctBy { it.userId }
                .filterNot { it.isDeleted }
                .sortedWith(
                    compareBy<User> { it.username.levenshtein(term, true) }
                        .thenBy(String.CASE_INSENSITIVE_ORDER) { it.username }
                )
                .map { UserSuggestion(it) }

            // An empty result is reported as null, the same as having no term.
            if (allSuggestions.isNotEmpty()) {
                onFinished.invoke(allSuggestions)
            } else {
                onFinished.invoke(null)
            }
        }
    }

    private fun createDispose() {
        job = null
    }
}

internal fun TextFieldValue.getUserSearchTerm(): String? {
    if (!selection.collapsed) {
        return null
    }
    val cursorIndex = selection.min
    if (text.isEmpty() || cursorIndex < 0) {
        return null
    }
    // Scans backward from the character before the cursor, and whitespace ends the scan with null.
    // For "hi @al" with the cursor at 6, index 3 is '@', so "al" is returned; "hi @" with the
    // cursor at 4 gives "".
    loop@for (index in cursorIndex - 1 downTo 0) {
        if (index >= text.length) {
            continue
        }
        if (index != cursorIndex && text[index].isWhitespace()) {
            break@loop
        }
        if (index != cursorIndex && text[index] == '@') {
            val startIndex = index + 1
            if (startIndex >= cursorIndex) {
                // empty username
                return ""
            }
            return text.substring(startIndex, cursorIndex)
        }
    }
    return null
}
