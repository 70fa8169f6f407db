package com.obledex.app.chat.bloc

import com.obledex.app.core.business.chat.ChatMessage
import kotlin.math.max

/**
 * The time the server fed the message, or its send time while it is not fed yet.
 */
val ChatMessage.sortTimestamp: Long
    get() = (fedTime ?: sentTime).time

/**
 * The later of the fed and update times; a missing time counts as 0.
 */
val ChatMessage.maxFedOrUpdateTime: Long
    get() = max(fedTime?.time ?: 0L, updateTime?.time ?: 0L)
