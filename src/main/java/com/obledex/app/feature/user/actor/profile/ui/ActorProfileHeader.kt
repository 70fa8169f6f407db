/*
 * Renders the top of a user's own profile screen: a banner with settings and decoration buttons,
 * an avatar overlapping the banner with statistics beside it, and below that the name, id,
 * about-me text and spoken languages. Every composable reads from one ActorProfileState.Loaded
 * snapshot. User actions go back up as ActorProfileEvent values through onEvent, except the
 * decoration button, which navigates directly through an injected EloNavigation. The about-me
 * editor is a dialog driven by a MutableState<User?> from rememberAboutMeDialog: a non-null value
 * opens it, null closes it, and Save emits UpdateAboutMe.
 */
package com.obledex.app.feature.user.actor.profile.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.Icon
import androidx.compose.material.OutlinedTextField
import androidx.compose.material.Text
import androidx.compose.material.TextFieldDefaults
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.SolidColor
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalSoftwareKeyboardController
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.TextRange
import androidx.compose.ui.text.font.FontStyle
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.text.input.TextFieldValue
import androidx.compose.ui.unit.dp

import com.obledex.app.compose.ui.Avatar
import com.obledex.app.compose.ui.EloButtonDefaults
import com.obledex.app.compose.ui.EloIconButton
import com.obledex.app.compose.ui.EloTextButton
import com.obledex.app.compose.ui.EloTheme
import com.obledex.app.compose.ui.LoadingIndicator
import com.obledex.app.compose.ui.UserTitle
import com.obledex.app.compose.ui.clickableNoIndication
import com.obledex.app.compose.ui.dialog.EloDialog
import com.obledex.app.compose.ui.imageupload.showPictureOptions
import com.obledex.app.compose.ui.user.UserBanner
import com.obledex.app.core.application.BuildFlavor
import com.obledex.app.core.application.DecorationAssetUrls
import com.obledex.app.core.application.DefaultAvatarUrls
import com.obledex.app.core.application.EloBuildConfig
import com.obledex.app.core.business.user.User
import com.obledex.app.core.components.navigator.EloNavigation
import com.obledex.app.core.components.navigator.ShopArgs
import com.obledex.app.core.components.screen.ScreenName
import com.obledex.app.core.utils.capitalize
import com.obledex.app.feature.user.actor.profile.bloc.ActorProfileEvent
import com.obledex.app.feature.user.actor.profile.bloc.ActorProfileState
import com.obledex.app.feature.user.ui.UserStatusAvatarIcon
import com.obledex.app.feature.user.ui.profile.ui.UserProfileAvatarDialog
import com.obledex.app.feature.user.ui.profile.ui.UserProfileStatistics
import com.obledex.app.ui.assets.R
import com.obledex.app.ui.foundation.R as FoundationR
import com.obledex.app.feature.user.R as UserR

import java.util.Locale

import org.koin.compose.koinInject

/**
 * Draws two layers in one Box: the banner layer, and a Column whose top Spacer has the banner's
 * 2.048 aspect ratio. The Column is 60dp narrower because of its horizontal padding, so its Spacer
 * is about 29.3dp shorter than the banner. On a 360dp screen the banner is about 175.8dp tall and
 * the Spacer about 146.5dp, so the 108dp avatar row starts above the banner's bottom edge and
 * overlaps it.
 */
@Composable
internal fun ActorProfileHeader(
    state: ActorProfileState.Loaded,
    modifier: Modifier = Modifier,
    onEvent: (ActorProfileEvent) -> Unit
) {
    val title = state.user.title
    // Used only by the decoration edit button's click handler below.
    val navigation = koinInject<EloNavigation>()
    Box(
        modifier = modifier,
        contentAlignment = Alignment.TopStart
    ) {
        val colors = EloTheme.colors
        Box(contentAlignment = Alignment.TopStart) {
            UserBanner(
                user = state.user,
                modifier = Modifier
                    .fillMaxWidth()
                    .aspectRatio(2.048f)
            )
            // Settings does not navigate here; it only emits ShowSettings for the event handler.
            EloIconButton(
                painter = painterResource(R.drawable.icon_more),
                background = colors.baseColor,
                onClick = { onEvent(ActorProfileEvent.ShowSettings) },
                modifier = Modifier
                    .align(Alignment.TopEnd)
                    .padding(top = 12.dp, end = 6.dp),
                tint = colors.contentColor
            )
            // With a header asset, a 100dp gradient is drawn in the bottom-end corner before the
            // edit button, so it sits beneath it and gives it contrast. Two transparent stops keep
            // the first two thirds of the top-left to bottom-right gradient clear.
            if (state.user.profileHeaderAsset != null) {
                Spacer(
                    modifier = Modifier
                        .align(Alignment.BottomEnd)
                        .size(100.dp)
                        .background(
                            brush = Brush.linearGradient(
                                listOf(
                                    Color.Transparent,
                                    Color.Transparent,
                                    if (EloTheme.colors.isLight) {
                                        // Alpha 0xFC is 252 of 255, so this is an almost opaque
                                        // dark corner in the light theme.
                                        Color(0xFC000000)
                                    } else {
                                        Color(0xFCFFFFFF)
                                    }
                                )
                            )
                        )
                )
            }
            // Without a header asset, the button gets a primary-to-secondary gradient and default
            // elevation. With one, it gets a flat 30% alpha base colour and no elevation, resting
            // on the corner gradient.
            EloIconButton(
                painter = painterResource(R.drawable.icon_edit),
                background = when (state.user.profileHeaderAsset) {
                    null -> Brush.horizontalGradient(
                        listOf(
                            colors.primaryColor,
                            colors.secondaryColor,
                        )
                    )
                    else -> SolidColor(
                        colors.baseColor.copy(
                            alpha = 0.3f,
                        )
                    )
                },
                elevation = when (state.user.profileHeaderAsset) {
                    null -> EloButtonDefaults.iconButtonElevation
                    else -> 0.dp
                },
                onClick = {
                    if (!state.user.decorationAssets.isNullOrEmpty()) {
                        navigation.navigate(ScreenName.ActorDecorationAssets)
                    } else {
                        navigation.navigate(ScreenName.Shop, ShopArgs(ShopArgs.Reason.ShowDecorationAssets))
                    }
                },
                modifier = Modifier
                    .align(Alignment.BottomEnd)
                    .padding(end = 6.dp, bottom = 6.dp),
                tint = colors.baseColor
            )
        }
        Column(
            modifier = Modifier
                .fillMaxWidth()
                .padding(horizontal = 30.dp),
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.Start
        ) {
            Spacer(modifier = Modifier.fillMaxWidth().aspectRatio(2.048f))
            Row(
                horizontalArrangement = Arrangement.spacedBy(24.dp),
                verticalAlignment = Alignment.CenterVertically,
            ) {
                Box(contentAlignment = Alignment.Center) {
                    // Remembered per avatar Box; the dialog is composed only while this is true,
                    // and its dismiss resets it to false.
                    val showAvatarDialog = remember { mutableStateOf(false) }
                    if (showAvatarDialog.value) {
                        UserProfileAvatarDialog(
                            avatarUrl = state.user.avatarURL,
                            onDismissRequest = { showAvatarDialog.value = false }
                        )
                    }

                    // Tapping opens the full avatar dialog only for a non-default avatar URL,
                    // without a ripple; a default avatar instead shows the camera button below.
                    Avatar(
                        modifier = Modifier
                            .size(108.dp)
                            .clickableNoIndication(
                                enabled = !DefaultAvatarUrls.isDefaultAvatarUrl(state.user.avatarURL),
                                onClick = { showAvatarDialog.value = true }
                            ),
                        url = state.user.avatarURL,
                        decorationUrl = DecorationAssetUrls.avatarDecorationUrl(
                            decorationAssetId = state.user.avatarDecorationAsset,
                        ),
                        borderWidth = 3.dp,
                        borderColor = colors.baseColor
                    ) {
                        // Status badge pinned to the avatar's top-end corner at 27dp.
                        UserStatusAvatarIcon(
                            status = state.user.status,
                            modifier = Modifier
                                .align(Alignment.TopEnd)
                                .size(27.dp)
                        )
                        // An active profile picture upload takes precedence: the loading indicator
                        // replaces the camera button. The camera appears only when not uploading
                        // and the avatar is still the default, so a custom picture gets no upload
                        // entry here.
                        if (state.isBusy is ActorProfileState.Busy.UploadingProfilePicture) {
                            LoadingIndicator(Modifier.align(Alignment.Center))
                        } else if (DefaultAvatarUrls.isDefaultAvatarUrl(state.user.avatarURL)) {
                            // showPictureOptions returns a flag that shows its menu when set to
                            // true; each chosen result is wrapped in EditProfilePicture and sent
                            // through onEvent.
                            val showMenu = showPictureOptions(false) {
                                onEvent(ActorProfileEvent.EditProfilePicture(it))
                            }
                            EloIconButton(
                                painter = painterResource(R.drawable.icon_camera),
                                background = Color.Unspecified,
                                onClick = { showMenu.value = true },
                                modifier = Modifier.align(Alignment.Center),
                                tint = Color.White
                            )
                        }
                    }
                }
                // totalMatchCount falls back to 0 while scoringStatistic is null.
                UserProfileStatistics(
                    trophyCount = state.latestTournamentAchievements.tournamentAchievementCount,
                    puzzleCount = state.latestTournamentAchievements.totalPuzzleCount,
                    totalMatchCount = state.scoringStatistic?.total ?: 0,
                )
            }
        }
    }
}

/**
 * Shows the name and title row, the id caption, the tappable about-me text and the spoken
 * languages, in that vertical order. Padding is added to the caller's modifier, so the 30dp sides
 * line up with the header's avatar column.
 */
@Composable
internal fun ActorProfileNameAndStatement(
    state: ActorProfileState.Loaded,
    modifier: Modifier = Modifier,
    onEvent: (ActorProfileEvent) -> Unit
) {
    Column(
        modifier = modifier.padding(
            start = 30.dp,
            end = 30.dp,
            top = 24.dp,
            bottom = 20.dp,
        ),
        horizontalAlignment = Alignment.Start
    ) {
        Row(verticalAlignment = Alignment.CenterVertically) {
            // The username is followed by a localized suffix in parentheses; the title badge is
            // added only when the title is non-null.
            Text(
                text = state.user.username + " (${stringResource(FoundationR.string.default_username_you)})",
                color = EloTheme.colors.contentColor,
                style = EloTheme.typography.subtitle1
            )
            state.user.title?.also {
                UserTitle(
                    title = it,
                    Modifier.padding(start = 4.dp)
                )
            }
        }
        // Injected only to decide whether the raw userId line is shown.
        val config = koinInject<EloBuildConfig>()
        Text(
            text = buildString {
                // Produces "<label>: @nickname"; on every flavor except Live, a second line
                // "UserId: <id>" is appended.
                append(stringResource(FoundationR.string.elo_id_label))
                append(": @")
                append(state.user.nickname)
                if (config.flavor != BuildFlavor.Live) {
                    append("\nUserId: ")
                    append(state.user.userId)
                }
            },
            color = EloTheme.colors.neutralColor,
            style = EloTheme.typography.caption
        )
        // Must run on every composition, because the dialog is composed inside it; the returned
        // state is what the text and icon set to open it.
        val aboutMeUser = rememberAboutMeDialog(onEvent)
        // A null normalizedAboutMe falls back to the hint string, which is then shown in italics
        // with an edit icon.
        val aboutMe = state.user.normalizedAboutMe ?: stringResource(UserR.string.about_me_dialog_hint)
        Box(modifier = Modifier.padding(vertical = 6.dp)) {
            // takeIf yields null unless about-me is missing, so fontStyle stays null and the
            // typography default applies to real text.
            Text(
                modifier = Modifier.clickable { aboutMeUser.value = state.user },
                text = aboutMe,
                color = EloTheme.colors.contentColor,
                fontStyle = aboutMe.takeIf { state.user.normalizedAboutMe == null }?.let { FontStyle.Italic },
                style = EloTheme.typography.caption
            )
            // The icon is pushed 30dp right into the Column's end padding and 4dp up; like the
            // text, a tap opens the dialog with the current user.
            if (state.user.normalizedAboutMe == null) {
                Icon(
                    painter = painterResource(R.drawable.icon_edit),
                    contentDescription = null,
                    modifier = Modifier
                        .size(24.dp)
                        .align(Alignment.CenterEnd)
                        .offset(x = 30.dp, y = -(4.dp))
                        .clickable { aboutMeUser.value = state.user },
                    tint = EloTheme.colors.neutralColor,
                )
            }
        }

        // You speak ...
        val locale = Locale.getDefault()
        // Each language is shown by its display name in the device default locale, capitalized by
        // that locale's rules, and joined with ", ". With an English default, French and German
        // give "French, German"; an empty list gives an empty string.
        val speakingLanguages = state.languages.joinToString {
            it.locale.getDisplayLanguage(locale)
                .capitalize(locale)
        }
        val content = stringResource(UserR.string.actor_profile_you_speak, speakingLanguages)
        Text(
            text = content,
            color = EloTheme.colors.neutralColor,
            style = EloTheme.typography.caption
        )
    }
}

/**
 * The nullable User is both the open flag and the user being edited. While it is non-null, an
 * EloDialog is composed; dismiss, Cancel and Save all set it back to null. The same state object
 * is returned so callers can open the dialog.
 */
@Composable
private fun rememberAboutMeDialog(
    onEvent: (ActorProfileEvent) -> Unit
): MutableState<User?> {
    val aboutMeUser = remember { mutableStateOf<User?>(null) }
    aboutMeUser.value?.let { user ->
        EloDialog(onDismissRequest = { aboutMeUser.value = null }) {
            val typography = EloTheme.typography
            val colors = EloTheme.colors
            val context = LocalContext.current
            // Remembered inside the dialog content, so the state is discarded on close and the
            // initial text is rebuilt each time the dialog opens.
            val aboutMeText = remember {
                user.normalizedAboutMe.let { about ->
                    val value = if (about == null) {
                        // With no about-me, the field is prefilled with a random entry from a
                        // string array, and a trailing ellipsis is stripped. The cursor goes to
                        // the end so typing continues the text. An empty array gives an empty
                        // field, so the placeholder shows.
                        val array = context.resources.getStringArray(
                            UserR.array.about_me_predefined_text
                        )
                        val randomString = array.randomOrNull()
                            // Predefined texts may end with an ellipsis
                            ?.removeSuffix("…")

                        val txt = randomString ?: ""
                        TextFieldValue(txt, TextRange(txt.length))
                    } else {
                        // Existing text keeps TextFieldValue's default selection, which puts the
                        // cursor at the start.
                        TextFieldValue(about)
                    }
                    mutableStateOf(value)
                }
            }
            val colorsTextField = TextFieldDefaults.outlinedTextFieldColors(
                textColor = colors.contentColor,
                backgroundColor = Color.Unspecified,
                cursorColor = colors.contentColor,
                focusedBorderColor = colors.neutralColor,
                unfocusedBorderColor = colors.neutralColor,
                errorBorderColor = colors.warningColor2,
            )
            // Focus and keyboard are requested once, when the dialog content enters composition
            // and after the focusRequester modifier is attached. The keyboard controller can be
            // null, so show() is skipped in that case.
            val focusRequester = remember { FocusRequester() }
            val keyboard = LocalSoftwareKeyboardController.current
            LaunchedEffect(true) {
                focusRequester.requestFocus()
                keyboard?.show()
            }
            Column(modifier = Modifier.fillMaxWidth()) {
                Text(
                    modifier = Modifier.padding(start = 24.dp, top = 20.dp),
                    text = stringResource(UserR.string.about_me_dialog_title),
                    color = colors.contentColor,
                    style = typography.subtitle1,
                )
                // A multi-line field with a fixed 120dp height, so longer text scrolls inside it
                // instead of growing the dialog.
                OutlinedTextField(
                    value = aboutMeText.value,
                    onValueChange = { aboutMeText.value = it },
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(start = 24.dp, top = 15.dp, end = 24.dp)
                        .height(120.dp)
                        .focusRequester(focusRequester),
                    textStyle = typography.body2,
                    placeholder = {
                        Text(
                            text = stringResource(
                                UserR.string.about_me_dialog_hint
                            ),
                            color = colors.neutralDarkColor,
                            style = typography.body2
                        )
                    },
                    keyboardOptions = keyboardOptions,
                    singleLine = false,
                    colors = colorsTextField
                )
                Row(
                    modifier = Modifier
                        .fillMaxWidth()
                        .padding(top = 20.dp, end = 12.dp, bottom = 12.dp),
                    horizontalArrangement = Arrangement.End,
                    verticalAlignment = Alignment.Top
                ) {
                    // Closing discards the edited text, because its remembered state leaves
                    // composition with the dialog.
                    EloTextButton(
                        onClick = {
                            aboutMeUser.value = null
                        },
                        text = stringResource(FoundationR.string.button_label_cancel),
                        color = colors.contentColor
                    )
                    // Sends the field text as it is, even when empty or still the unedited preset,
                    // then closes the dialog; the event is emitted whether or not anything
                    // changed.
                    EloTextButton(
                        onClick = {
                            onEvent(
                                ActorProfileEvent.UpdateAboutMe(aboutMeText.value.text)
                            )
                            aboutMeUser.value = null
                        },
                        text = stringResource(FoundationR.string.button_label_save),
                        color = colors.secondaryColor,
                        modifier = Modifier.padding(start = 12.dp)
                    )
                }
            }
        }
    }
    // Returned on every call, open or closed, so the caller holds one stable state object.
    return aboutMeUser
}

/**
 * A single top-level instance shared by the about-me field: autocorrect is off, and no IME action
 * handler is paired with the default action.
 */
private val keyboardOptions = KeyboardOptions(
    autoCorrect = false,
    imeAction = ImeAction.Default
)
