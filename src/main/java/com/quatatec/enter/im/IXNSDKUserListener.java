/*
 * Callbacks for login success or failure with user name, and logout.
 */
package com.quatatec.enter.im;

public interface IXNSDKUserListener {

    void onLoginSuccess(String userName, String token);

    void onLoginFail(String userName, String errorMsg);

    void onLogout();

}
