/*
 * Shows a screen for creating a group: a headline, a subline with three shuffled name suggestions,
 * a validated name field and a create button. The composable first resolves its CreateGroupBloc,
 * then observes the bloc's state so the button spins while a group is being created. Both the name
 * field's callback and the button send a Create event with the name to the bloc. The button's
 * enabled flag is read from the validation state that it shares with EditableGroupName.
 */
package com.obledex.app.feature.groups.ui.create.ui

import android.content.Context
import android.content.res.Resources

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.input.TextFieldValue
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp

import com.obledex.app.compose.ui.EloButton
import com.obledex.app.compose.ui.EloTheme
import com.obledex.app.compose.ui.navigation.LocalViewModel
import com.obledex.app.core.components.navigator.EloNavigation
import com.obledex.app.core.components.navigator.NavigationViewModel
import com.obledex.app.core.components.textinput.MatchAllInputValidator
import com.obledex.app.core.components.textinput.TextInputValidator.ValidationResult
import com.obledex.app.feature.groups.R
import com.obledex.app.feature.groups.ui.create.bloc.CreateGroupBloc
import com.obledex.app.feature.groups.ui.create.bloc.CreateGroupEvent
import com.obledex.app.feature.groups.ui.ui.EditableGroupName

import org.koin.core.context.GlobalContext

/**
 * Top-level, so every composition of CreateGroup uses this one validator instance.
 */
private val validator = MatchAllInputValidator(3, 30)

@Composable
fun CreateGroup() {
    // resolve the view model of the current screen
    val parameters = arrayOf<Any>()
    val navigation: EloNavigation = GlobalContext.get().get()
    val current = LocalViewModel.current
    val bloc: CreateGroupBloc = remember(parameters) {
        // A view model from LocalViewModel wins; the current navigation screen's view model is
        // only the fallback.
        val viewModel = current ?: navigation.navigatorController.state.value.currentScreen?.viewModel
        // With neither available, require throws IllegalArgumentException naming the current
        // screen.
        require(viewModel != null) {
            "no view model associated with screen ${navigation.navigatorController.state.value.currentScreen?.name}"
        }
        // A bloc is used as-is; any other view model is cast to NavigationViewModel and asked for
        // one, and that cast throws if it is neither.
        if (CreateGroupBloc::class.isInstance(viewModel)) {
            viewModel as CreateGroupBloc
        } else {
            (viewModel as NavigationViewModel).getViewModel(CreateGroupBloc::class, *parameters)
        }
    }

    // Seeding with currentState gives the first frame a value before the flow emits.
    val blocState = bloc.collectAsState(bloc.currentState).value

    val context: Context = LocalContext.current
    val resources: Resources = context.resources

    val modifier = Modifier
        .padding(horizontal = 24.dp)
        .fillMaxWidth()

    // ui components
    Column(modifier = modifier, horizontalAlignment = Alignment.CenterHorizontally) {
        Text(
            text = stringResource(id = R.string.create_group_headline),
            modifier = Modifier.padding(top = 30.dp),
            style = EloTheme.typography.subtitle1,
            color = EloTheme.colors.contentColor
        )

        // Remembered so the shuffle runs once and the suggestions don't reorder on every
        // recomposition.
        val hints = remember {
            resources.getStringArray(R.array.create_group_hint_suggestions)
                .apply { shuffle() }
        }

        // Indexes 0 to 2, so the string array needs at least three entries.
        Text(
            text = stringResource(id = R.string.create_group_subline, hints[0], hints[1], hints[2]),
            style = EloTheme.typography.caption,
            color = EloTheme.colors.neutralDarkColor,
            textAlign = TextAlign.Center
        )

        // input
        val name = remember { mutableStateOf(TextFieldValue()) }
        // The same state object is handed to EditableGroupName and read below for the button.
        val validationResult =
            remember { mutableStateOf<ValidationResult>(ValidationResult.WaitingForInput) }

        EditableGroupName(
            stringResource(id = R.string.update_group_change_name_hint),
            validator,
            { bloc.add(CreateGroupEvent.Create(it)) },
            modifier = Modifier
                .fillMaxWidth()
                .padding(start = 24.dp, end = 24.dp, top = 30.dp),
            groupName = name,
            validation = validationResult
        )

        // Any result other than Ok, including the initial WaitingForInput, leaves the button
        // disabled.
        val buttonEnabled = validationResult.value == ValidationResult.Ok

        // spinning follows the bloc's isCreating flag while the Create event is handled.
        EloButton(
            enabled = buttonEnabled,
            spinning = blocState.isCreating,
            modifier = Modifier.padding(top = 15.dp, bottom = 20.dp),
            onClick = { bloc.add(CreateGroupEvent.Create(name.value.text)) }
        ) {
            Text(stringResource(id = R.string.create_group_button_label))
        }
    }
}
