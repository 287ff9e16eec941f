/*
 * Groups answers into regular, rare and super-rare lists, each created empty so callers can add to
 * them right away.
 */
package com.torbenor.petitbac.models;

import java.util.ArrayList;
import java.util.List;

public class HWMDatasBonusAnswers {
    public List<HWMAnswer> regularAnswers;
    public List<HWMAnswer> rareAnswers;
    public List<HWMAnswer> superRareAnswers;

    public HWMDatasBonusAnswers() {
        this.regularAnswers = new ArrayList<>();
        this.rareAnswers = new ArrayList<>();
        this.superRareAnswers = new ArrayList<>();
    }
}
