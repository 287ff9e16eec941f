package com.torbenor.petitbac.enums;

/**
 * A player's state in a match. The value is stored on the match and read back through values(), so it equals the ordinal.
 */
public enum HWMMatchState {
    HWMMatchNotStarted(0),
    HWMMatchPlaying(1),
    HWMMatchDone(2),
    HWMMatchDoneGiveUp(3),
    HWMMatchDoneAutomaticGiveUp(4);

    public int value;

    HWMMatchState(int value) {
        this.value = value;
    }
}
