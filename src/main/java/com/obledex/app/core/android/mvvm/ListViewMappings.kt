/*
 * A plain hash map of list view mappings keyed by string.
 */
package com.obledex.app.core.android.mvvm

class ListViewMappings : HashMap<String, ListViewMapping>()
