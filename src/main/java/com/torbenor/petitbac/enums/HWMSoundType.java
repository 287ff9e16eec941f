/*
 * Names the seventeen sound effects as plain constants with no values, so only their names and
 * ordinals tell them apart.
 */
package com.torbenor.petitbac.enums;

/**
 * The game's sounds, each mapped to a raw resource by HWMSoundManager.
 */
public enum HWMSoundType {
    kSoundTypeAnswerWrong,
    kSoundTypeAssiduityBonus,
    kSoundTypeBonusClick,
    kSoundTypeIncrementationCoin,
    kSoundTypeIncrementationRevelation,
    kSoundTypeJokerAnswer,
    kSoundTypeJokerRevelation,
    kSoundTypeJokerTime,
    kSoundTypeMenuSelection,
    kSoundTypeRestulsVictory,
    kSoundTypeResult1Point,
    kSoundTypeResult2Points,
    kSoundTypeResult3Points,
    kSoundTypeRoundSwipe,
    kSoundTypeTimerEnd,
    kSoundTypeTimerMetronome,
    kSoundTypeTutorialBox
}
