/*
 * Save callbacks: one fired right away, one after saving with a success flag.
 */
package com.torbenor.petitbac.interfaces;

public interface HWMIMatchSaver {

    void onAfterSaveCompletion(boolean success);
    void onImmediateCompletion();
}
