/*
 * Callback an adapter exposes so its close action button can be handled.
 */
package com.torbenor.petitbac.interfaces;

public interface HWMIHomeAdapter {
    void onCloseActionButton();
}
