/*
 * Maps each User emitted upstream to its languages list and hands that list to the wrapped
 * collector.
 */
package com.obledex.app.feature.puzzle.data.repository

import com.obledex.app.core.business.user.User
import kotlinx.coroutines.flow.FlowCollector

class LanguagesCollector(
    private val unsafeFlow: FlowCollector<List<String>>,
) : FlowCollector<User> {

    override suspend fun emit(value: User) =
        unsafeFlow.emit(value.languages)
}
