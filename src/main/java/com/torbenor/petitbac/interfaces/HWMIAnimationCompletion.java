/*
 * Callback invoked when an animation reports that it has completed.
 */
package com.torbenor.petitbac.interfaces;

public interface HWMIAnimationCompletion {

    void onAnimationComplete();
}
