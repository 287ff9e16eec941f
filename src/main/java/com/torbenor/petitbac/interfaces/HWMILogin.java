/*
 * Login result callback; both outcomes say whether a device session token was used.
 */
package com.torbenor.petitbac.interfaces;

public interface HWMILogin {

    void onSuccess(boolean withDeviceSessionToken);
    void onError(boolean withDeviceSessionToken);
}
