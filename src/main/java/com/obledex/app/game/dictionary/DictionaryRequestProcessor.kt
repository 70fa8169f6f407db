/*
 * Defines how a dictionary request is turned into a response, suspending until the answer is
 * ready.
 */
package com.obledex.app.game.dictionary

import com.obledex.app.core.business.game.sdkbridge.DictionaryRequestData
import com.obledex.app.core.business.game.sdkbridge.DictionaryResponseData

interface DictionaryRequestProcessor {
    suspend fun request(data: DictionaryRequestData): DictionaryResponseData
}
