/*
 * Single callback that receives a result code and message, both strings.
 */
package com.quatatec.enter.im;

public interface IClickCallBackListener {
    void onResult(String code, String message);
}
