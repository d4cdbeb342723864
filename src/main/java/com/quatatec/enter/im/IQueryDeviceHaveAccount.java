/*
 * Reports as a boolean whether the queried device already has an account.
 */
package com.quatatec.enter.im;

public interface IQueryDeviceHaveAccount {

    void querySuccess(boolean isHaveAccount);
}
