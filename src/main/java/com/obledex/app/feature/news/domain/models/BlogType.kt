/*
 * Names a numeric value for Blog.blogType as a compile-time constant.
 */
package com.obledex.app.feature.news.domain.models

object BlogType {
    const val WelcomeNews = 2
}
