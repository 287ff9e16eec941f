package com.torbenor.petitbac.enums;

/**
 * Kinds of reward wheel. Only the assiduity gift is shown; HWMRewardView draws its amounts for it.
 */
public enum HWMRewardViewType {
    kTypeRewardViewGift
}
