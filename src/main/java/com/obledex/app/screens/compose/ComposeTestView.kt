/*
 * Hosts the compose test screen in an Android view through AbstractBlocComposeView. Content wraps
 * the screen in EloTheme and a MaterialTheme that uses EloTheme.materialColors. View1 then builds
 * a vertically swipeable bottom-sheet modifier sized from the available height. It hands that
 * modifier, the bloc and the logger to ComposeTest.
 */
package com.obledex.app.screens.compose

import android.content.Context
import androidx.compose.foundation.gestures.Orientation
import androidx.compose.foundation.layout.BoxWithConstraints
import androidx.compose.material.BottomSheetScaffoldDefaults
import androidx.compose.material.BottomSheetValue
import androidx.compose.material.Card
import androidx.compose.material.ExperimentalMaterialApi
import androidx.compose.material.MaterialTheme
import androidx.compose.material.rememberBottomSheetState
import androidx.compose.material.swipeable
import androidx.compose.runtime.Composable
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.input.nestedscroll.NestedScrollConnection
import androidx.compose.ui.input.nestedscroll.nestedScroll
import androidx.compose.ui.layout.Layout
import androidx.compose.ui.layout.MeasurePolicy
import androidx.compose.ui.platform.LocalDensity
import com.obledex.app.compose.ui.AbstractBlocComposeView
import com.obledex.app.compose.ui.EloTheme
import com.obledex.app.compose.ui.preUpPostDownNestedScrollConnection2
import com.obledex.app.core.bloc.Bloc
import com.obledex.app.core.logging.Logger
import com.obledex.app.core.logging.EloLogger
import com.obledex.app.screens.compose.bloc.ComposeTestState

/**
 * View of the compose test screen.
 */
class ComposeTestView(
    context: Context,
) : AbstractBlocComposeView<ComposeTestState, Any>(context) {
    /**
     * Created once per view and passed to ComposeTest on each composition of View1.
     */
    val logger: Logger = EloLogger()

    init {
        // Opts this host view out of Android View-level nested scrolling; sheet scroll
        // coordination is set up inside Compose through nestedScroll in View1.
        isNestedScrollingEnabled = false
    }

    /**
     * The opt-in is needed because View1 is marked ExperimentalMaterialApi.
     */
    @OptIn(ExperimentalMaterialApi::class)
    @Composable
    override fun Content() {
        EloTheme {
            MaterialTheme(colors = EloTheme.materialColors) {
                View1()
            }
        }
    }

    @Composable
    override fun Content(state: ComposeTestState) {
    }

    @ExperimentalMaterialApi
    @Composable
    fun View1() {
        // When bloc is null, nothing is composed.
        bloc?.let {bloc ->
            BoxWithConstraints {
                val sheetPeekHeight = BottomSheetScaffoldDefaults.SheetPeekHeight
                val sheetState = rememberBottomSheetState(BottomSheetValue.Collapsed)

                // This is the maximum height in pixels from BoxWithConstraints, used as the base
                // for both swipe anchors.
                val fullHeight = constraints.maxHeight.toFloat()
                val peekHeightPx = with(LocalDensity.current) { sheetPeekHeight.toPx() }
                // Because remember has no key, the value is captured on first composition and does
                // not follow later height changes.
                val sheetHeightState = remember {
                    mutableStateOf(fullHeight)
                }
                // Anchors are pixel offsets from the top. For example, with a height of 2000 and a
                // 140 px peek, Collapsed sits at 1860 and Expanded at 0. If both offsets are
                // equal, the map keeps a single anchor.
                val sheetModifier = Modifier
                    .nestedScroll(sheetState.preUpPostDownNestedScrollConnection2)
                    .swipeable(
                        state = sheetState,
                        anchors = mapOf(
                            fullHeight - peekHeightPx to BottomSheetValue.Collapsed,
                            fullHeight - sheetHeightState.value to BottomSheetValue.Expanded,
                        ),
                        orientation = Orientation.Vertical,
                        enabled = true,
                        resistance = null,
                    )

                object : NestedScrollConnection {
                }


                // The sheet behaviour applies only where ComposeTest attaches this modifier.
                ComposeTest(
                    bloc = bloc,
                    modifier = sheetModifier,
                    logger = logger,
                )
            }
        }
    }

    @ExperimentalMaterialApi @Composable
    private fun View2() {
        Card {
        }
        val measurePolicy = MeasurePolicy { measurables, constraints ->
            TODO("Not yet implemented")
        }
        Layout(content = {
        }, measurePolicy = measurePolicy)
    }
}
