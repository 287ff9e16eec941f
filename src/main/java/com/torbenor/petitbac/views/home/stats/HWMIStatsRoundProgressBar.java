/*
 * Receives each progress fraction that a ring animation reaches, once per animated frame.
 */
package com.torbenor.petitbac.views.home.stats;

interface HWMIStatsRoundProgressBar
{
    void updateProgress(float currentProgress);
}
