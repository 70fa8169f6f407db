/*
 * Names which message timestamps to use: fed time, update time, or both together.
 */
package com.obledex.app.core.business.chat

enum class MessageFieldSelector {
    FedTime,
    UpdateTime,
    FedAndUpdateTime,
}
