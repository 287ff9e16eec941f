/*
 * Parse save result callback: the object and whether it is new, or an error.
 */
package com.torbenor.petitbac.interfaces;

import com.parse.ParseObject;

public interface HWMICompletion {

	void onSuccess(ParseObject object, boolean isNewObject);

	void onError();
}
