/*
 * Cancels the job held in a shared mutable reference; a null reference does nothing.
 */
package com.obledex.app.chat.data

import com.obledex.app.core.business.chat.Chat
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.FlowCollector
import kotlin.jvm.internal.Ref

private fun FlowCollector<Chat>.cancelEnterChatJob(
    job: Ref.ObjectRef<Job?>,
    cause: Throwable?,
) {
    job.element?.cancel()
}
