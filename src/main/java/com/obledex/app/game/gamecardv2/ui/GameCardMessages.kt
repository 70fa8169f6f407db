package com.obledex.app.game.gamecardv2.ui

import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.widthIn
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.derivedStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.produceState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.alpha
import androidx.compose.ui.geometry.Size
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.Outline
import androidx.compose.ui.graphics.Path
import androidx.compose.ui.graphics.Shape
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.text.withStyle
import androidx.compose.ui.unit.Density
import androidx.compose.ui.unit.LayoutDirection
import androidx.compose.ui.unit.dp

import com.obledex.app.compose.ui.EloShapes
import com.obledex.app.compose.ui.EloTheme
import com.obledex.app.core.business.chat.MessageType
import com.obledex.app.core.utils.EloClock
import com.obledex.app.feature.cardstack.ui.LocalCardState
import com.obledex.app.game.gamecardv2.viewmodel.HeaderViewModel

import kotlin.time.Duration.Companion.seconds

import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.filter
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach

@Composable
fun GameCardMessages(viewModel: HeaderViewModel, modifier: Modifier = Modifier) {
    val textStyle = EloTheme.typography
    // Restarts when viewModel or textStyle changes. nowMillis is then taken again, so messages
    // from before the restart are dropped.
    val text = produceState<AnnotatedString?>(initialValue = null, viewModel, textStyle) {
        // Only messages sent after the producer started are shown
        val nowMillis = EloClock.currentTimeMillis()
        viewModel.unreadMessages.filterNotNull()
            .filter {
                val message = it.message
                // Only text messages with a sender and a message body pass.
                message != null && message.sentTime.time >= nowMillis && it.sender != null && message.type == MessageType.Text
            }
            .onEach { unreadMessage ->
                val text = buildAnnotatedString {
                    withStyle(textStyle.subtitle2.toSpanStyle()) {
                        append(unreadMessage.sender?.username ?: "")
                        append(": ")
                    }
                    withStyle(textStyle.body2.toSpanStyle()) {
                        append(unreadMessage.message?.text ?: "")
                    }
                }
                value = text
                // delay is in coroutine
                delay(4.seconds)
                value = null
            }
            .launchIn(this)
    }

    // Holds the last non-null text so the bubble keeps its content while alpha fades to 0 after
    // the producer resets to null. Without it the text would vanish before the fade-out runs.
    val lastMessageNotEmpty = remember {
        mutableStateOf(text.value ?: AnnotatedString(""))
    }
    if (text.value != null)
        lastMessageNotEmpty.value = text.value!!

    val cardState = LocalCardState.current
    val isFirst = remember {
        derivedStateOf {
            cardState.index == 0
        }
    }
    // Fades in only while this card is at index 0 and a message is being shown.
    val alpha = animateFloatAsState(targetValue = if (isFirst.value && text.value != null) 1f else 0f)
    Box(
        modifier = modifier
            .fillMaxWidth()
            .alpha(alpha.value),
        contentAlignment = Alignment.TopStart
    ) {
        Row(modifier = Modifier
            .align(Alignment.TopEnd)
            .padding(end = 6.dp)
            .widthIn(max = 240.dp),
            verticalAlignment = Alignment.CenterVertically
        ) {
            Text(
                text = lastMessageNotEmpty.value,
                modifier = Modifier
                    .weight(1f, fill = false)
                    .background(Color.White, shape = EloShapes.group)
                    .padding(horizontal = 15.dp, vertical = 6.dp),
                color = Color.Black,
                overflow = TextOverflow.Ellipsis,
                maxLines = 2
            )
            Spacer(modifier = Modifier
                .size(6.dp, 12.dp)
                .background(Color.White, shape = NoseShape)
            )
        }
    }
}

/**
 * Triangle with its base on the left edge and apex at mid-right. At 6x12dp the apex is at (6, 6),
 * pointing right.
 */
private val NoseShape = object : Shape {
    override fun createOutline(size: Size, layoutDirection: LayoutDirection, density: Density): Outline {
        return Outline.Generic(path = Path().apply {
            moveTo(0f, 0f)
            lineTo(size.width, size.height * .5f)
            lineTo(0f, size.height)
            close()
        })
    }
}
