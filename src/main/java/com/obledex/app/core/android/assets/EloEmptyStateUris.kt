/*
 * Gives the address of each empty-state illustration as a string, made by passing a path under
 * emptystates/ to AssetUrls.create. Every property is a getter, so the address is rebuilt on each
 * read and nothing is stored here.
 */
package com.obledex.app.core.android.assets

import com.obledex.app.core.android.utils.AssetUrls

object EloEmptyStateUris {
  /**
   * Property names don't always match file names: onePlayer reads 1player.webp and noInternet
   * reads nointernet.webp, so check the path string when adding or renaming one.
   */
  val onePlayer: String
    get() = AssetUrls.create("emptystates/1player.webp")
  val chat: String
    get() = AssetUrls.create("emptystates/chat.webp")
  val chatCard: String
    get() = AssetUrls.create("emptystates/chat_card.webp")
  val mailSent: String
    get() = AssetUrls.create("emptystates/mail_sent.webp")
  val empty: String
    get() = AssetUrls.create("emptystates/empty.webp")
  val friends: String
    get() = AssetUrls.create("emptystates/friends.webp")
  val games: String
    get() = AssetUrls.create("emptystates/games.webp")
  val opengames: String
    get() = AssetUrls.create("emptystates/opengames.webp")
  val search: String
    get() = AssetUrls.create("emptystates/search.webp")
  val turnbased: String
    get() = AssetUrls.create("emptystates/turnbased.webp")
  val noInternet: String
    get() = AssetUrls.create("emptystates/nointernet.webp")


  val manyGames: String
    get() = AssetUrls.create("emptystates/many_games.webp")


  val gameIcons: String
    get() = AssetUrls.create("emptystates/gameicons.webp")
  val star: String
    get() = AssetUrls.create("emptystates/star.webp")
}
