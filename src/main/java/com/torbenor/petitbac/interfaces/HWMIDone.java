/*
 * Single callback reporting completion with a boolean result.
 */
package com.torbenor.petitbac.interfaces;

public interface HWMIDone {

    void onDone(boolean result);
}
