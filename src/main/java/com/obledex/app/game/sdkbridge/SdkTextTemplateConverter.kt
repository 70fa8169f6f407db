/*
 * Turns a display message's template into styled Compose text plus inline image content, and falls
 * back to the message's plain text. toInfoText returns early when there is no template, loads the
 * match's users and NPCs through the injected UserManager, then hands everything to
 * expandTextTemplate. Any failure other than cancellation is logged, and the plain text is
 * returned instead. expandTextTemplate scans placeholders from left to right. It copies the
 * literal text between them and replaces each placeholder with a bold player name, optionally bold
 * text, or an inline image registered in the returned map. Placeholders it cannot resolve stay in
 * the output verbatim.
 */
package com.obledex.app.game.sdkbridge

import android.content.Context
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.text.InlineTextContent
import androidx.compose.foundation.text.appendInlineContent
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.AnnotatedString
import androidx.compose.ui.text.Placeholder
import androidx.compose.ui.text.PlaceholderVerticalAlign
import androidx.compose.ui.text.SpanStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.withStyle
import androidx.compose.ui.unit.em
import coil.transform.Transformation
import com.obledex.app.compose.ui.EloImage
import com.obledex.app.core.android.coil.FlipHorizontallyTransformation
import com.obledex.app.core.android.coil.RotateTransformation
import com.obledex.app.core.business.game.model.Match
import com.obledex.app.core.business.game.model.playerUserIds
import com.obledex.app.core.business.game.sdkbridge.DisplayMessageData
import com.obledex.app.core.business.gamepackage.domain.models.GamePackageFiles
import com.obledex.app.core.business.user.NPC
import com.obledex.app.core.business.user.User
import com.obledex.app.core.business.user.UserManager
import com.obledex.app.core.logging.EloLogger
import com.obledex.app.core.logging.Logger
import com.obledex.app.core.logging.Marker
import com.obledex.app.game.PlayerName
import java.io.File
import java.util.concurrent.CancellationException
import java.util.regex.Pattern
import org.koin.core.component.KoinComponent
import org.koin.core.component.get

/**
 * context and actorUserId are used only to build the PlayerName formatter, and marker tags the
 * error log line.
 */
class SdkTextTemplateConverter(
    context: Context,
    actorUserId: String?,
    private val marker: Marker,
) : KoinComponent {
    companion object {
        // Matches "{{n}}" placeholders, where n indexes into the message variables
        private val TextTemplatePattern = Pattern.compile("\\{\\{(\\d*)\\}\\}")
    }

    private val logger = EloLogger()
    private val playerName = PlayerName(context, actorUserId)
    /**
     * Resolved from Koin at construction, so a UserManager definition must be registered before
     * this class is created.
     */
    private val userManager: UserManager = get()

    /**
     * The map's keys are the inline-content ids embedded in the returned string, so the two must
     * be used together for images to appear.
     */
    suspend fun toInfoText(displayMessageData: DisplayMessageData, match: Match, files: GamePackageFiles): Pair<AnnotatedString, Map<String, InlineTextContent>> {
        // A null or empty template means plain text, and a null text becomes an empty string.
        if (displayMessageData.template.isNullOrEmpty()) {
            return AnnotatedString(displayMessageData.text ?: "") to emptyMap()
        }

        // The user lookup and the expansion both sit inside the try, so an error in either one
        // degrades to the plain text.
        return try {
            val userIds = match.playerUserIds
            val users = userManager.usersByUserId(userIds)
            val npcs = userManager.getNPCs()

            expandTextTemplate(displayMessageData, match, users, npcs, files)
        } catch (e: Throwable) {
            // Cancellation is not logged as an error, but it still yields the fallback.
            if (e !is CancellationException) {
                logger.error(e, marker) { "unable to expand template" }
            }
            AnnotatedString(displayMessageData.text ?: "") to emptyMap()
        }
    }

    private fun expandTextTemplate(
        displayMessageData: DisplayMessageData,
        match: Match,
        users: List<User>,
        npcs: Map<String, NPC>,
        urls: GamePackageFiles
    ): Pair<AnnotatedString, Map<String, InlineTextContent>> {
        // toInfoText has already rejected null or empty templates, so this guard only matters if
        // the method is called some other way.
        val template = displayMessageData.template ?: return AnnotatedString(displayMessageData.text ?: "") to emptyMap()
        logger.debug("expanding text template {}, users={}", template, users.joinToString { it.username })

        val inlineContents = mutableMapOf<String, InlineTextContent>()

        // offset is the end of the last consumed placeholder, and everything from there to the
        // next match is literal text.
        var offset = 0
        val builder = AnnotatedString.Builder()

        val matcher = TextTemplatePattern.matcher(template)
        while (matcher.find()) {
            if (matcher.start() > offset) {
                builder.append(template.substring(offset, matcher.start()))
            }

            // The pattern allows empty digits, so "{{}}" gives an empty group and a null index. An
            // index past the end, such as {{5}} with three variables, also gives null. Either way
            // the placeholder is kept as written.
            val entryContent = matcher
                .group(1)?.toIntOrNull()
                ?.let { displayMessageData.variables?.getOrNull(it) }

            if (entryContent == null) {
                builder.append(template.substring(matcher.start(), matcher.end()))
            } else {
                // The "type" entry selects the rendering, and any unknown or missing type keeps
                // the placeholder verbatim.
                when (entryContent["type"]) {
                    "playerName" -> {
                        // The index must be a Number, and toInt truncates it, so 1.0 becomes
                        // player 1.
                        val playerIndex = entryContent["index"]?.let { it as? Number }?.toInt()
                        val player =
                            match.players.firstOrNull { p -> playerIndex != null && p.index == playerIndex }
                        if (player == null) {
                            builder.append(template.substring(matcher.start(), matcher.end()))
                        } else {
                            // Either lookup may be null, and both are passed to PlayerName as
                            // found.
                            val user = users.firstOrNull { it.userId == player.userId }
                            val npc = npcs[player.npcId]
                            val name = playerName.name(player, user, npc)

                            builder.withStyle(SpanStyle(fontWeight = FontWeight.Bold)) {
                                append(name)
                            }
                        }
                    }
                    "text" -> {
                        // A missing or non-string text renders nothing, but the placeholder is
                        // still consumed.
                        val text = entryContent["text"] as? String ?: ""
                        val isBold = entryContent["bold"] as? Boolean ?: false
                        if (isBold) {
                            builder.withStyle(SpanStyle(fontWeight = FontWeight.Bold)) {
                                append(text)
                            }
                        } else {
                            builder.append(text)
                        }
                    }
                    "image" -> {
                        val src = entryContent["src"] as? String ?: ""
                        // scale multiplies a square 0.8em box, so scale 2 gives 1.6em per side,
                        // and a non-number falls back to 1.
                        val scale = (entryContent["scale"] as? Number)?.toFloat() ?: 1f
                        val rotation = (entryContent["rotation"] as? Number)?.toFloat() ?: 0f
                        val flip = entryContent["flip"] as? Boolean ?: false

                        // src is relative to the package's assets folder, so "hero.png" looks up
                        // "assets/hero.png".
                        val file = urls.get("assets/" + src)

                        // The key comes from the map's size before insertion, so the first image
                        // gets ":0:", the second ":1:", and so on, and every id stays distinct.
                        val inlineKey = ":${inlineContents.size}:"
                        builder.appendInlineContent(inlineKey)
                        inlineContents[inlineKey] = InlineTextContent(
                            placeholder = Placeholder(
                                0.8.em * scale,
                                0.8.em * scale,
                                PlaceholderVerticalAlign.TextCenter
                            )
                        ) {
                            // This lambda runs at composition time and captures file, flip and
                            // rotation from this iteration.
                            EloImage(
                                data = file,
                                modifier = Modifier.fillMaxSize(),
                                requestBuilder = {
                                    if (flip || rotation != 0f) {
                                        transformations(mutableListOf<Transformation>().apply {
                                            if (flip) {
                                                add(FlipHorizontallyTransformation())
                                            }
                                            if (rotation != 0f) {
                                                add(RotateTransformation(rotation))
                                            }
                                        })
                                    }
                                }
                            )
                        }
                    }
                    else -> {
                        builder.append(template.substring(matcher.start(), matcher.end()))
                    }
                }
            }

            // The scan advances past the placeholder whether or not it was replaced.
            offset = matcher.end()
        }

        // Copies the literal tail after the last placeholder, so a template with no placeholders
        // is copied whole.
        if (offset < template.length) {
            builder.append(template.substring(offset, template.length))
        }

        return builder.toAnnotatedString() to inlineContents
    }
}
