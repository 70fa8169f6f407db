/*
 * Shows the outcome of an account import as a ConstraintLayout. A headline, an image, a two-part
 * subline, an info text and an OK button are stacked top to bottom. Until renderSuccess or
 * renderError is called, the view shows fixed starting texts and no image. Each render call
 * rewrites the headline, picture, subline and infotext together, so calls can follow one another
 * in any order. Colors come from a ColorScheme resolved when the view is built, and images come
 * from a loader that is injected lazily.
 */
package com.obledex.app.feature.settings.screens.accountimport.view

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Color
import android.text.style.TextAppearanceSpan
import android.view.Gravity
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintLayout.LayoutParams.PARENT_ID
import androidx.core.text.buildSpannedString
import androidx.core.text.color
import androidx.core.text.inSpans
import com.obledex.app.core.ColorScheme
import com.obledex.app.core.android.assets.EloEmptyStateUris
import com.obledex.app.core.android.databinding.EloImageLoader
import com.obledex.app.core.android.widget.DefaultButton
import com.obledex.app.core.drawable.CropType
import com.obledex.app.core.session.api.ErrorEventException
import com.obledex.app.core.withAlpha
import com.obledex.app.feature.settings.R
import org.koin.core.component.KoinComponent
import org.koin.core.component.get
import org.koin.core.component.inject
import splitties.dimensions.dip
import splitties.views.existingOrNewId
import splitties.views.textAppearance
import splitties.views.dsl.constraintlayout.lParams
import splitties.views.dsl.constraintlayout.matchConstraints
import splitties.views.dsl.core.imageView
import splitties.views.dsl.core.textView
import splitties.views.dsl.core.wrapContent

@SuppressLint("SetTextI18n")
class AccountImportResultView(context: Context): ConstraintLayout(context),
    KoinComponent {
    /**
     * get() resolves the ColorScheme during construction, so Koin must already provide it when the
     * view is created. The image loader is resolved only when a render call first uses it.
     */
    private val colorScheme: ColorScheme = get()
    private val imageLoader: EloImageLoader by inject()

    private val headline: TextView = context.textView {
        textAppearance = R.style.Text_Sub1
        setTextColor(colorScheme.contentColor)
        text = context.getString(R.string.account_import_success_headline)
        // Half-alpha warning background, the same one renderError sets and renderSuccess clears.
        setBackgroundColor(colorScheme.warningColor2.withAlpha(.5f))
        gravity = Gravity.CENTER
    }

    /**
     * Stays empty until a render call loads an image into it.
     */
    private val picture: ImageView = context.imageView {}

    private val subline: TextView = context.textView {
        gravity = Gravity.CENTER
        textAppearance = R.style.Text_Sub1
        setTextColor(colorScheme.contentColor)
        text = buildSpannedString {
            appendLine("SKY + sky.1")

            inSpans(TextAppearanceSpan(context, R.style.Text_Caption)) {
                color(colorScheme.neutralDarkColor) {
                    append(context.getString(R.string.account_import_success_accounts_merged))
                }
            }
        }
    }

    private val infotext: TextView = context.textView {
        textAppearance = R.style.Text_Body2
        setTextColor(colorScheme.contentColor)
        text = context.getString(R.string.account_import_success_infotext)
    }

    /**
     * Public so the host can attach click handling. No id is assigned here, and existingOrNewId is
     * never called on it.
     */
    val button: DefaultButton = DefaultButton(context).apply {
        id = View.NO_ID
        text = context.getString(R.string.button_label_ok)
    }

    init {
        // matchConstraints with start and end pinned to the parent makes the headline span the
        // full width at a fixed 56dp height.
        addView(headline, lParams(matchConstraints, dip(56)) {
            topToTop = PARENT_ID
            startToStart = PARENT_ID
            endToEnd = PARENT_ID
        })

        // The width is match-constraints and the height is fixed, so the 2:1 ratio derives the
        // width from the height: 128dp tall gives 256dp wide.
        addView(picture, lParams(matchConstraints, dip(128)) {
            // existingOrNewId gives the headline an id if it lacks one, because constraints can
            // only refer to views by id.
            topToBottom = headline.existingOrNewId
            topMargin = resources.getDimensionPixelSize(R.dimen.spacing_sm)
            dimensionRatio = "2:1"

            leftMargin = resources.getDimensionPixelSize(R.dimen.spacing_sm)
            rightMargin = resources.getDimensionPixelSize(R.dimen.spacing_sm)

            startToStart = PARENT_ID
            endToEnd = PARENT_ID
        })

        addView(subline, lParams(matchConstraints, wrapContent) {
            topToBottom = picture.existingOrNewId
            topMargin = resources.getDimensionPixelSize(R.dimen.spacing_sm)

            leftMargin = resources.getDimensionPixelSize(R.dimen.spacing_sm)
            rightMargin = resources.getDimensionPixelSize(R.dimen.spacing_sm)

            startToStart = PARENT_ID
            endToEnd = PARENT_ID
        })

        addView(infotext, lParams(matchConstraints, wrapContent) {
            topToBottom = subline.existingOrNewId
            // The larger spacing_l gap sets the infotext apart from the subline above it.
            topMargin = resources.getDimensionPixelSize(R.dimen.spacing_l)

            leftMargin = resources.getDimensionPixelSize(R.dimen.spacing_sm)
            rightMargin = resources.getDimensionPixelSize(R.dimen.spacing_sm)

            startToStart = PARENT_ID
            endToEnd = PARENT_ID
        })

        // The button is constrained both to the infotext above and to the parent bottom. In a
        // taller parent it therefore sits centered between them.
        addView(button, lParams(wrapContent, wrapContent) {
            topToBottom = infotext.existingOrNewId
            topMargin = resources.getDimensionPixelSize(R.dimen.spacing_sm)
            bottomToBottom = PARENT_ID
            bottomMargin = resources.getDimensionPixelSize(R.dimen.spacing_sm)
            startToStart = PARENT_ID
            endToEnd = PARENT_ID
        })
    }

    fun renderSuccess(nickname: String, elo1Nickname: String) {
        headline.text =
            resources.getString(R.string.account_import_success_headline)
        // Clears the warning background set at construction or by an earlier renderError.
        headline.setBackgroundColor(Color.TRANSPARENT)

        picture.backgroundTintList = null
        imageLoader.renderImage(
            picture,
            EloEmptyStateUris.opengames,
            CropType.CENTER_CROP
        )

        // Joins both nicknames with " + ", so "a" and "b" become "a + b".
        renderSubline(
            "$nickname + $elo1Nickname",
            resources.getString(R.string.account_import_success_accounts_merged)
        )

        infotext.text =
            resources.getString(R.string.account_import_success_infotext)
    }

    fun renderError(nickname: String, error: Throwable) {
        headline.text =
            resources.getString(R.string.account_import_error_headline)
        // Restores the half-alpha warning background, since renderSuccess makes it transparent.
        headline.setBackgroundColor(colorScheme.warningColor2.withAlpha(.5f))

        picture.backgroundTintList = null
        imageLoader.renderImage(
            picture,
            EloEmptyStateUris.search,
            CropType.CENTER_CROP
        )

        renderSubline(
            nickname,
            resources.getString(R.string.account_import_error_subline)
        )

        // The safe cast yields null for any other Throwable. The code is then null and the when
        // falls through to the generic error text, as any unlisted code does.
        val thisApiError: ErrorEventException? = error as? ErrorEventException
        infotext.text = when (thisApiError?.code) {
            "UserAlreadyMigrated" -> resources.getString(R.string.account_import_error_infotext_already_migrated)
            "SourceUserAlreadyMigrated" -> resources.getString(R.string.account_import_error_infotext_source_already_migrated)
            else -> resources.getString(R.string.account_import_error_infotext)
        }
    }

    /**
     * Replaces the whole subline on each call. appendLine puts the title on its own line, and the
     * info follows in caption style and neutralDarkColor, the same layout the constructor builds.
     */
    private fun renderSubline(title: CharSequence, info: CharSequence) {
        subline.text = buildSpannedString {
            appendLine(title)

            inSpans(TextAppearanceSpan(context, R.style.Text_Caption)) {
                color(colorScheme.neutralDarkColor) {
                    append(info)
                }
            }
        }
    }
}
