package com.obledex.app.core.session.api

import com.obledex.app.core.utils.IdUtils

/**
 * @param commandId A unique random ID for each command instance, generated unless given.
 */
data class Command(
    val name: String,
    val version: String = "1",
    val commandId: String = IdUtils.generateCommandId(),
    val data: Any? = null,
)
