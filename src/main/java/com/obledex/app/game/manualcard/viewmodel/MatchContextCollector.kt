/*
 * Reacts to each emitted match context by launching two coroutines in the given scope and storing
 * them on the view model. One resolves the actor user, downloads the game package and posts a
 * ContextChanged action. The other starts the game, next-match and muted observers.
 */
package com.obledex.app.game.manualcard.viewmodel

import com.obledex.app.core.application.actorUser
import com.obledex.app.core.business.game.MatchContext

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.launch

/**
 * For each new match context, loads the user and the game package files in one job,
 * and starts observing the match in another.
 */
private class MatchContextCollector< T > (
    private val viewModel: ManualCardViewModel,
    private val scope: CoroutineScope
): FlowCollector< MatchContext > {

  override suspend fun emit( context: MatchContext ) {
    val matchContext = context

    viewModel.loadingJob = scope.launch{
      val user = actorUser( viewModel.actorManager )

      val files = viewModel.downloadGamePackage( matchContext )
      val manualUrl = files.manualUrl
      // howtoUrl stays null unless the downloaded howto file exists.
      val howtoUrl = files.howto.takeIf { it.exists() }?.let { matchContext.gamePackage.howToUrl( 1080  ) }
      // The bookmark is null when the user has no bookmarks or none matches this game id.
      val bookmark = user.gameBookmarks?.find{ it.packageId == context.gameId }

      viewModel.add( ManualCardAction.ContextChanged(
          user,
          matchContext,
          manualUrl,
          howtoUrl,
          bookmark,
      ))
    }

    viewModel.matchJob = scope.launch {
      viewModel.observeGame( this, context )
      viewModel.observeNextGame( this, context )
      viewModel.observeMuted( this )
    }
  }
}
