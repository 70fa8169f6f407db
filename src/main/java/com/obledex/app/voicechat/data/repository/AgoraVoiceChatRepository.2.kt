package com.obledex.app.voicechat.data.repository

import io.agora.rtc2.IRtcEngineEventHandler

/**
 * Compact one-line rendering of a volume report's uid, volume and vad, so each speaker report fits
 * in a single log line.
 */
private fun IRtcEngineEventHandler.AudioVolumeInfo.asString(): String = "(uid=$uid; volume=$volume; vad=$vad)"
