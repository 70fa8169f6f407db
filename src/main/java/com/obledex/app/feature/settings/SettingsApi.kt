/*
 * Declares SettingsApi, an interface with no members to implement.
 */
package com.obledex.app.feature.settings

interface SettingsApi
