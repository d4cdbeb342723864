/*
 * Receives a code and a message, both strings, when a session id check returns.
 */
package com.quatatec.enter.im;

public interface ICheckSessionListener {
    /**
     * 检查SessionId 返回回调
     */
    void onResult(String code, String message);
}
