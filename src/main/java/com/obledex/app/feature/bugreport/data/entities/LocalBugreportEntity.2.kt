package com.obledex.app.feature.bugreport.data.entities

/**
 * Leaves client unset so it takes the "Android" default. mailAddress maps to email and description
 * maps to message.
 */
fun LocalBugreportEntity.asRemoteEntity(
    type: String,
    images: List<String>?,
    tags: List<String>? = null
) = RemoteBugreportEntity(
    type = type,
    userId = userId,
    nickname = nickname,
    clientVersion = clientVersion,
    email = mailAddress,
    message = description,
    images = images,
    logs = logs,
    matchId = matchId,
    round = round,
    attributes = attributes,
    tags = tags,
    matchJson = matchJson,
    matchLogs = matchLogs,
)
