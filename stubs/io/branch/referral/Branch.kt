// Stand-in for the Branch SDK (io.branch.referral): no Branch server, so sessions open with no referral and links can't be made.
package io.branch.referral

import android.app.Activity
import android.content.Context
import android.net.Uri
import org.json.JSONObject

class Branch private constructor() {

    class InitSessionBuilder internal constructor(private val activity: Activity) {
        private var callback: BranchReferralInitListener? = null

        fun withCallback(callback: BranchReferralInitListener) = apply { this.callback = callback }

        fun withData(data: Uri?) = this

        /** No server answers: the session opens without a clicked link. */
        fun init() {
            callback?.onInitFinished(JSONObject().put("+clicked_branch_link", false), null)
        }

        fun reInit() = init()
    }

    fun interface BranchReferralInitListener {
        fun onInitFinished(referringParams: JSONObject?, error: BranchError?)
    }

    fun interface BranchLinkCreateListener {
        fun onLinkCreate(url: String?, error: BranchError?)
    }

    companion object {
        private val instance = Branch()

        @JvmStatic
        fun getAutoInstance(context: Context): Branch = instance

        @JvmStatic
        fun sessionBuilder(activity: Activity) = InitSessionBuilder(activity)
    }
}

class BranchError(val message: String, val errorCode: Int) {
    override fun toString() = "BranchError($errorCode: $message)"

    companion object {
        const val ERR_BRANCH_NO_CONNECTIVITY = -113
    }
}
