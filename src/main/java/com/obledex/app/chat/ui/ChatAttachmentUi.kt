/*
 * Renders two kinds of chat message attachment in Compose: match-offer cards and link previews for
 * URLs. MatchOfferAttachment picks the live offer from the matchOffers map when there is one, and
 * otherwise uses the snapshot stored in the payload. It then stacks MatchOfferBackground,
 * MatchOfferAttachmentContent, an optional busy spinner and a corner badge, and sends taps out as
 * ChatEvent.MatchOfferClicked. GrayscaleTransformation is shared by the background and the seat
 * avatars so that a cancelled offer is greyed in both. UrlAttachment keeps a preview state that
 * starts from the generator's cache, fetches a fresh preview off the main thread after a short
 * wait, and crossfades from a spinner to the private LinkPreview row.
 */
package com.obledex.app.chat.ui

import android.graphics.ColorMatrix
import android.graphics.ColorMatrixColorFilter
import androidx.compose.animation.Crossfade
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.layout.defaultMinSize
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.CircularProgressIndicator
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalDensity
import androidx.compose.ui.platform.LocalSoftwareKeyboardController
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.buildAnnotatedString
import androidx.compose.ui.text.withStyle
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.Dp
import androidx.compose.ui.unit.dp
import coil.request.ImageRequest
import coil.size.Size
import com.obledex.app.chat.R
import com.obledex.app.chat.bloc.ChatEvent
import com.obledex.app.chat.bloc.ChatState
import com.obledex.app.chat.domain.models.ChatMatchOffer
import com.obledex.app.chat.domain.models.ChatMessagePayload
import com.obledex.app.compose.ui.Avatar
import com.obledex.app.compose.ui.BookmarkBadge
import com.obledex.app.compose.ui.EloImage
import com.obledex.app.compose.ui.EloPlusBadge
import com.obledex.app.compose.ui.EloSurface
import com.obledex.app.compose.ui.EloTheme
import com.obledex.app.compose.ui.GameOfTheWeekBadge
import com.obledex.app.compose.ui.LocalOnlineStatus
import com.obledex.app.compose.ui.detectTap
import com.obledex.app.compose.ui.withAlpha
import com.obledex.app.core.android.coil.ColorFilterTransformation
import com.obledex.app.core.android.coil.CropTransformation
import com.obledex.app.core.business.game.model.Match
import com.obledex.app.core.business.game.model.MatchInput
import com.obledex.app.core.business.game.model.MatchOffer
import com.obledex.app.core.business.game.model.isActive
import com.obledex.app.core.business.game.model.isCancelledMatchOffer
import com.obledex.app.core.business.gamepackage.GamePackage
import com.obledex.app.core.business.user.OnlineStatus
import com.obledex.app.core.business.user.User
import com.obledex.app.core.utils.LinkPreview
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.withContext
import kotlin.time.Duration.Companion.milliseconds
import com.obledex.app.ui.foundation.R as FoundationR

/**
 * Draws one match-offer card. The entry in matchOffers with the payload's matchOfferId wins over
 * payload.matchOffer, so the card follows live updates while the message payload stays unchanged.
 * When the lookup misses, or no map is passed, the card falls back to the payload snapshot. The
 * card is 74dp tall with a seat row and badge only while the offer or match is active, and 44dp
 * tall otherwise.
 */
@Composable
fun MatchOfferAttachment(
    actorUser: User?,
    payload: ChatMessagePayload.MatchOffer,
    isCreated: Boolean,
    modifier: Modifier,
    matchOffers: Map<String, ChatMatchOffer>? = null,
    onEvent: ((ChatEvent) -> Unit)? = null,
    actorAction: ChatState.ActorAction? = null,
    readOnly: Boolean = false,
) {
    // Without a map, or when this id is absent, matchOffer is null and the payload's own offer is
    // used.
    val matchOffer = matchOffers?.get(payload.matchOfferId)
    val matchInput = matchOffer?.matchInput ?: payload.matchOffer
    val gamePackage = payload.gamePackage

    val isCancelled = matchInput.isCancelledMatchOffer()

    // Checked for null first because isActive() is called on a non-null receiver here. The result
    // drives the card height, the badge and, inside the content, the seat row.
    val isActive = matchInput != null && matchInput.isActive()

    val keyboardController = LocalSoftwareKeyboardController.current

    Box(modifier) {
        // Both width and background use 192dp. The height switches between 74dp and 44dp, so the
        // seat row only gets room while the match is active.
        EloSurface(
            modifier = Modifier
                .width(192.dp)
                .height(if (isActive) 74.dp else 44.dp)
                .detectTap(
                    payload.matchOfferId,
                    !readOnly && onEvent != null && matchInput != null,
                ) {
                    // The keyboard is hidden before the click event is sent, so whatever the click
                    // opens is not covered by the chat input keyboard. Taps are enabled only when
                    // the card is not read-only, a handler exists and the offer state is known.
                    keyboardController?.hide()
                    onEvent?.invoke(ChatEvent.MatchOfferClicked(payload.matchOfferId))
                },
            shape = RoundedCornerShape(6.dp),
            color = Color.Unspecified,
        ) {
            // The background is always requested at the active size of 192x74dp, whatever the
            // current card height, and is greyed when the offer counts as cancelled.
            MatchOfferBackground(gamePackage, isCancelled, 192.dp, 74.dp)
            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(horizontal = 12.dp)
                    .align(Alignment.Center),
                verticalArrangement = Arrangement.Center,
                horizontalAlignment = Alignment.Start,
            ) {
                MatchOfferAttachmentContent(actorUser, gamePackage, matchInput, payload, isCancelled, isCreated)
            }
            // The safe cast yields null for any other ActorAction type, so the spinner shows only
            // while the busy action targets this exact offer id.
            if ((actorAction as? ChatState.ActorAction.MatchOfferBusy)?.matchOfferId == payload.matchOfferId) {
                Box(
                    modifier = Modifier.align(Alignment.Center),
                    contentAlignment = Alignment.Center,
                ) {
                    CircularProgressIndicator(
                        modifier = Modifier.size(24.dp),
                        color = LocalChatColors.current.content,
                        strokeWidth = EloTheme.dimensions.progressIndicatorStrokeWidth,
                    )
                }
            }
        }
        // Inactive cards never show a badge, even when the payload carries one. All three badges
        // use the same top-end position, nudged 3dp right and 1dp up past the card edge.
        if (isActive && payload.badge != null) {
            when (payload.badge) {
                ChatMessagePayload.MatchOffer.Badge.GameOfTheWeek -> {
                    GameOfTheWeekBadge(
                        Modifier
                            .align(Alignment.TopEnd)
                            .offset(3.dp, (-1).dp)
                    )
                }
                ChatMessagePayload.MatchOffer.Badge.Bookmark -> {
                    BookmarkBadge(
                        Modifier
                            .align(Alignment.TopEnd)
                            .offset(3.dp, (-1).dp)
                    )
                }
                ChatMessagePayload.MatchOffer.Badge.EloPlus -> {
                    EloPlusBadge(
                        Modifier
                            .align(Alignment.TopEnd)
                            .offset(3.dp, (-1).dp)
                    )
                }
            }
        }
    }
}

// Averages the RGB channels into gray and slightly brightens the result.
private val GrayscaleTransformation = ColorFilterTransformation(
    ColorMatrixColorFilter(
        ColorMatrix(
            floatArrayOf(
                0.33f, 0.33f, 0.33f, 0.0f, 20.0f,
                0.33f, 0.33f, 0.33f, 0.0f, 20.0f,
                0.33f, 0.33f, 0.33f, 0.0f, 20.0f,
                0.0f, 0.0f, 0.0f, 1.0f, 0.0f,
            ),
        ),
    ),
)

/**
 * Loads the game package's background image at the card's pixel size. For example, at a density of
 * 2.0, 192dp by 74dp becomes a Coil Size of 384 by 148 pixels, so the bitmap is decoded at display
 * resolution rather than full size.
 */
@Composable
private fun MatchOfferBackground(
    gamePackage: GamePackage,
    disabled: Boolean,
    width: Dp,
    height: Dp,
) {
    val density = LocalDensity.current
    val size = Size(
        with(density) { width.roundToPx() },
        with(density) { height.roundToPx() },
    )
    // The request builder is remembered, so it keeps the same instance until size or disabled
    // changes.
    EloImage(
        data = gamePackage.backgroundUrl,
        modifier = Modifier.fillMaxSize(),
        requestBuilder = remember<ImageRequest.Builder.() -> Unit>(size, disabled) {
            {
                // Disabled cards first crop the image from the top centre and then apply the
                // shared grayscale filter. Enabled cards get only the size.
                if (disabled) {
                    transformations(
                        CropTransformation.TOP_CENTER,
                        GrayscaleTransformation,
                    )
                }
                this.size(size)
            }
        },
        crossfade = true,
    ) {
        // The content passed to EloImage is a plain fill: gray when disabled, otherwise the
        // package's own background colour, so the two states stay apart even without the image.
        Box(
            modifier = Modifier
                .fillMaxSize()
                .background(
                    if (disabled) Color.Gray
                    else Color(gamePackage.backgroundColor),
                ),
        )
    }
}

/**
 * Fills the card's column with three parts: the game title, one status line and, while the match
 * is active, a row of seat avatars. The status text depends on whether the offer is already
 * created, on whether matchInput is a MatchOffer, a Match or null, and on how the acting user
 * relates to the offer.
 */
@Composable
private fun MatchOfferAttachmentContent(
    actorUser: User?,
    gamePackage: GamePackage,
    matchInput: MatchInput?,
    payload: ChatMessagePayload.MatchOffer,
    disabled: Boolean,
    isCreated: Boolean,
) {
    val textColor = Color(gamePackage.textColor)
    val context = LocalContext.current
    Text(
        text = buildAnnotatedString {
            append(gamePackage.name)
            // maxRounds exists only on a MatchOffer, so a running Match or a missing input shows
            // the plain package name without a round suffix.
            val maxRounds = (matchInput as? MatchOffer)?.maxRounds
            if (maxRounds != null) {
                withStyle(EloTheme.typography.overline.toSpanStyle()) {
                    append(" ")
                    append(context.getString(FoundationR.string.integer_label, maxRounds))
                    append("x")
                }
            }
        },
        style = EloTheme.typography.caption.copy(
            fontWeight = FontWeight.Bold,
        ),
        color = textColor,
        overflow = TextOverflow.Ellipsis,
        maxLines = 1,
    )
    // Before the offer exists, the line shows the package's player range. When min equals max, a
    // single-number string replaces the range, so a 2-to-2 game reads as one count.
    val text = if (!isCreated) {
        if (gamePackage.minPlayerCount == gamePackage.maxPlayerCount) {
            stringResource(R.string.chat_match_offer_players_min_is_max, gamePackage.minPlayerCount)
        } else {
            stringResource(R.string.chat_match_offer_players, gamePackage.minPlayerCount, gamePackage.maxPlayerCount)
        }
    } else {
        when (matchInput) {
            is MatchOffer -> {
                // An offer that finished without becoming a match is shown as cancelled, whereas a
                // finished Match (below) is shown as ended.
                if (matchInput.finished) {
                    stringResource(R.string.chat_match_offer_match_cancelled)
                } else if (matchInput.started) {
                    stringResource(R.string.chat_match_offer_match_started)
                } else {
                    // Seats are counted against the payload's maxPlayerCount, not the package's.
                    // For example, a maximum of 4 with 3 players joined leaves 1 seat.
                    val availableSlots = payload.maxPlayerCount - matchInput.players.size
                    // The creator sees a start prompt once the joined players reach the payload's
                    // minimum. Until then the creator sees the open prompt. For example, with a
                    // minimum of 2, one player gives tap_to_open and two give start_now.
                    if (actorUser?.userId == matchInput.creatorId) {
                        stringResource(
                            if (matchInput.players.size >= payload.minPlayerCount) {
                                R.string.chat_match_offer_start_now
                            } else {
                                R.string.chat_match_offer_tap_to_open
                            },
                        )
                    } else if (matchInput.players.any { it.userId == actorUser?.userId }) {
                        // A joined non-creator is told to wait for the creator. The creator's name
                        // falls back to the shared unknown-username string when the payload has no
                        // creator.
                        stringResource(R.string.chat_match_offer_creator_has_to_start_the_match, payload.creator?.username ?: stringResource(FoundationR.string.default_username_unknown))
                    } else if (availableSlots == 0) {
                        stringResource(R.string.chat_match_offer_all_seats_occupied)
                    } else {
                        // The seat count is passed twice: once to choose the plural form and once
                        // as the format argument.
                        LocalContext.current.resources.getQuantityString(R.plurals.chat_match_offer_seats_available, availableSlots, availableSlots)
                    }
                }
            }
            is Match -> {
                if (matchInput.finished) {
                    stringResource(R.string.chat_match_offer_match_ended)
                } else {
                    stringResource(R.string.chat_match_offer_match_started)
                }
            }
            else -> stringResource(R.string.chat_match_offer_match_ended)
        }
    }
    Text(
        text = text,
        style = EloTheme.typography.overline,
        color = textColor,
        overflow = TextOverflow.Ellipsis,
        maxLines = 1,
    )
    // The seat row appears only while the match is active, matching the taller card height in
    // MatchOfferAttachment.
    if (matchInput != null && matchInput.isActive()) {
        // An open offer shows every seat up to the payload's maximum, empty ones included. A
        // started Match shows only the seats of players actually in it.
        val placesCount = if (matchInput is MatchOffer) payload.maxPlayerCount else matchInput.players.size
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(top = 4.dp),
            horizontalArrangement = Arrangement.spacedBy(2.dp, Alignment.Start),
            verticalAlignment = Alignment.Top,
        ) {
            for (index in 0 until placesCount) {
                // Players come from the payload by index, so seats beyond the payload's list get a
                // null player and the bundled placeholder avatar.
                val player = payload.players.getOrNull(index)
                Box(
                    modifier = Modifier.height(30.dp),
                    contentAlignment = Alignment.TopCenter,
                ) {
                    Avatar(
                        url = player?.avatarURL ?: "file:///android_asset/avatars/placeholder.png",
                        modifier = Modifier.size(26.dp),
                        transformations = if (disabled) listOf(GrayscaleTransformation) else emptyList(),
                    )
                    // Looks up the player's presence in the shared online-status map by userId.
                    // Online maps to the online colour, Active to the warning colour, and any
                    // other result shows no dot.
                    val onlineColor = when (LocalOnlineStatus.current.value[player?.userId]) {
                        is OnlineStatus.Online -> EloTheme.colors.onlineColor
                        is OnlineStatus.Active -> EloTheme.colors.warningColor
                        else -> null
                    }
                    // Uses the MatchOffer's own isActive property, so cards whose input is a Match
                    // never show presence dots.
                    if (onlineColor != null && (matchInput as? MatchOffer)?.isActive == true) {
                        Box(
                            modifier = Modifier
                                .padding(bottom = 1.dp)
                                .align(Alignment.BottomCenter)
                                .size(7.dp)
                                .background(onlineColor, CircleShape)
                                .border(1.dp, EloTheme.colors.baseColor, CircleShape),
                        )
                    }
                }
            }
        }
    }
}

/**
 * Shows a link preview card for a URL message. The state is keyed by the URL and starts from the
 * generator's cached preview, which may be null. While it is null, a 68dp-high spinner box is
 * shown. Once a preview arrives, whether it is a success or an error, Crossfade switches to the
 * preview row.
 */
@Composable
fun UrlAttachment(
    attachment: com.obledex.app.core.business.chat.ChatMessagePayload.UrlAttachment,
    modifier: Modifier = Modifier,
) {
    val linkPreviewGenerator = LocalLinkPreviewGenerator.current
    val chatColors = LocalChatColors.current

    var linkPreview by remember(attachment.url) { mutableStateOf(linkPreviewGenerator.cached(attachment.url)) }
    LaunchedEffect(attachment.url) {
        // A cached successful preview for this same URL is kept and no fetch runs. A cached error,
        // or no cache entry at all, leads to a new fetch.
        if ((linkPreview as? LinkPreview.Success)?.url == attachment.url) {
            return@LaunchedEffect
        }
        // The short wait means that a URL change or leaving composition within 500 ms cancels the
        // effect before any network work starts.
        delay(500.milliseconds)
        // create runs on the IO dispatcher, and its result is written back to the state on the
        // effect's coroutine, which triggers the crossfade.
        linkPreview = withContext(Dispatchers.IO) {
            linkPreviewGenerator.create(attachment.url)
        }
    }

    EloSurface(
        modifier = modifier.defaultMinSize(minHeight = 68.dp),
        shape = RoundedCornerShape(6.dp),
        color = chatColors.content.withAlpha(0.05f),
    ) {
        Crossfade(
            targetState = linkPreview,
            modifier = Modifier.fillMaxWidth(),
        ) { linkPreview ->
            if (linkPreview == null) {
                Box(
                    Modifier
                        .fillMaxWidth()
                        .height(68.dp),
                    contentAlignment = Alignment.Center,
                ) {
                    CircularProgressIndicator(
                        modifier = Modifier.size(24.dp),
                        color = chatColors.content,
                        strokeWidth = EloTheme.dimensions.progressIndicatorStrokeWidth,
                    )
                }
            } else {
                LinkPreview(linkPreview, chatColors, Modifier.fillMaxWidth())
            }
        }
    }
}

/**
 * Lays out a fixed 68dp row: an optional 52dp leading image or error box, then a title and an
 * optional subline. The image is the page image when present and otherwise the favicon. Failed
 * previews show a neutral box and the invalid headline and subline strings.
 */
@Composable
private fun LinkPreview(
    preview: LinkPreview?,
    colors: ChatColors,
    modifier: Modifier = Modifier,
) {
    val image = (preview as? LinkPreview.Success)?.image ?: (preview as? LinkPreview.Success)?.favIcon
    Row(
        modifier = modifier
            .height(68.dp)
            .padding(6.dp),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically,
    ) {
        // A circularImage flag on a successful preview clips the image to a circle. Otherwise the
        // image is only centre-cropped. The spinner passed to EloImage uses the chat content
        // colour.
        if (image != null) {
            EloImage(
                data = image,
                modifier = Modifier
                    .size(52.dp)
                    .then(
                        if ((preview as? LinkPreview.Success)?.circularImage == true) {
                            Modifier.clip(CircleShape)
                        } else {
                            Modifier
                        },
                    ),
                contentDescription = null,
                requestBuilder = {
                    transformations(
                        CropTransformation.CENTER_CROP,
                    )
                },
            ) {
                CircularProgressIndicator(
                    modifier = Modifier.size(24.dp),
                    color = colors.content,
                )
            }
        } else if (preview == LinkPreview.Error) {
            // An error shows an empty tinted square in the image slot, so error cards keep the
            // same layout as cards with an image.
            Box(
                modifier = Modifier
                    .size(52.dp)
                    .background(
                        color = colors.content.copy(alpha = 0.1f),
                        shape = RoundedCornerShape(6.dp),
                    ),
            )
        }
        // Start padding is added only when something sits in the leading slot, so the text stays
        // left-aligned on a success without an image.
        Column(
            modifier = if (image != null || preview == LinkPreview.Error) Modifier.padding(start = 12.dp) else Modifier,
            verticalArrangement = Arrangement.Center,
            horizontalAlignment = Alignment.Start,
        ) {
            // The subline is the description when it is not blank, the invalid-subline string on
            // an error, and otherwise absent.
            val sublineOrNull = (preview as? LinkPreview.Success)?.description?.takeIf { it.isNotBlank() }
                ?: if (preview == LinkPreview.Error) stringResource(R.string.chat_url_attachment_invalid_subline) else null
            // The title falls back from a non-blank page title to the URL, and then to the
            // invalid-headline string. On an error preview, the error string is reached because
            // there is no Success to read.
            Text(
                text = (preview as? LinkPreview.Success)?.title?.takeIf { it.isNotBlank() }
                    ?: (preview as? LinkPreview.Success)?.url
                    ?: stringResource(R.string.chat_url_attachment_invalid_headline),
                color = colors.content,
                overflow = TextOverflow.Ellipsis,
                maxLines = if (sublineOrNull == null
                ) {
                    // The title gets two lines when there is no subline and one line when there
                    // is, so the text stays inside the 68dp row.
                    2
                } else {
                    1
                },
                style = EloTheme.typography.body2,
            )
            if (sublineOrNull != null) {
                Text(
                    text = sublineOrNull,
                    color = colors.content.copy(alpha = 0.7f),
                    overflow = TextOverflow.Ellipsis,
                    maxLines = 2,
                    style = EloTheme.typography.caption,
                )
            }
        }
    }
}
