/*
 * Assigns each screen name the kind of navigation host that shows it, so a navigator can look up
 * where a screen belongs. The kinds are Main, Screen, Dialog, Overlay and Popup, plus one custom
 * container object for the desktop screens. The object builds the map once, when it is first
 * accessed. A name missing from the map has no entry, so a get lookup returns null and the caller
 * must handle that case.
 */
package com.obledex.app.core.components.navigator

import com.obledex.app.core.components.navigator.NavigationHost.Dialog
import com.obledex.app.core.components.navigator.NavigationHost.Main
import com.obledex.app.core.components.navigator.NavigationHost.Overlay
import com.obledex.app.core.components.navigator.NavigationHost.Popup
import com.obledex.app.core.components.navigator.NavigationHost.Screen
import com.obledex.app.core.components.navigator.NavigationHost.ScreenContainer
import com.obledex.app.core.components.screen.ScreenName

object EloScreenHostMapping {
    /**
     * One anonymous ScreenContainer, built with Screen and ScreenName.Desktop. All five desktop
     * names in hosts point to this same instance rather than to one each, so a check by reference
     * against desktopHost matches any of them.
     */
    val desktopHost: ScreenContainer = object : ScreenContainer(Screen, ScreenName.Desktop) {
        // Returns false for every screen name, in place of ScreenContainer's own push behaviour
        // for this host.
        override fun pushBackStack(screenName: ScreenName) = false
        // Returns false for every screen name, whatever the base class would do on pop.
        override fun popBackStack(screenName: ScreenName) = false
        // Returns false for every screen name, so this host never reports disposing a view model.
        override fun disposeViewModel(screenName: ScreenName) = false
    }

    /**
     * mapOf keeps insertion order, so iteration follows this listing. If a key were repeated, the
     * later pair would silently replace the earlier one. Adding a new screen therefore needs
     * exactly one entry here, or it resolves to no host.
     */
    val hosts: Map<ScreenName, NavigationHost> = mapOf(
        ScreenName.CardStack to Main,
        ScreenName.Loading to Screen,
        ScreenName.Subscription to Screen,
        ScreenName.News to Screen,
        ScreenName.AccountEdit to Screen,
        ScreenName.UserProfileChat to Screen,
        ScreenName.GroupChat to Screen,
        ScreenName.TournamentMatch to Screen,
        ScreenName.Tournament to Screen,
        // modal
        ScreenName.UpdateGroup to Dialog,
        ScreenName.MatchPlayers to Dialog,
        ScreenName.StartVoiceChat to Dialog,
        ScreenName.TournamentBuyOnFire to Dialog,
        ScreenName.ActorInactiveTutorial to Dialog,
        ScreenName.RedeemCode to Dialog,
        ScreenName.EmailAddressVerified to Dialog,
        ScreenName.AutoSignin to Dialog,
        ScreenName.ReplaceGameBookmark to Dialog,
        ScreenName.ActiveNewbieMatches to Dialog,
        ScreenName.BuyDecorationAsset to Dialog,
        ScreenName.ReportUser to Dialog,
        ScreenName.EditImage to Dialog,
        ScreenName.ContinueSeries to Dialog,
        // overlay
        ScreenName.OpenGames to Overlay,
        ScreenName.UserProfile to Overlay,
        ScreenName.FriendsSearch to Overlay,
        ScreenName.GameStart to Overlay,
        ScreenName.AllStatistics to Overlay,
        ScreenName.Rankings to Overlay,
        ScreenName.UserStatistics to Overlay,
        ScreenName.InvitedUsers to Overlay,
        ScreenName.GameProfile to Overlay,
        ScreenName.GameManual to Overlay,
        ScreenName.PlayWithFriends to Overlay,
        ScreenName.GroupsMatchOffer to Overlay,
        ScreenName.FavorGame to Overlay,
        ScreenName.PlayWithUser to Overlay,
        ScreenName.PlayWithRoom to Overlay,
        ScreenName.InviteWithGame to Overlay,
        ScreenName.GameOfTheWeek to Overlay,
        ScreenName.CreateGroup to Overlay,
        ScreenName.GroupProfile to Overlay,
        ScreenName.GroupAddMembers to Overlay,
        ScreenName.ChangeGroupLanguage to Overlay,
        ScreenName.PublicRooms to Overlay,
        ScreenName.PublicRoom to Overlay,
        ScreenName.VoiceChatSettings to Overlay,
        ScreenName.ShareInvitationLink to Overlay,
        ScreenName.ShareQRCode to Overlay,
        ScreenName.ActorProfile to Overlay,
        ScreenName.Languages to Overlay,
        ScreenName.AddLanguage to Overlay,
        ScreenName.RemoveLanguage to Overlay,
        ScreenName.SelectEmoji to Overlay,
        ScreenName.MessageReactions to Overlay,
        ScreenName.TournamentRankings to Overlay,
        ScreenName.TournamentTrophies to Overlay,
        ScreenName.ShareTournament to Overlay,
        ScreenName.Hearts to Overlay,
        ScreenName.GroupSettings to Overlay,
        ScreenName.ResetPassword to Overlay,
        ScreenName.SubscriptionDetails to Overlay,
        ScreenName.PuzzleList to Overlay,
        ScreenName.TournamentList to Overlay,
        ScreenName.PuzzleGameStatusList to Overlay,
        ScreenName.JewelsTransactions to Overlay,
        ScreenName.Settings to Overlay,
        ScreenName.DecorationAssets to Overlay,
        ScreenName.ActorDecorationAssets to Overlay,
        ScreenName.Funding to Overlay,
        // desktop (virtual)
        ScreenName.Games to desktopHost,
        ScreenName.Groups to desktopHost,
        ScreenName.Friends to desktopHost,
        ScreenName.Tournaments to desktopHost,
        ScreenName.Shop to desktopHost,
        // popup
        ScreenName.Friendship to Popup,
        ScreenName.CollectJewels to Popup,
        ScreenName.JewelsReward to Popup,
        ScreenName.JewelsRewardProgress to Popup,
        ScreenName.Offer to Popup,
        ScreenName.TournamentNoOpponent to Popup,
        ScreenName.TournamentFinished to Popup,
        ScreenName.FinishedDailyPuzzles to Popup,
        ScreenName.PoolMatchReward to Popup,
        ScreenName.JewelsCredit to Popup,
        ScreenName.TournmamentStartsReminder to Popup,
    )
}
