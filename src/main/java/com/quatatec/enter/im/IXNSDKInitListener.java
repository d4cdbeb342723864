/*
 * Callback reporting SDK initialization success, or failure with an error message.
 */
package com.quatatec.enter.im;

public interface IXNSDKInitListener {

    void onInitSuccess();

    void onInitFail(String errorMsg);
}
