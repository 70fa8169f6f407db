package com.obledex.app.core.business.customcard

/**
 * Manager of the available campaigns.
 */
interface CustomCardManager {
    /**
     * Add a campaign to the pool.
     */
    suspend fun addCampaign(campaignId: String, campaign: Campaign)

    /**
     * Remove a campaign from the pool.
     *
     * Can be used when the card should no longer be shown.
     */
    suspend fun removeCampaign(campaignId: String): Campaign?

    /**
     * Get the campaign with a given id.
     */
    suspend fun getCampaign(campaignId: String): Campaign?

    /**
     * Triggers the campaign with the given id.
     *
     * @param parameters Optional parameters which will be passed to the listeners.
     */
    fun triggerCampaign(campaignId: String, parameters: Any? = null)

    /**
     * Removes all campaigns.
     */
    suspend fun resetCampaigns()
}
