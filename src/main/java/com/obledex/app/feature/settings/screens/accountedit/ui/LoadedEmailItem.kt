/*
 * Builds the email list item from the Loaded state. ActorEmail gets the edited and server
 * addresses, the validation result and the event callback. On focus, a coroutine on the captured
 * scope waits 500 ms and then scrolls the list.
 */
package com.obledex.app.feature.settings.screens.accountedit.ui

import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.foundation.lazy.LazyListState
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import com.obledex.app.feature.settings.AccountEditAction
import com.obledex.app.feature.settings.ui.accountedit.bloc.AccountEditEvent
import com.obledex.app.feature.settings.ui.accountedit.bloc.AccountEditState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlin.time.Duration.Companion.milliseconds

internal class LoadedEmailItem(
    private val state: AccountEditState.Loaded,
    private val onEvent: (AccountEditEvent) -> Unit,
    private val scope: CoroutineScope,
    private val lazyListState: LazyListState
) : @Composable LazyItemScope.() -> Unit {

    @Composable
    override fun invoke(scope: LazyItemScope) = with(scope) {
        ActorEmail(
            emailChanged = state.emailChanged,
            serverEmailAddress = state.mailAddress.address,
            email = state.currentMailAddress,
            emailValidationResult = state.emailValidation,
            isEditable = state.action == AccountEditAction.EditEmailAddress,
            onEvent = onEvent,
            modifier = Modifier
                .fillParentMaxWidth()
                .padding(top = 15.dp),
            onFocusChanged = {
                // Scrolls the field into view shortly after it gains focus
                if (it.hasFocus) {
                    // The qualified name reaches the CoroutineScope property, because invoke's own
                    // parameter, also named scope, shadows it.
                    this@LoadedEmailItem.scope.launch {
                        delay(500.milliseconds)
                        // Scrolls so that the item at index 3 sits at the start of the visible
                        // list.
                        lazyListState.animateScrollToItem(3)
                    }
                }
            }
        )
    }
}
