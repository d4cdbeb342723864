/*
 * Three no-argument callbacks, one each for phone binding, verification and password reset
 * finishing.
 */
package com.quatatec.enter.im;

public interface ICallBackUserDone {
    /**
     * 绑定手机号成功回调
     */
    void userBdPhoneDone();

    /**
     * 认证完成回调
     */
    void userAuthDone();

    /**
     * 重置密码成功回调
     */
    void userResetPwdDone();
}
