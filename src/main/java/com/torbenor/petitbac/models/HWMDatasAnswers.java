/*
 * Wraps a list of answers that starts empty rather than null.
 */
package com.torbenor.petitbac.models;

import java.util.ArrayList;
import java.util.List;

public class HWMDatasAnswers {
    public List<HWMAnswer> answers;

    public HWMDatasAnswers() {
        this.answers = new ArrayList<HWMAnswer>();
    }
}
