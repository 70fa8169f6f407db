/*
 * Builds the debug text for a failed user-link generation, ignoring the LogFormatter and embedding
 * the error and URL.
 */
package com.obledex.app.invitation

import com.obledex.app.core.logging.LogFormatter
import io.branch.referral.BranchError

internal class UserLinkErrorLogMessage(
    private val error: BranchError,
    private val url: String?
) : (LogFormatter) -> String {

    override fun invoke(debug: LogFormatter): String {
        return "unable to create user link: $error (url=$url)"
    }

}
