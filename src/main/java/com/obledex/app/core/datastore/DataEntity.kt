/*
 * ObjectBox entity holding one JSON string per namespace and dataId, with a timestamp; id 0 lets
 * ObjectBox assign one on put.
 */
package com.obledex.app.core.datastore

import io.objectbox.annotation.Entity
import io.objectbox.annotation.Id

@Entity
class DataEntity {
	@Id
	var id: Long = 0
	var timestamp: Long = 0
	var namespace: String = ""
	var dataId: String = ""
	var data: String = ""
}
