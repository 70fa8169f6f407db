/*
 * Lays out an account-import form (a nickname field, a password field, a hint text and a button)
 * and connects it to a bloc. Every edit sends a change event to the bloc. New states come back
 * through the ModelWatcher, which updates field errors, the button's enabled and spinning states,
 * and opens error or success dialogs. The button and the keyboard's Done action both go through
 * import(), which acts only while the current state is Default and its button is enabled. When the
 * success dialog's trailing block runs, it sends SuccessAcknowledged back to the bloc.
 */
package com.obledex.app.feature.settings.screens.accountimport.view

import android.content.Context
import android.text.InputType
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.ViewGroup.LayoutParams.MATCH_PARENT
import android.view.ViewGroup.LayoutParams.WRAP_CONTENT
import android.view.inputmethod.EditorInfo
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.ConstraintLayout.LayoutParams.MATCH_CONSTRAINT
import androidx.constraintlayout.widget.ConstraintLayout.LayoutParams.PARENT_ID
import androidx.lifecycle.LifecycleOwner
import com.obledex.app.core.ColorScheme
import com.obledex.app.core.android.bloc.BlocDelegate
import com.obledex.app.core.android.lifecycle.EloActivity
import com.obledex.app.core.android.lifecycle.LifecycleOwnerAware
import com.obledex.app.core.android.view.afterTextChanged
import com.obledex.app.core.android.view.hideSoftInput
import com.obledex.app.core.android.widget.BlocView
import com.obledex.app.core.android.widget.DefaultButton
import com.obledex.app.core.android.widget.EloEditText
import com.obledex.app.core.android.widget.items.ListHeaderView
import com.obledex.app.core.bloc.Bloc
import com.obledex.app.core.components.textinput.TextInputValidator
import com.obledex.app.core.logging.EloLogger
import com.obledex.app.core.mvi.ModelWatcher
import com.obledex.app.core.mvi.byRef
import com.obledex.app.feature.settings.R
import com.obledex.app.feature.settings.screens.accountimport.bloc.AccountImportEvent
import com.obledex.app.feature.settings.screens.accountimport.bloc.AccountImportState
import com.obledex.app.ui.foundation.R as FoundationR
import com.google.android.material.textfield.TextInputLayout
import org.koin.core.component.KoinComponent
import org.koin.core.component.get
import org.koin.core.component.inject
import splitties.views.dsl.constraintlayout.lParams
import splitties.views.dsl.core.add
import splitties.views.dsl.core.horizontalMargin
import splitties.views.dsl.core.viewFactory
import splitties.views.dsl.core.wrapCtxIfNeeded
import splitties.views.existingOrNewId
import splitties.views.textAppearance

/**
 * The view is the bloc's renderer: BlocView ties state rendering to the watcher, KoinComponent
 * gives it inject/get, and the host can set lifecycleOwner.
 */
class AccountImportView(
    context: Context
) : ConstraintLayout(context),
    BlocView<AccountImportState, Any>,
    KoinComponent,
    LifecycleOwnerAware {

    /**
     * This is read lazily by the BlocDelegate lambda below, so it can be assigned after the view
     * is built.
     */
    override var lifecycleOwner: LifecycleOwner? = null

    private val logger = EloLogger()
    private val colorScheme: ColorScheme by inject()
    /**
     * The root watcher hands each state to the child watcher registered for its concrete class, so
     * Default and Success render through separate rules.
     */
    private val watcher: ModelWatcher<AccountImportState> = ModelWatcher.Builder<AccountImportState>().apply {

        childWatchers[AccountImportState.Default::class.java] = ModelWatcher.Builder<AccountImportState.Default>().apply {
            // The selector passes the whole state and the comparator decides whether it changed,
            // so this runs only when nicknameValidation differs from the previous Default.
            watch({ it }, { new, old -> new.nicknameValidation != old.nicknameValidation }) {
                renderTextInputValidation(it.nicknameValidation, nickname)
            }

            watch({ it }, { new, old -> new.passwordValidation != old.passwordValidation }) {
                renderTextInputValidation(it.passwordValidation, password)
            }

            watch(AccountImportState.Default::isButtonEnabled) { isEnabled ->
                button.isEnabled = isEnabled
            }

            watch(AccountImportState.Default::isImporting) { spinning ->
                button.setSpinning(spinning)
            }

            // The error is compared by reference, so a new error object opens a dialog even if it
            // equals the last one, while a repeated instance does not.
            watch({ it }, { new, old -> new.error !== old.error }) { model ->
                if (model.error != null) showError(model)
            }
        }.build()

        childWatchers[AccountImportState.Success::class.java] = ModelWatcher.Builder<AccountImportState.Success>().apply {
            // byRef() renders every new Success instance, even one whose fields match the last.
            watch({ it }, byRef()) {
                renderSuccess(it)
            }
        }.build()

    }.build()

    /**
     * The lifecycle is fetched through a lambda, so the delegate sees whatever lifecycleOwner
     * holds when it calls the lambda, not the value at construction time.
     */
    override var bloc: Bloc<AccountImportState, Any>? by BlocDelegate(watcher, { lifecycleOwner?.lifecycle })

    private val header = ListHeaderView(context) {
        headline.setText(R.string.account_import_headline)
        subline.setText(R.string.account_import_subline)
    }

    /**
     * The field is inflated with this view as parent but not attached, so it gets matching layout
     * params and is only added in init. The !! cast throws if the shared layout's edit text is not
     * an EloEditText.
     */
    private val nickname = ((context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater)
        .inflate(FoundationR.layout.text_input, this, false) as TextInputLayout).apply layout@{
        id = R.id.username

        (editText as? EloEditText)!!.apply {
            inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS
            imeOptions = EditorInfo.IME_ACTION_NEXT
            maxLines = 1

            // Each edit sends the full current text, and a null Editable becomes an empty string.
            afterTextChanged { bloc?.add(AccountImportEvent.NicknameChanged(it?.toString() ?: "")) }
            // A focus change re-renders validation from the current model, because the TooShort
            // message depends on focus, which the watcher does not track.
            setOnFocusChanged { (watcher.currentModel as? AccountImportState.Default)?.let { renderTextInputValidation(it.nicknameValidation, this@layout) } }
        }

        hint = resources.getString(R.string.account_import_nickname_hint)
        isHintEnabled = true
        // The counter only displays the length against 20 and does not limit input on its own.
        counterMaxLength = 20
        isCounterEnabled = true
        isErrorEnabled = true

        endIconMode = TextInputLayout.END_ICON_CLEAR_TEXT
        setEndIconTintList(colorScheme.contentColorSL)
        isEndIconVisible = true
    }

    private val password = ((context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater)
        .inflate(FoundationR.layout.text_input, this, false) as TextInputLayout).apply layout@{
        id = R.id.password

        val passwordInput = (editText as? EloEditText)!!
        passwordInput.apply {
            inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_PASSWORD
            imeOptions = EditorInfo.IME_ACTION_DONE
            maxLines = 1

            afterTextChanged { bloc?.add(AccountImportEvent.PasswordChanged(it?.toString() ?: "")) }
            setOnFocusChanged { (watcher.currentModel as? AccountImportState.Default)?.let { renderTextInputValidation(it.passwordValidation, this@layout) } }
            // Done hides the keyboard and tries an import; the listener returns false, so the
            // action is not marked as consumed.
            setOnEditorActionListener { view, id, _ ->
                if (id == EditorInfo.IME_ACTION_DONE) {
                    view.hideSoftInput()
                    import()
                }

                false
            }
        }

        hint = resources.getString(R.string.account_import_password_hint)
        isHintEnabled = true
        counterMaxLength = 20
        isCounterEnabled = true
        isErrorEnabled = true

        // The toggle icon, the error icon and the input's compound drawables all share the
        // scheme's content color list.
        setEndIconTintList(colorScheme.contentColorSL)
        endIconMode = TextInputLayout.END_ICON_PASSWORD_TOGGLE
        setErrorIconTintList(colorScheme.contentColorSL)
        passwordInput.compoundDrawableTintList = colorScheme.contentColorSL
    }

    /**
     * NO_ID is set here, and existingOrNewId in init later assigns a real id so other views can
     * constrain to this one.
     */
    private val passwordInfo = context.viewFactory(TextView::class.java, context.wrapCtxIfNeeded(0)).apply {
        id = View.NO_ID
        textAppearance = R.style.Text_Body2
        setTextColor(colorScheme.contentColor)
        setText(R.string.account_import_password_infotext)
    }

    /**
     * The click follows the same path as the password field's Done action: hide the keyboard, then
     * import().
     */
    val button = DefaultButton(context).apply {
        id = View.NO_ID
        setText(R.string.account_import_button_label)
        setOnClickListener {
            hideSoftInput()
            import()
        }
    }

    /**
     * Views stack vertically, each top constrained to the previous view's bottom. The button is
     * also pinned to the parent bottom, so the WRAP_CONTENT height covers the whole column.
     */
    init {
        layoutParams = ViewGroup.LayoutParams(MATCH_PARENT, WRAP_CONTENT)
        add(header, lParams(width = MATCH_CONSTRAINT, height = WRAP_CONTENT) {
            topMargin = resources.getDimensionPixelSize(R.dimen.spacing_s)
            topToTop = PARENT_ID
            startToStart = PARENT_ID
            endToEnd = PARENT_ID
        })

        add(nickname, lParams(width = MATCH_CONSTRAINT, height = WRAP_CONTENT) {
            // existingOrNewId creates an id if the header has none, because ConstraintLayout
            // constraints need real ids.
            topToBottom = header.existingOrNewId
            startToStart = PARENT_ID
            endToEnd = PARENT_ID
            horizontalMargin = resources.getDimensionPixelSize(R.dimen.spacing_xxxl)
        })

        add(password, lParams(width = MATCH_CONSTRAINT, height = WRAP_CONTENT) {
            topToBottom = nickname.existingOrNewId
            startToStart = PARENT_ID
            endToEnd = PARENT_ID
            horizontalMargin = resources.getDimensionPixelSize(R.dimen.spacing_xxxl)
        })

        add(passwordInfo, lParams(width = MATCH_CONSTRAINT, height = WRAP_CONTENT) {
            topMargin = resources.getDimensionPixelSize(R.dimen.spacing_xs)
            topToBottom = password.existingOrNewId
            startToStart = PARENT_ID
            endToEnd = PARENT_ID
            horizontalMargin = resources.getDimensionPixelSize(R.dimen.spacing_xl)
        })

        add(button, lParams(width = WRAP_CONTENT, height = WRAP_CONTENT) {
            topMargin = resources.getDimensionPixelSize(R.dimen.spacing_l)
            topToBottom = passwordInfo.existingOrNewId
            startToStart = PARENT_ID
            endToEnd = PARENT_ID
            bottomToBottom = PARENT_ID
            bottomMargin = resources.getDimensionPixelSize(R.dimen.spacing_sm)
        })
    }

    /**
     * A null or valid result clears the error. InvalidChar shows the validator's own message.
     * TooShort depends on focus.
     */
    private fun renderTextInputValidation(error: TextInputValidator.ValidationResult?, input: TextInputLayout) {
        when (error) {
            is TextInputValidator.ValidationResult.InvalidChar -> {
                input.error = error.error
            }

            is TextInputValidator.ValidationResult.TooShort -> {
                // The "too short" hint is only shown while the field is not focused
                if (input.editText?.hasFocus() != true) {
                    // The minimum length 3 is passed as a format argument to the localized
                    // message.
                    input.error = resources.getString(R.string.text_input_validation_too_short, 3)
                } else {
                    input.error = null
                }
            }

            else -> {
                input.error = null
            }
        }
    }

    /**
     * The guards drop an import while any non-Default state (such as Success) is shown or the
     * button is disabled. This also blocks the keyboard path, which skips the button's enabled
     * state.
     */
    private fun import() {
        val model = watcher.currentModel as? AccountImportState.Default ?: return
        if (!model.isButtonEnabled) return

        // The raw text is read straight from the fields rather than from the model; a missing edit
        // text aborts without an event.
        val rawNickname = nickname.editText?.text?.toString() ?: return
        val rawPassword = password.editText?.text?.toString() ?: return
        bloc?.add(AccountImportEvent.Import(rawNickname, rawPassword))
    }

    private fun showError(model: AccountImportState.Default) {
        val error = model.error ?: return
        // EloActivity is resolved through Koin. Without a dialog controller the error is not shown
        // at all.
        val dialogController = get<EloActivity>().dialogController ?: return

        val dialogView = AccountImportResultView(context)
        // The dialog shows the nickname held in the state, which may differ from the text
        // currently in the field.
        dialogView.renderError(model.nickname, error)

        dialogView.button.setOnClickListener {
            dialogController.dismiss()
        }

        dialogController.showDialog(dialogView)
    }

    private fun renderSuccess(model: AccountImportState.Success) {
        val dialogController = get<EloActivity>().dialogController ?: return

        val dialogView = AccountImportResultView(context)
        dialogView.renderSuccess(model.nickname, model.elo1Nickname)

        dialogView.button.setOnClickListener {
            dialogController.dismiss()
        }

        // SuccessAcknowledged is sent to the bloc from the block passed to showDialog; when that
        // block runs is up to the dialog controller.
        dialogController.showDialog(dialogView) {
            bloc?.add(AccountImportEvent.SuccessAcknowledged)
        }
    }
}
