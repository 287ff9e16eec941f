/*
 * Generic callback receiving a list of results and a Parse exception, if any.
 */
package com.torbenor.petitbac.interfaces;

import com.parse.ParseException;

import java.util.List;

public interface HWMIPerformAction<T> {

    void perform(List<T> matches, ParseException parseException);
}
