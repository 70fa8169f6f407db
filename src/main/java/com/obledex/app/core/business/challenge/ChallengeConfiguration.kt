/*
 * Common shape of challenge configurations: a type plus a configuration id.
 */
package com.obledex.app.core.business.challenge

interface ChallengeConfiguration {
    val type: ChallengeType
    val challengeConfigurationId: String
}
