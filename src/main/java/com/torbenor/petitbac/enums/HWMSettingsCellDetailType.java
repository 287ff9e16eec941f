/*
 * Tags each settings row with the action the settings screen runs when it is tapped, from none
 * through logout.
 */
package com.torbenor.petitbac.enums;

/**
 * What a settings row does when tapped.
 */
public enum HWMSettingsCellDetailType {
    /**
     * Marks rows that do nothing when tapped.
     */
    kCellDetailTypeNone,
    kCellDetailTypeUsername,
    kCellDetailTypeLanguage,
    kCellDetailTypeSounds,
    kCellDetailTypeNotifications,
    kCellDetailTypeAppRating,
    kCellDetailTypeInviteFriends,
    kCellDetailTypeFollowUs,
    kCellDetailTypeSuggestCategory,
    kCellDetailTypeFaq,
    kCellDetailTypePrivacyPreferences,
    kCellDetailTypeHelp,
    kCellDetailTypeRestorePurchase,
    kCellDetailTypeLogout
}
