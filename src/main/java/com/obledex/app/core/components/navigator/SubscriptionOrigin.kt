/*
 * Defines a closed set of twenty-five named constants with no extra fields or behaviour.
 */
package com.obledex.app.core.components.navigator

/**
 * Ordinals follow declaration order, so inserting or reordering constants shifts the ordinal of
 * every later one; name() returns each identifier exactly as written.
 */
enum class SubscriptionOrigin {
    CustomCardTemplate1,
    CustomCardTemplate2,
    CustomCardTemplate3,
    CustomCardTemplate4,
    MissingEloPlusTicket,
    PoolMatchNotification,
    VacationMode,
    BookmarkRevenge,
    BookmarkRevengeNotSdW,
    ChoosePremiumPackage,
    ChoosePremiumOpponent,
    RequiredAdPopup,
    CloseupToFavorite,
    CloseupPremiumPackage,
    SettingsPremium,
    SubscriptionEndedChooseFavorites,
    StartVoiceChat,
    LockedFavoriteSlot,
    EloTicketOverview,
    AllLeaderboards,
    UserProfileDisturber,
    EquipTitle,
    StartUpcomingPuzzleDay,
    GetTrialJewels,
    PausePromotion,
}
