package com.torbenor.petitbac.enums;

/**
 * What the joker pop-up offers for a rewarded video.
 */
public enum HWMExtraJokerPopUpViewType {
    kTypeExtraJokerPopUpViewTypeTime,
    kTypeExtraJokerPopUpViewTypeBonusAnswer
}
