/*
 * Names the layouts the round view can build, each paired with a fixed int from 0 to 4.
 */
package com.torbenor.petitbac.views.gameOverview;

enum HWMGameOverviewRoundViewType {
    HWMGameOverviewRoundViewDefault(0),
    HWMGameOverviewRoundViewDone(1),
    HWMGameOverviewRoundViewWait(2),
    HWMGameOverviewRoundViewPlay(3),
    HWMGameOverviewRoundViewSynchronize(4);

    public int value;

    HWMGameOverviewRoundViewType(int value) {
        this.value = value;
    }
}
