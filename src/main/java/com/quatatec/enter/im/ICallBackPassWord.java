/*
 * Callback returning a user name and password, or a failure message.
 */
package com.quatatec.enter.im;

public interface ICallBackPassWord {

    void callback(String userName, String passWord);

    void faile(String message);
}
