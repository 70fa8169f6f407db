/*
 * Invokes a session command expecting type T and pairs the returned event with its data cast to T;
 * data of another type makes the cast throw.
 */
package com.obledex.app.core.business.group

import com.obledex.app.core.session.api.Command
import com.obledex.app.core.session.api.TypedEvent

internal suspend inline fun <reified T : Any> DefaultGroupManager.invokeCommandEvent(
    command: Command,
    persist: Boolean,
) = sessionManager.invoke(command, persist, *arrayOf(T::class)).let { TypedEvent(it, it.data as T) }
