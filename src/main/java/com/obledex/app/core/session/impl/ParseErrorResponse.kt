/*
 * Turns a possibly null ErrorResponse into an AuthenticationException. For the UserIsSuspended
 * code it returns the UserIsSuspendedException subtype. A missing code or message is filled with
 * fixed fallback text.
 */
package com.obledex.app.core.session.impl

import com.obledex.app.core.json.JsonUtils
import com.obledex.app.core.session.api.AuthenticationException
import com.obledex.app.core.session.api.UserIsSuspendedException
import kotlin.reflect.typeOf

object ParseErrorResponse {

    operator fun invoke(error: ErrorResponse?, jsonUtils: JsonUtils): AuthenticationException {
        return if (error?.code == "UserIsSuspended") {
            val data: SuspensionData? = runCatching {
                // The data string is parsed as SuspensionData, using an empty JSON object when
                // data is absent. Any parse failure is caught and leaves date and userId null.
                jsonUtils.deserialize<SuspensionData>(error.data ?: "{}", typeOf<SuspensionData>())
            }.getOrNull()

            UserIsSuspendedException(
                code = error.code,
                name = error.name,
                message = error.message ?: "no further information available",
                correlationId = error.correlationId,
                date = data?.date,
                userId = data?.userId
            )
        } else {
            AuthenticationException(
                code = error?.code ?: "UnknownError",
                name = error?.name,
                message = error?.message ?: "no further information available",
                correlationId = error?.correlationId
            )
        }
    }
}
