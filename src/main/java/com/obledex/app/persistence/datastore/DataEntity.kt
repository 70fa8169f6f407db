/*
 * ObjectBox record that holds a payload string in data, tagged by namespace, dataId and timestamp;
 * an id of 0 lets ObjectBox assign one on put.
 */
package com.obledex.app.persistence.datastore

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
