/*
 * Configuration with only an id; type defaults to an unknown kind named "unknown".
 */
package com.obledex.app.core.business.challenge

import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class UnknownChallengeConfiguration(
    override val challengeConfigurationId: String,
    override val type: ChallengeType = ChallengeType.Unkown("unknown"),
) : ChallengeConfiguration
