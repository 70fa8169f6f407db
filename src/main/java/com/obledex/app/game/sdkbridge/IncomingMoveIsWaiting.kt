/*
 * An error type that carries a MessageLog and passes it to the SdkBridgeError constructor.
 */
package com.obledex.app.game.sdkbridge

import com.obledex.app.core.business.game.sdkbridge.MessageLog

class IncomingMoveIsWaiting(
    log: MessageLog,
) : SdkBridgeError(log)
