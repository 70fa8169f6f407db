package com.obledex.app.core.business.game.sdkbridge

/**
 * Marker interface for SDK message payloads.
 */
public interface SdkMessageData
