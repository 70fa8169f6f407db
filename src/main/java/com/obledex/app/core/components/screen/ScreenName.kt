/*
 * Defines a closed set of stateless singleton objects, one per screen, as subclasses of a sealed
 * class so the compiler knows every possible value. Each object inherits the single toString
 * override, which turns the object into its own short name, so callers can hold a typed screen
 * value and still get a readable string from it.
 */
package com.obledex.app.core.components.screen

/**
 * Identifies a screen of the app; [toString] yields the simple class name of the screen object.
 */
sealed class ScreenName {
    /**
     * Uses the runtime class rather than the declared type, so this one override gives each
     * subclass its own text: for ScreenName.Shop the Java class is the nested ScreenName$Shop,
     * whose simpleName is Shop, without the outer class prefix.
     */
    override fun toString(): String {
        // The resulting text always matches the Kotlin identifier exactly, including spelling and
        // case, so renaming an object below also changes the string it produces.
        return this.javaClass.simpleName
    }


    /**
     * Each entry is a Kotlin object, so there is exactly one instance per screen and equality
     * reduces to identity; no object declares state of its own.
     */
    object ActiveNewbieMatches : ScreenName()
    object StartVoiceChat : ScreenName()
    object PublicRoom : ScreenName()
    object PublicRooms : ScreenName()
    object GroupChat : ScreenName()
    object UpdateGroup : ScreenName()
    object PoolMatchReward : ScreenName()
    object CreateGroup : ScreenName()
    object Groups : ScreenName()
    object Hearts : ScreenName()
    object InvitedUsers : ScreenName()
    object GroupsMatchOffer : ScreenName()
    object PlayWithUser : ScreenName()
    object PlayWithFriends : ScreenName()
    object PlayWithRoom : ScreenName()
    object AddLanguage : ScreenName()
    object RemoveLanguage : ScreenName()
    object Friendship : ScreenName()
    object SignupSignin : ScreenName()
    object Signup : ScreenName()
    object SigninCredentials : ScreenName()
    object AutoSignin : ScreenName()
    object FavorGame : ScreenName()
    object RedeemCode : ScreenName()
    object Custom : ScreenName()
    object Desktop : ScreenName()
    object OpenGames : ScreenName()
    object Tournaments : ScreenName()
    object GameStart : ScreenName()
    object ComposeTest : ScreenName()
    object AdBreak : ScreenName()
    object DecorationAssets : ScreenName()
    object JewelsCredit : ScreenName()
    object JewelsTransactions : ScreenName()
    object BuyDecorationAsset : ScreenName()
    object ActorProfile : ScreenName()
    object GameProfile : ScreenName()
    object UserProfile : ScreenName()

    /**
     * Unlike enum entries, these objects have no ordinal and no values() list, and the blank lines
     * between groups carry no meaning to the code.
     */
    object VoiceChatSettings : ScreenName()
    object GroupSettings : ScreenName()
    object UserProfileChat : ScreenName()
    object AccountEdit : ScreenName()
    object InviteWithGame : ScreenName()
    object SubscriptionDetails : ScreenName()
    object GameCard : ScreenName()
    object EloPlusCustomCard : ScreenName()
    object TournamentCustomCard : ScreenName()
    object GameOfTheWeekCustomCard : ScreenName()
    object TestCard : ScreenName()
    object NewsCustomCard : ScreenName()
    object PatchNotesCustomCard : ScreenName()
    object NewGameCustomCard : ScreenName()
    object ManualCard : ScreenName()
    object Subscription : ScreenName()
    object GameManual : ScreenName()
    object TestCardStart : ScreenName()
    object TestCardEnd : ScreenName()
    object TournamentNoOpponent : ScreenName()
    object TournamentBuyOnFire : ScreenName()
    object TournmamentStartsReminder : ScreenName()
    object TournamentList : ScreenName()

    /**
     * Because the class is sealed, a when expression over a ScreenName value is exhaustive only if
     * it names every object or has an else branch, so adding an object makes such expressions
     * without else fail to compile until they handle it.
     */
    object ChatCard : ScreenName()
    object Journey : ScreenName()
    object ContinueSeries : ScreenName()
    object WelcomeBack : ScreenName()
    object GameOfTheWeek : ScreenName()
    object DailyPuzzle : ScreenName()
    object News : ScreenName()
    object TournamentFinished : ScreenName()
    object TournamentMatch : ScreenName()
    object TournamentMatchTest : ScreenName()
    object UserStatistics : ScreenName()
    object FinishedDailyPuzzles : ScreenName()
    object CollectJewels : ScreenName()
    object CollectDailyJewelsReward : ScreenName()
    object OnboardingPuzzle : ScreenName()
    object RetainGameBookmarks : ScreenName()
    object MatchPlayers : ScreenName()
    object Games : ScreenName()
    object Tournament : ScreenName()
    object JewelsReward : ScreenName()
    object JewelsRewardProgress : ScreenName()
    object ShareInvitationLink : ScreenName()
    object ShareTournament : ScreenName()
    object ShareQRCode : ScreenName()
    object RequestPassword : ScreenName()
    object ResetPassword : ScreenName()
    object EmailAddressVerified : ScreenName()
    object Languages : ScreenName()
    object Bugreport : ScreenName()
    object Friends : ScreenName()
    object AccountTransfer : ScreenName()
    object Challenges : ScreenName()
    object CardStack : ScreenName()
    object BlockedUsers : ScreenName()
    object Rankings : ScreenName()
    object GroupAddMembers : ScreenName()
    object TournamentTrophies : ScreenName()
    object PuzzleGameStatusList : ScreenName()
    object PuzzleList : ScreenName()
    object PuzzleMatch : ScreenName()
    object GroupProfile : ScreenName()
    object ChangeGroupLanguage : ScreenName()
    /**
     * Dialog and Loading are ordinary entries like the rest, and nothing in this class
     * distinguishes them from full screens.
     */
    object Dialog : ScreenName()
    object Loading : ScreenName()
    object CardStackCompose : ScreenName()
    object CardContainer : ScreenName()
    object TournamentRankings : ScreenName()
    object Offer : ScreenName()
    object AllStatistics : ScreenName()
    object SelectEmoji : ScreenName()
    object MessageReactions : ScreenName()
    object ReplaceGameBookmark : ScreenName()
    object ReportUser : ScreenName()
    object ActorInactiveTutorial : ScreenName()
    object ActorSuspended : ScreenName()
    object FriendsSearch : ScreenName()
    object Shop : ScreenName()
    object Funding : ScreenName()
    object EditImage : ScreenName()
    object Settings : ScreenName()
    object CustomCard : ScreenName()
    object ActorDecorationAssets : ScreenName()
    object ActionSheet : ScreenName()
    /**
     * New screens are added as further objects extending ScreenName, and subclasses of a sealed
     * class must stay in its package and module.
     */
    object Relogin : ScreenName()
}
