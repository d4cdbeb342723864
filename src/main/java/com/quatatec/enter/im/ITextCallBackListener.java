/*
 * Single callback delivering a result as one message string.
 */
package com.quatatec.enter.im;

public interface ITextCallBackListener {
    void onResult(String message);
}
