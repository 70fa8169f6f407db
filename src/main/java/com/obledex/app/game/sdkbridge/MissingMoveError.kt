/*
 * Throwable whose message is given text or a MessageLog's string form.
 */
package com.obledex.app.game.sdkbridge

import com.obledex.app.core.business.game.sdkbridge.MessageLog

class MissingMoveError : Throwable {
    constructor(log: MessageLog): this(log.toString())
    constructor(message: String): super(message)
}
