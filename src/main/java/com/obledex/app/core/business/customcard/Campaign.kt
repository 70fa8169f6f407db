package com.obledex.app.core.business.customcard

import com.obledex.app.core.business.cardstack.CardModel

import java.io.FileNotFoundException

/**
 * A class which shows a custom card shortly after [listen] is called.
 */
interface Campaign {
    /**
     * True if this campaign should be ranked above of the preset content.
     */
    val showAsFirstCard: Boolean get() = false

    /**
     * The callback will be called shortly after the custom card was consumed,
     * the boolean it's called with indicating whether the card was seen.
     *
     * @param data Data about when the card was shown last.
     * @param callback Callback called when the custom card was consumed.
     * The argument is true when the card was actually visible (it wasn't shadowed by another card),
     * false when the card wasn't seen because it was shadowed.
     */
    fun listen(data: CampaignData?, callback: (Boolean, parameters: Any?) -> Unit)

    /**
     * Create a suitable view model for the campaign.
     *
     * @param campaignId The campaign id needed to trigger the campaign when the view is clicked.
     * @param parameters Optional parameters from [CustomCardManager.triggerCampaign]
     *
     * @throws FileNotFoundException iff the file wasn't found
     */
    @Throws(FileNotFoundException::class)
    @Suppress("RedundantSuspendModifier")
    suspend fun createViewModel(campaignId: String, parameters: Any?): CardModel? = null
}
