/*
 * Hook an activity implements to react when it becomes active.
 */
package com.torbenor.petitbac.interfaces;

public interface HWMIBaseActivity {

	void onBecomeActive();
}
