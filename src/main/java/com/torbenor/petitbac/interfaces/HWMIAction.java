/*
 * Callback with a single no-argument onClick hook for an action.
 */
package com.torbenor.petitbac.interfaces;

public interface HWMIAction {

    void onClick();
}
