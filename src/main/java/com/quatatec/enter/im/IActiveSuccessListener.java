/*
 * Callback with one no-argument method, invoked when activation succeeds.
 */
package com.quatatec.enter.im;

public interface IActiveSuccessListener {

    /**
     * 激活成功回调
     */
    void activeSuccess();
}
