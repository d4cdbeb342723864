/*
 * Outcome callback for every IUserLoginService operation except touristLogin.
 */
package com.quatatec.enter.im;

public interface ICommentCallBack {
    void success(String message);

    void faile(String message);
}
