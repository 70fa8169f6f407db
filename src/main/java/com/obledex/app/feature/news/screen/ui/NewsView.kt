/*
 * Renders the news screen: a gradient toolbar, then either a loading indicator or a
 * pull-to-refresh list whose entries are teaser cards (NewsItem) or full articles
 * (NewsArticleItem). News finds a NewsViewModel, collects its state flow and hands the state and
 * the view model's handleEvent to NewsLayout. From there everything is driven only by that state,
 * and every tap, refresh or back press goes back out as a NewsAction. NewsLayout fades the list
 * out and in when a refresh ends. NewsContent stores the list scroll position when a teaser is
 * tapped and restores it once state.article is null again.
 */
package com.obledex.app.feature.news.screen.ui

import android.text.format.DateUtils
import androidx.compose.animation.core.Animatable
import androidx.compose.foundation.background
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.FlowRow
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.aspectRatio
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.rememberLazyListState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.ExperimentalMaterialApi
import androidx.compose.material.Icon
import androidx.compose.material.IconButton
import androidx.compose.material.Text
import androidx.compose.material.pullrefresh.PullRefreshIndicator
import androidx.compose.material.pullrefresh.pullRefresh
import androidx.compose.material.pullrefresh.rememberPullRefreshState
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.collectAsState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import com.obledex.app.compose.ui.EloButton
import com.obledex.app.compose.ui.EloImage
import com.obledex.app.compose.ui.EloTheme
import com.obledex.app.compose.ui.Loading
import com.obledex.app.compose.ui.Toolbar
import com.obledex.app.compose.ui.ToolbarTitle
import com.obledex.app.compose.ui.navigation.LocalViewModel
import com.obledex.app.core.android.assets.EloEmptyStateUris
import com.obledex.app.core.android.coil.CropTransformation
import com.obledex.app.core.components.navigator.EloNavigation
import com.obledex.app.core.components.navigator.NavigationViewModel
import com.obledex.app.core.utils.EloClock
import com.obledex.app.core.utils.decapitalize
import com.obledex.app.core.utils.NanoIdUtils
import com.obledex.app.feature.news.domain.models.Blog
import com.obledex.app.feature.news.domain.models.NewsArticleItem
import com.obledex.app.feature.news.domain.models.NewsItem
import org.koin.core.context.GlobalContext
import unnamed.EloMarkdown
import java.util.Locale

/**
 * Width-to-height ratio shared by the preview images of both card types; an image 360dp wide is
 * drawn about 176dp tall (360 / 2.048 ≈ 175.8).
 */
const val NewsPictureAspectRatio = 2.048f

@Composable
fun News() {
    // Looks for a view model first in LocalViewModel, then on the navigator's current screen.
    val viewModel = run {
        val parameters = arrayOf<Any?>()
        val navigation = GlobalContext.get().scopeRegistry.rootScope.get<EloNavigation>()
        val lViewModel = LocalViewModel.current
        remember(parameters) {
            val vm = lViewModel
                ?: navigation.navigatorController.state.value
                    .currentScreen
                    ?.viewModel
            // Throws IllegalArgumentException naming the current screen when neither source has a
            // view model. A found NewsViewModel is used as is; anything else is cast to
            // NavigationViewModel, which throws ClassCastException if it is another type.
            // Otherwise that NavigationViewModel supplies the NewsViewModel through getViewModel
            // with the empty parameter array.
            requireNotNull(vm) {
                "no view model associated with screen ${
                    navigation.navigatorController.state.value.currentScreen?.name
                }"
            }
            (vm as? NewsViewModel)
                ?: (vm as NavigationViewModel).getViewModel(NewsViewModel::class, *parameters)
        }
    }

    // Delegated so each new state emitted by the view model recomposes the screen.
    val state by viewModel.state.collectAsState()

    // Keyed on the view model so the bound handleEvent reference stays the same object across
    // recompositions while the view model is unchanged.
    val listener = remember(viewModel) { viewModel::handleEvent }
    NewsLayout(state, listener)
}

/**
 * Draws the screen from state alone; the only local state it keeps is the refresh animation, and
 * user input leaves as NewsAction values through onEvent.
 */
@OptIn(ExperimentalMaterialApi::class)
@Composable
private fun NewsLayout(state: NewsState, onEvent: (NewsAction) -> Unit) {
    val colors = EloTheme.colors

    Column(
        modifier = Modifier.fillMaxWidth(),
        verticalArrangement = Arrangement.Top,
    ) {
        // The title is the headline of the first element of state.article when that element is a
        // NewsArticleItem. A null or empty article, or a different first element, falls back to
        // the news string resource.
        Toolbar(
            content = {
                ToolbarTitle(
                    text = state.article?.firstOrNull().let {
                        (it as? NewsArticleItem)?.blog?.headline
                    } ?: stringResource(com.obledex.app.ui.foundation.R.string.groups_elo_news_name)
                )
            },
            leading = {
                IconButton(onClick = { onEvent(NewsAction.BackClicked) }) {
                    // A null article shows the back arrow and a non-null one the close icon; both
                    // send BackClicked.
                    Icon(
                        painterResource(
                            if (state.article == null) com.obledex.app.ui.assets.R.drawable.icon_arrow_back
                            else com.obledex.app.ui.assets.R.drawable.icon_close
                        ),
                        contentDescription = null,
                        modifier = Modifier.size(24.dp),
                    )
                }
            },
            trailing = {},
            background = {
                Spacer(
                    modifier = Modifier
                        .fillMaxSize()
                        .background(
                            Brush.horizontalGradient(
                                listOf(
                                    colors.primaryColor,
                                    colors.secondaryColor,
                                )
                            )
                        )
                )
            },
        )
        // isLoading wins over everything else, so neither the list nor the refresh indicator is
        // composed while it is true.
        when {
            state.isLoading -> Loading()
            else -> {
                val pullRefreshState = rememberPullRefreshState(
                    refreshing = state.isRefreshing,
                    onRefresh = { onEvent(NewsAction.Refresh) },
                )
                // Holds the isRefreshing value seen by the previous effect run, so the effect can
                // tell a refresh that has just ended from other changes.
                val pullRefreshStep = remember {
                    mutableStateOf(false)
                }
                // Starts fully opaque and is applied to the whole list through graphicsLayer
                // below.
                val alpha = remember { Animatable(1f) }
                // Fade the content out and back in once a refresh has finished
                LaunchedEffect(state.isRefreshing) {
                    // Trace: isRefreshing true then false gives previous = true, so alpha goes 1 →
                    // 0 → 1. false → true or the first run (previous = false) only makes sure
                    // alpha ends at 1.
                    val previous = pullRefreshStep.value
                    pullRefreshStep.value = state.isRefreshing
                    when {
                        previous && state.isRefreshing.not() -> {
                            alpha.animateTo(0f)
                            alpha.animateTo(1f)
                        }
                        else -> {
                            alpha.animateTo(1f)
                        }
                    }
                }
                // Stacks the list, the refresh indicator at top centre and the optional button at
                // bottom centre. pullRefresh picks up the list's overscrolling drags and calls
                // onRefresh.
                Box(
                    modifier = Modifier
                        .fillMaxSize()
                        .pullRefresh(pullRefreshState)
                        .graphicsLayer(alpha = alpha.value),
                    contentAlignment = Alignment.TopStart,
                ) {
                    NewsContent(state, onEvent)

                    PullRefreshIndicator(
                        state.isRefreshing,
                        pullRefreshState,
                        modifier = Modifier.align(Alignment.TopCenter),
                        backgroundColor = EloTheme.colors.baseColor,
                        contentColor = EloTheme.colors.contentColor,
                    )

                    // Copied into a local so the null check below also covers the value handed to
                    // EloButton.
                    val headline = state.ctaHeadline
                    // The button appears only when isCtaVisible is true and a headline exists;
                    // tapping it sends CtaClicked.
                    if (state.isCtaVisible && headline != null) {
                        EloButton(
                            text = headline.toString(),
                            onClick = { onEvent(NewsAction.CtaClicked) },
                            modifier = Modifier
                                .align(Alignment.BottomCenter)
                                .padding(bottom = 15.dp),
                        )
                    }
                }
            }
        }
    }
}

@Composable
private fun NewsContent(state: NewsState, onEvent: (NewsAction) -> Unit) {
    // Holds the scroll state that the saved position is read from and restored into.
    val listState = rememberLazyListState()
    // A null value means no restore is pending; the initial (0, 0) makes the first effect run
    // scroll to the top once and then clear it.
    val rememberedScroll = remember { mutableStateOf<ScrollPosition?>(ScrollPosition(0, 0)) }
    // Restore the saved list position once the list is shown again
    LaunchedEffect(rememberedScroll.value, state.article, state.items) {
        if (state.article != null) {
            return@LaunchedEffect
        }
        val scroll = rememberedScroll.value ?: return@LaunchedEffect
        listState.scrollToItem(
            scroll.firstVisibleItemIndex, scroll.firstVisibleItemScrollOffset
        )
        rememberedScroll.value = null
    }
    LazyColumn(
        modifier = Modifier.fillMaxSize(),
        state = listState,
        contentPadding = PaddingValues(bottom = 60.dp),
    ) {
        // Items without an id get a new random key on every pass, so the list does not keep their
        // identity between compositions.
        state.items.forEachIndexed { index, item ->
            val key = when (item) {
                is NewsItem -> item.id
                is NewsArticleItem -> item.id
                else -> NanoIdUtils.randomNanoId(size = 10)
            }

            // An empty divider slot goes before every item but the first; its index-based key
            // stays unique per position.
            if (0 < index) {
                item(key = "divider_$index", contentType = "divider") {
                }
            }

            // contentType is the class name, so the lazy list only reuses compositions between
            // items of the same kind.
            item(key = key, contentType = item::class.simpleName) {
                if (item is NewsItem) {
                    // The position is saved before NewsItemClicked is sent, so it is ready
                    // whenever state.article becomes null again.
                    NewsItem(item, modifier = Modifier.clickable {
                        rememberedScroll.value = ScrollPosition(
                            listState.firstVisibleItemIndex, listState.firstVisibleItemScrollOffset
                        )
                        onEvent(NewsAction.NewsItemClicked(item))
                    })
                } else if (item is NewsArticleItem) {
                    // Full articles have no click handler.
                    NewsArticleItem(item)
                }
            }
        }
    }
}

/**
 * Teaser card: cropped preview image, headline, a subline cut to two lines with an ellipsis, and a
 * right-aligned relative time.
 */
@Composable
private fun NewsItem(item: NewsItem, modifier: Modifier = Modifier) = Column(
    modifier = modifier.padding(vertical = 12.dp),
    verticalArrangement = Arrangement.Top,
) {
    // A missing preview URL falls back to the shared empty-state image.
    val url = item.blog.previewUrl ?: EloEmptyStateUris.empty
    EloImage(
        url,
        modifier = Modifier
            .padding(horizontal = 20.dp)
            .aspectRatio(NewsPictureAspectRatio)
            .clip(RoundedCornerShape(5.dp)),
        requestBuilder = {
            transformations(CropTransformation.CENTER_CROP)
        },
    )

    Text(
        text = item.blog.headline,
        modifier = Modifier
            .padding(top = 15.dp)
            .padding(horizontal = 20.dp),
        style = EloTheme.typography.subtitle1,
        color = EloTheme.colors.contentColor,
    )

    Text(
        text = item.subline,
        modifier = Modifier
            .padding(top = 6.dp)
            .padding(horizontal = 20.dp),
        style = EloTheme.typography.caption,
        color = EloTheme.colors.neutralDarkColor,
        overflow = TextOverflow.Ellipsis,
        maxLines = 2,
    )

    // The time row is left out when blogType equals 2.
    if (item.blog.blogType != 2) Row(
        modifier = Modifier
            .fillMaxWidth()
            .padding(top = 12.dp)
            .padding(horizontal = 20.dp),
        horizontalArrangement = Arrangement.End,
        verticalAlignment = Alignment.Top,
    ) {
        Text(
            text = relativeTimeSpanString(item.blog),
            style = EloTheme.typography.overline,
            color = EloTheme.colors.neutralDarkColor,
        )
    }
}

/**
 * Formats the creation date relative to EloClock's current time in whole minutes at the finest,
 * abbreviated, then lowercases the first letter using the default locale. A date 90 seconds old
 * reports a span of one minute.
 */
@Composable
private fun relativeTimeSpanString(blog: Blog): String =
    DateUtils.getRelativeTimeSpanString(
        blog.creationDate.time,
        EloClock.currentTimeMillis(),
        DateUtils.MINUTE_IN_MILLIS,
        DateUtils.FORMAT_ABBREV_RELATIVE,
    ).decapitalize(Locale.getDefault()).toString()

/**
 * Full article: preview image, a tag row with the relative time, a large headline and the markdown
 * body, all inset 20dp horizontally.
 */
@Composable
private fun NewsArticleItem(item: NewsArticleItem, modifier: Modifier = Modifier) = Column(
    modifier = modifier.padding(vertical = 12.dp),
    verticalArrangement = Arrangement.Top,
) {
    val url = item.blog.previewUrl ?: EloEmptyStateUris.empty
    EloImage(
        url,
        modifier = Modifier
            .padding(horizontal = 20.dp)
            .aspectRatio(NewsPictureAspectRatio)
            .clip(RoundedCornerShape(5.dp)),
        requestBuilder = {
            transformations(CropTransformation.CENTER_CROP)
        },
    )

    Row(
        modifier = Modifier
            .padding(top = 12.dp)
            .padding(horizontal = 20.dp),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.Top,
    ) {
        // weight(1f) gives the tags all width left over by the time text, keeping the time at the
        // row's end. Tags that do not fit wrap onto new lines with 6dp gaps.
        FlowRow(
            modifier = Modifier.weight(1f),
            horizontalArrangement = Arrangement.spacedBy(6.dp),
            verticalArrangement = Arrangement.spacedBy(6.dp),
        ) {
            // A null tag list renders an empty flow row.
            item.tags?.forEach { tag ->
                Text(
                    text = tag,
                    modifier = Modifier
                        .background(
                            EloTheme.colors.neutralLightColor,
                            RoundedCornerShape(2.dp),
                        )
                        .padding(horizontal = 2.dp),
                    style = EloTheme.typography.overline,
                    color = EloTheme.colors.neutralDarkColor,
                )
            }
        }

        // Same blogType rule as the teaser card: no time when it equals 2.
        if (item.blog.blogType != 2) Text(
            text = relativeTimeSpanString(item.blog),
            style = EloTheme.typography.overline,
            color = EloTheme.colors.neutralDarkColor,
        )
    }

    Text(
        text = item.blog.headline,
        modifier = Modifier
            .padding(top = 15.dp)
            .padding(horizontal = 20.dp),
        style = EloTheme.typography.h5,
        color = EloTheme.colors.contentColor,
    )

    // The article body is passed to EloMarkdown as stored in blog.content.
    EloMarkdown(
        item.blog.content,
        modifier = Modifier
            .padding(horizontal = 20.dp)
    )
}
