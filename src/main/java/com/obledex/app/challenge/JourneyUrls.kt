/*
 * Holds the base address the challenge module picks per build flavor.
 */
package com.obledex.app.challenge

data class JourneyUrls(val baseUrl: String)
