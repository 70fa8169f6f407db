/*
 * Exposes a Flow of User as a Flow of language lists: each collect call collects the wrapped flow
 * through a new LanguagesCollector.
 */
package com.obledex.app.feature.puzzle.data.repository

import com.obledex.app.core.business.user.User
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

class LanguagesFlow(
    private val flow: Flow<User>,
) : Flow<List<String>> {
    override suspend fun collect(collector: FlowCollector<List<String>>) =
        flow.collect(LanguagesCollector(collector))
}
