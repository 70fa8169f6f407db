/*
 * Turns a MessageType and an optional payload into the matching SdkMessage object, so callers need
 * not know each message class.
 */
package com.obledex.app.game.sdkbridge

import com.obledex.app.core.business.game.sdkbridge.DictionaryResponseData
import com.obledex.app.core.business.game.sdkbridge.InitData
import com.obledex.app.core.business.game.sdkbridge.MoveInData
import com.obledex.app.core.business.game.sdkbridge.MoveOutData
import com.obledex.app.core.business.game.sdkbridge.SelectPlayerData
import com.obledex.app.core.business.game.sdkbridge.SoundCompleteData
import com.obledex.app.core.business.game.sdkbridge.UpdatePlayerNameData

internal class SdkMessageFactory {
  /**
   * Types that carry a payload cast data with as, which throws if data is null or of another
   * class. PAUSE and RUN ignore data, so the null default suits only them. Each message is built
   * with the same type passed in.
   */
  fun create(type: MessageType, data: Any? = null): SdkMessage {
    return when (type) {
      MessageType.MESSAGE_INIT_GAME -> InitGameMessage(type, data as InitData)
      MessageType.MESSAGE_PAUSE -> PauseMessage(type)
      MessageType.MESSAGE_RUN -> RunMessage(type)
      MessageType.MESSAGE_MOVE_IN -> MoveInMessage(type, data as MoveInData)
      MessageType.MESSAGE_MOVE_OUT -> MoveOutMessage(type, data as MoveOutData)
      MessageType.MESSAGE_SOUND_COMPLETE -> SoundCompleteMessage(type, data as SoundCompleteData)
      MessageType.MESSAGE_SELECT_PLAYER -> SelectPlayerMessage(type, data as SelectPlayerData)
      MessageType.MESSAGE_UPDATE_PLAYER_NAME -> UpdatePlayerNameMessage(type, data as UpdatePlayerNameData)
      MessageType.MESSAGE_DICTIONARY_RESPONSE -> DictionaryResponseMessage(type, data as DictionaryResponseData)
      MessageType.MESSAGE_BUTTON_CLICK -> ButtonClickMessage(type, data as ButtonClickData)
      else -> TODO()
    }
  }
}
