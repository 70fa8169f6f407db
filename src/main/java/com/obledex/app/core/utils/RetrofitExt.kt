package com.obledex.app.core.utils

/**
 * The URL as Retrofit's base URL, which must end in "/" for relative paths to resolve below it:
 * "https://host/v3" gives "https://host/v3/".
 */
val String.retrofitBaseUrl: String
    get() = if (endsWith("/")) this else "$this/"
