/*
 * Reports three validity flags about a letter, its character count and a word.
 */
package com.torbenor.petitbac.interfaces;

public interface HWMIValidity {

    void onCompletion(boolean hasLetter, boolean hasLetterWithSameNumberOfCharacters, boolean hasWord);
}
