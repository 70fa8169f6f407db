package com.obledex.app.chat

import androidx.compose.runtime.Composer
import androidx.compose.runtime.internal.composableLambdaInstance
import androidx.compose.runtime.isTraceInProgress
import androidx.compose.runtime.sourceInformation
import androidx.compose.runtime.traceEventEnd
import androidx.compose.runtime.traceEventStart
import com.obledex.app.chat.emojis.ui.SelectEmoji
import com.obledex.app.chat.reactions.ui.MessageReactions

@Suppress("UNCHECKED_CAST")
object `ComposableSingletons$ChatModuleKt` {
    /**
     * Built once as a singleton; its key must equal the key passed to traceEventStart below so
     * trace events map to this lambda.
     */
    internal val `lambda$1726917145`: Function2<Composer, Int, Unit> = composableLambdaInstance(
        1726917145,
        false
    ) { composer: Composer, i: Int ->
        sourceInformation(composer, "C84@3940L13:ChatModule.kt#3srlsd")
        // The body runs unless the low two bits of i equal 2; bit 0 is passed as the force flag.
        if (composer.shouldExecute((i and 3) != 2, i and 1)) {
            // Start and end use the same check, so trace events always come in pairs.
            if (isTraceInProgress()) {
                traceEventStart(
                    1726917145,
                    i,
                    -1,
                    "com.obledex.app.chat.ComposableSingletons\$ChatModuleKt.lambda\$1726917145.<anonymous> (ChatModule.kt:84)"
                )
            }
            // Passing 0 as the changed flags gives the callee no stability information.
            SelectEmoji(composer, 0)
            if (isTraceInProgress()) {
                traceEventEnd()
            }
        } else {
            // Skipping keeps this group's slots unchanged from the last composition.
            composer.skipToGroupEnd()
        }
    } as Function2<Composer, Int, Unit>

    internal val `lambda$443005978`: Function2<Composer, Int, Unit> = composableLambdaInstance(
        443005978,
        false
    ) { composer: Composer, i: Int ->
        sourceInformation(composer, "C87@4108L18:ChatModule.kt#3srlsd")
        if (composer.shouldExecute((i and 3) != 2, i and 1)) {
            if (isTraceInProgress()) {
                traceEventStart(
                    443005978,
                    i,
                    -1,
                    "com.obledex.app.chat.ComposableSingletons\$ChatModuleKt.lambda\$443005978.<anonymous> (ChatModule.kt:87)"
                )
            }
            MessageReactions(composer, 0)
            if (isTraceInProgress()) {
                traceEventEnd()
            }
        } else {
            composer.skipToGroupEnd()
        }
    } as Function2<Composer, Int, Unit>
}
