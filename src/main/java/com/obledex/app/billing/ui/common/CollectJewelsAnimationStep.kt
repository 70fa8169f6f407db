/*
 * Stages of the collect-jewels animation, declared in order from Initial to Finished.
 */
package com.obledex.app.billing.ui.common

enum class CollectJewelsAnimationStep { Initial, Appear, Collecting, Disappear, Finished }
