/*
 * Delivers a tourist user name, password and token, or a failure message.
 */
package com.quatatec.enter.im;

public interface ITouristLoginListener {
    void callback(String userName, String passWord, String token);

    void failed(String message);
}
