package com.torbenor.petitbac.enums;

/**
 * What a shop product gives.
 */
public enum HWMJokerType {
    kTypeSpecialOffer,
    kTypePremium,
    kTypeCoins,
    kTypeGems
}
