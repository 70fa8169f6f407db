// Stand-in for the Branch SDK (io.branch.referral): no Branch server. Its links are made here (io.branch.indexing), holding their data in the link itself; a session opened with such a link hands that data back as a clicked link's, others open with no referral.
package io.branch.referral

import android.app.Activity
import android.content.Context
import android.net.Uri
import org.json.JSONObject

class Branch private constructor() {

    class InitSessionBuilder internal constructor(private val activity: Activity) {
        private var callback: BranchReferralInitListener? = null
        private var data: Uri? = null

        fun withCallback(callback: BranchReferralInitListener) = apply { this.callback = callback }

        fun withData(data: Uri?) = apply { this.data = data }

        /** Opens a session with the link given (or the activity's intent's): one of Branch's links hands back its data. */
        fun init() {
            val link = (data ?: activity.intent?.data)?.takeIf { it.host == LINK_HOST && !it.query.isNullOrEmpty() }
            val params = JSONObject().put("+clicked_branch_link", link != null)
            link?.let { uri ->
                uri.queryParameterNames.forEach { params.put(it, uri.getQueryParameter(it)) }
                params.put("~referring_link", uri.toString())
            }
            callback?.onInitFinished(params, null)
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
        /** The host of the links that this stand-in makes: the app's own link domain, which its manifest opens. */
        const val LINK_HOST = "www.app-links.example"

        private val instance = Branch()

        @JvmStatic
        fun getAutoInstance(context: Context): Branch = instance

        @JvmStatic
        fun sessionBuilder(activity: Activity) = InitSessionBuilder(activity)
    }
}

class BranchError(val message: String, val errorCode: Int) {
    override fun toString() = "BranchError($errorCode: $message)"
}
